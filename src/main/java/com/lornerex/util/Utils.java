/*
 * Single API-level check: true on API 23 and above, false below.
 */
package com.lornerex.util;

import android.os.Build;

public class Utils {

    /**
     * True from Android 6.0 (API 23) on.
     */
    public static boolean isAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
