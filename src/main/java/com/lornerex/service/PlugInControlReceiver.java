/*
 * Opens the charging screen as a new-task activity when power is connected, but only for users
 * without the VIP flag who have the screen lock setting on; every other broadcast or user is
 * ignored.
 */
package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.MainActivity;
import com.lornerex.database.AppPreferencesUtils;
import c.b.a.e.PreferenceStore;

public class PlugInControlReceiver extends BroadcastReceiver {

    public static PlugInControlReceiver instance;

    public PlugInControlReceiver() {
    }

    /**
     * One shared receiver, so the one registered is the one unregistered.
     */
    public static PlugInControlReceiver getInstance() {
        if (instance == null) {
            instance = new PlugInControlReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A missing preference reads as false, so a user with no stored VIP flag is handled as
        // non-paying.
        boolean isPaid = PreferenceStore.getInstance(context)
                .getBoolean(MainActivity.VIP_KEY, false);
        // Non-VIP users with the screen lock enabled get the charging screen when power is connected.
        if (!isPaid) {
            if (AppPreferencesUtils.isScreenLock(context)){
                if (action.equals(Intent.ACTION_POWER_CONNECTED)) {

                    Intent onPowerIntent = new Intent(context, ChargeScreenDialog.class);

                    // A receiver's Context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK or Android throws.
                    onPowerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(onPowerIntent);
                }
            }
        }
    }
}
