/*
 * Wraps the system WifiManager so callers can switch the Wi-Fi radio, ask whether it counts as on,
 * and open the system Wi-Fi page through Controller.openSettings. The manager is fetched once,
 * from the application context, while the context passed in is kept for starting the settings
 * screen.
 */
package com.lornerex.controller;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Turns Wi-Fi on and off. setWifiEnabled still works because the app targets API 28.
 */
public class WifiController {
    private final Context context;
    private final WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setWifi(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    public void gotoWifiSetting() {
        Controller.openSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * A radio that is still turning on counts as on, so the item agrees with a request just made.
     */
    boolean isWifiOn() {
        int state = wifiManager.getWifiState();
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }
}
