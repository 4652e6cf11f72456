package c.b.a.h;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the remote settings service: the build has no remote settings, so after init the
 * config reads each key from a settings store on this machine, the app's SharedPreferences file
 * "remote_settings" (shared_prefs/remote_settings.xml), and answers an empty string or false for a
 * key it doesn't hold.
 */
public class AdManager {
    public static final AdManager instance = new AdManager();

    public Config config;

    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.config = new Config(context.getSharedPreferences("remote_settings", Context.MODE_PRIVATE));
    }

    /**
     * Null until init has run.
     */
    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final SharedPreferences settings;

        public Config(SharedPreferences settings) {
            this.settings = settings;
        }

        public String getString(String key) {
            return settings.getString(key, "");
        }

        public boolean getBoolean(String key) {
            return settings.getBoolean(key, false);
        }
    }
}
