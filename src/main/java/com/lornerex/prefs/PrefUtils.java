/*
 * Writes the charge-screen flag and reads the premium flag in the shared PreferenceStore. A
 * premium flag that was never stored reads as false, so isLoadSkipped answers false until one is
 * written.
 */
package com.lornerex.prefs;

import android.content.Context;

import c.b.a.e.PreferenceStore;

/**
 * Stored flags the charge screen reads and writes.
 */
public class PrefUtils {

    /**
     * Switches the charge screen on or off (the flag AppPreferencesUtils.isScreenLock reads).
     */
    public static void setChargeScreenEnabled(Context context, boolean enabled) {
        PreferenceStore.getInstance(context).putBoolean("is_lock_screen", enabled);
    }

    /**
     * True for premium users, whose screens load no ads.
     */
    public static boolean isLoadSkipped(Context context) {
        return PreferenceStore.getInstance(context).getBoolean("is_premium", false);
    }
}
