/*
 * Registers the shared ScreenOnOffReceiver for screen on and off in onCreate and unregisters that
 * same instance in onDestroy, both only below API 26. Registration therefore lasts exactly as long
 * as the service does; from API 26 on the service only stays running.
 */
package com.lornerex.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.base.app.util.PermissionUtil;

/**
 * Keeps ScreenOnOffReceiver registered below API 26. From API 26 on LorneRexService registers it
 * itself. It is started only, never bound.
 */
public class ScreenOnOffService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!PermissionUtil.isOreoOrLater()) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(ScreenOnOffReceiver.newInstance(), intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and that
        // recreation runs onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (!PermissionUtil.isOreoOrLater()) {
            unregisterReceiver(ScreenOnOffReceiver.newInstance());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
