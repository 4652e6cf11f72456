package c.b.a.h;

import android.content.Context;

/**
 * Stand-in for the ad SDK's release: the build has no ads SDK, so there is nothing to release.
 */
public class AdsReleaser {

    public static void release(Context context) {
    }
}
