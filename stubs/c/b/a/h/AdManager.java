package c.b.a.h;

import android.content.Context;

/**
 * Stand-in for the remote settings service: the build has no remote settings, so after init the
 * config answers its local defaults, an empty string and false, for every key.
 */
public class AdManager {
    public static final AdManager instance = new AdManager();

    public Config config;

    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.config = new Config();
    }

    /**
     * Null until init has run.
     */
    public Config getConfig() {
        return config;
    }

    public static class Config {

        public String getString(String key) {
            return "";
        }

        public boolean getBoolean(String key) {
            return false;
        }
    }
}
