package c.b.a.h;

import android.content.Context;

import com.att.assistivetouch2.datamodel.OnAdsCloseListener;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's second ad source, set up from the remote settings' JSON: the build
 * has no ads SDK, so it is never set up and no ad is shown.
 */
public class PremiumAdHelper {

    public static boolean isInitialized() {
        return false;
    }

    public static void init(Context context, JSONObject settings) {
    }

    /**
     * Returns whether an ad was shown. Always false here.
     */
    public static boolean showAd(OnAdsCloseListener listener) {
        return false;
    }
}
