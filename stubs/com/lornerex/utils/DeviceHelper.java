package com.lornerex.utils;

import android.app.Activity;

/**
 * Stand-in for an ad load: the build has no ads SDK, so nothing is loaded.
 */
public class DeviceHelper {

    public static void load(Activity activity) {
    }
}
