/*
 * Reads and writes one boolean preference through a new PreferenceStore on each call; the flag is
 * off by default.
 */
package c.d.f;

import android.content.Context;

import c.b.a.e.PreferenceStore;

/**
 * The charge-screen switch, kept under "is_lock_screen": the same flag NavMainActivity's box and
 * AppPreferencesUtils.isScreenLock use.
 */
public class PremiumManager {
    public final Context context;

    public PremiumManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance each time. Each holds only the context and reads through to
     * preferences, so instances never disagree.
     */
    public static PremiumManager getInstance(Context context) {
        return new PremiumManager(context);
    }

    public boolean isEnabled() {
        return PreferenceStore.getInstance(context).getBoolean("is_lock_screen", false);
    }

    public void setEnabled(boolean enabled) {
        PreferenceStore.getInstance(context).putBoolean("is_lock_screen", enabled);
    }
}
