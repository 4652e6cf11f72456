/*
 * Reads two boolean flags from the shared PreferenceStore; each reads as false until something
 * stores it, so a fresh install counts as charge screen off and not yet rated.
 */
package com.lornerex.database;

import android.content.Context;

import c.b.a.e.PreferenceStore;

/**
 * Read-only views of the stored flags the assistive-touch side checks.
 */
public class AppPreferencesUtils {

    /**
     * Whether the charge screen is switched on (the same flag NavMainActivity's switch writes).
     */
    public static boolean isScreenLock(Context context) {
        return PreferenceStore.getInstance(context).getBoolean("is_lock_screen", false);
    }

    /**
     * Whether the user has already rated the app.
     */
    public static boolean isRated(Context context) {
        return PreferenceStore.getInstance(context).getBoolean("is_rated", false);
    }
}
