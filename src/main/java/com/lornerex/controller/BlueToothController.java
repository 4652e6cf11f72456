/*
 * Wraps the default Bluetooth adapter, fetched once at construction, to switch the radio, open its
 * settings and report its state to Controller.
 */
package com.lornerex.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

/**
 * Turns Bluetooth on and off. A device without Bluetooth has no adapter, and then nothing happens.
 */
public class BlueToothController {
    private final Context context;
    private final BluetoothAdapter adapter;

    public BlueToothController(Context context) {
        this.context = context;
        // The adapter is kept for the object's life. A null here makes setBluetooth do nothing and
        // isBluetoothOn report off.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setBluetooth(boolean enabled) {
        if (adapter == null) {
            return;
        }
        if (enabled) {
            // enable and disable only start the change, and the radio then passes through the
            // turning states. That is why isBluetoothOn counts turning-on as on.
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public void gotoBluetoothSetting() {
        Controller.openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /**
     * A radio that is still turning on counts as on, so the item agrees with a request just made.
     */
    boolean isBluetoothOn() {
        if (adapter == null) {
            return false;
        }
        int state = adapter.getState();
        return state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
    }
}
