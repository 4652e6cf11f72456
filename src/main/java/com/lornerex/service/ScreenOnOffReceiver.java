/*
 * Receives screen broadcasts but acts only on screen-on, where it starts LorneRexService;
 * screen-off reaches onReceive and is ignored. The synchronized getter makes concurrent first
 * calls share one instance.
 */
package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on and off broadcasts. They can only be received by a receiver registered at runtime,
 * by LorneRexService from API 26 on and by ScreenOnOffService below that. Turning the screen on
 * starts LorneRexService again, so the touch icon is back on screen.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    private static ScreenOnOffReceiver instance;

    /**
     * One shared instance, so the receiver that is unregistered is the one that was registered.
     */
    public static synchronized ScreenOnOffReceiver newInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant avoids a NullPointerException when the intent carries no
        // action.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.startService(new Intent(context, LorneRexService.class));
        }
    }
}
