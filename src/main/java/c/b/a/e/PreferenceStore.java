/*
 * Thin wrapper over the default SharedPreferences. Each getter returns the stored value, or the
 * caller's default when the key is missing. Each setter writes its one value in a separate apply()
 * edit.
 */
package c.b.a.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences, so every screen and service reads
 * the values the others write.
 */
public class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // Holds the application context rather than the caller's, so a store kept by a dialog or
        // service does not keep an activity alive.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Builds a new store on every call instead of caching one. Every instance reads the same
     * default file, so they see each other's writes.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this call already sees the value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
