package c.b.a.b;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's start-up: the build has no ads SDK, so nothing is set up.
 */
public class AdsInitializer {

    public AdsInitializer(Activity activity) {
    }
}
