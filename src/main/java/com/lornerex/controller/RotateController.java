/*
 * Writes and reads the system auto-rotate flag, 1 for on and 0 for off.
 */
package com.lornerex.controller;

import android.content.Context;
import android.provider.Settings;

/**
 * Switches auto-rotation, a system setting that needs write-settings access (the popup opens only
 * with it).
 */
public class RotateController {
    private final Context context;

    public RotateController(Context context) {
        this.context = context;
    }

    public void setRotateSetting(boolean enabled) {
        // A Settings.System write throws a SecurityException without write-settings access.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    boolean isRotateOn() {
        // Only 1 counts as on, and a missing value reads as the default 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
