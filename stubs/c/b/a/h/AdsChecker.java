package c.b.a.h;

import android.content.Context;

import com.att.assistivetouch2.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the ad SDK's interstitial: the build has no ads SDK, so no ad is ever shown.
 */
public class AdsChecker {

    /**
     * Returns whether an ad was shown; the listener would run when it closes. Always false here.
     */
    public static boolean showInterstitial(OnAdsCloseListener listener) {
        return false;
    }

    public static void removeAds(Context context) {
    }
}
