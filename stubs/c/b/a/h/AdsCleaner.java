package c.b.a.h;

import android.content.Context;

/**
 * Stand-in for the ad SDK's clean-up: the build has no ads SDK, so there is nothing to clean.
 */
public class AdsCleaner {

    public static void clean(Context context) {
    }
}
