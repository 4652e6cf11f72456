/*
 * Opens the airplane-mode settings screen and reads the global airplane flag, which Controller
 * uses to mark its toggle item.
 */
package com.lornerex.controller;

import android.content.Context;
import android.provider.Settings;

/**
 * Apps cannot switch airplane mode themselves, so the action opens its settings screen.
 */
public class AirPlaneModeController {
    private final Context context;

    public AirPlaneModeController(Context context) {
        this.context = context;
    }

    public void gotoAirplaneSetting() {
        Controller.openSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    }

    boolean isAirplaneOn() {
        // A missing value counts as off through the default 0.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
