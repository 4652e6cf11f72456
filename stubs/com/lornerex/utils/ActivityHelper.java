package com.lornerex.utils;

import android.app.Activity;

/**
 * Stand-in for the ad loads of the charge and setup screens: the build has no ads SDK, so
 * nothing is set up or loaded.
 */
public class ActivityHelper {

    public static void setup(Activity activity) {
    }

    public static void loadForSetting(Activity activity) {
    }

    public static void loadForCharge(Activity activity) {
    }
}
