/*
 * Keeps AdMob ads in static state shared by every caller: a reusable interstitial adsFull, a start
 * interstitial adsFullStart, banner and native express views found in an activity, and native
 * express views built in code and placed into adView_container. adsFull is created lazily,
 * reloaded by its own listener after each close, and set back to null when a load fails.
 * loadADsIfNeed therefore sends a request only before the first load or after a failure. The show
 * methods return false when no ad is loaded so callers can carry on without one.
 */
package com.lornerex.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.att.assistivetouch2.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobUtils {

    private static final String TEST_DEVICE = "";

    private static final String AD_UNIT_ID_adsFull = "ca-app-pub-0000000000000000/0000000003";
    private static final String AD_UNIT_ID_adsFullStart = "ca-app-pub-0000000000000000/0000000004";

    /**
     * Created once by initAdsFull; its listener keeps the Context passed on that first call and
     * uses it for every reload.
     */
    public static InterstitialAd adsFull;
    public static InterstitialAd adsFullStart;
    /**
     * False from the start of loadAdsNativeDone until its ad loads; the other loaders in this
     * class don't touch it.
     */
    public static boolean isNativeAdsLoaded;

    /**
     * Does nothing while adsFull exists, so a second call with a different Context keeps the first
     * one's listener.
     */
    public static void initAdsFull(final Context context) {
        if (adsFull == null) {
            adsFull = new InterstitialAd(context);
            adsFull.setAdUnitId(AD_UNIT_ID_adsFull);
            adsFull.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloading on close keeps a fresh ad ready for the next showAdsFull.
                    loadAdsFull(context);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Dropped, so the next loadADsIfNeed asks again.
                    adsFull = null;
                }
            });
        }
    }


    /**
     * Calling initAdsFull first means adsFull is non-null here even right after a failure cleared
     * it; each call sends a new request.
     */
    public static void loadAdsFull(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        initAdsFull(context);
        adsFull.loadAd(adRequest);
    }

    /**
     * Loads only if adsFull was never created or its load failed. After that, reloading relies on
     * the close listener.
     */
    public static void loadADsIfNeed(final Context context) {
        if (adsFull == null) {
            Log.d("TEST", "ADS: true");
            loadAdsFull(context);
        } else {
            Log.d("TEST", "ADS: false");
        }
    }

    /**
     * True only when an ad was loaded and show was called.
     */
    public static boolean showAdsFull() {
        if (adsFull != null && adsFull.isLoaded()) {
            adsFull.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the AdView and its FrameLayout parent are made visible only once an ad arrives; the
     * parent cast requires a FrameLayout.
     */
    public static void loadAdsBanner(Activity activity) {
        final AdView adsView = (AdView) activity.findViewById(R.id.adsView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((FrameLayout) adsView.getParent()).setVisibility(View.VISIBLE);
                adsView.setVisibility(View.VISIBLE);
            }
        });
        adsView.loadAd(adRequest);
    }

    public static void loadAdsNative(Activity activity) {
        final NativeExpressAdView adsView = (NativeExpressAdView) activity.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((FrameLayout) adsView.getParent()).setVisibility(View.VISIBLE);
                adsView.setVisibility(View.VISIBLE);
            }
        });
        adsView.loadAd(adRequest);
    }

    /**
     * Built in code for the lock screen at the screen width in dp minus 16, by 300 dp; a 360 dp
     * screen gives a 344 by 300 ad.
     */
    public static void loadAdsNativeLock(final Activity context) {
        final NativeExpressAdView adsView = new NativeExpressAdView(context);
        AdRequest adRequest = new AdRequest.Builder().build();
        int width = context.getResources().getConfiguration().screenWidthDp - 16;
        adsView.setAdSize(new AdSize(width, 300));
        adsView.setAdUnitId(context.getString(R.string.admob_native_large_lock));
        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Looked up at load time, so the ad lands in whatever layout the activity shows
                // then.
                FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.adView_container);
                ((View) frameLayout.getParent()).setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps a single ad in the container; an addView that still
                // throws IllegalStateException is caught and logged.
                try {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adsView);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

                // Runs only after a successful load, once the ad has been placed or the placement
                // error logged.
                AppLovinUtil.hideMrect(context);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adsView.loadAd(adRequest);
    }


    public static void hideAdsNative(Activity activity) {
        NativeExpressAdView adView = (NativeExpressAdView) activity.findViewById(R.id.adView);
        if (adView != null) {
            ((FrameLayout) adView.getParent()).setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }


    }

    /**
     * Requires adView_container in the current layout; without it frameLayout is null and the
     * parent lookup throws.
     */
    public static void hideAdsNativeLock(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
        ((View) frameLayout.getParent()).setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }

    public static void hideAds(Activity activity) {
        AdView adsView = (AdView) activity.findViewById(R.id.adsView);
        if (adsView != null) {
            ((FrameLayout) adsView.getParent()).setVisibility(View.GONE);
            adsView.setVisibility(View.GONE);
        }
    }

    /**
     * Ad width is the screen width in dp minus 40, raised to at least 280, by 320 dp tall: 300 dp
     * gives 260, lifted to 280; 400 dp gives 360.
     */
    public static void loadAdsNativeDone(final Activity context) {
        // Reset first so a true from an earlier ad is not read while this one is still loading.
        isNativeAdsLoaded = false;
        final NativeExpressAdView adsView = new NativeExpressAdView(context);
        AdRequest adRequest = new AdRequest.Builder().build();
        int width = context.getResources().getConfiguration().screenWidthDp - 40;
        if (width < 280) {
            width = 280;
        }
        adsView.setAdSize(new AdSize(width, 320));
        adsView.setAdUnitId(context.getString(R.string.admob_native_large_boost));
        adsView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                isNativeAdsLoaded = true;
                FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.adView_container);

                ((View) frameLayout.getParent()).setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                try {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adsView);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adsView.loadAd(adRequest);
    }

    /**
     * Same container and requirement as hideAdsNativeLock.
     */
    public static void hideAdsNativeDone(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
        ((View) frameLayout.getParent()).setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }

    // ads inters start
    public static void loadAdsStart(Context context) {
        AdRequest adRequest;

        // A new interstitial replaces any previous one on each call, and with no listener it is
        // not reloaded after being shown.
        adsFullStart = new InterstitialAd(context);
        adsFullStart.setAdUnitId(AD_UNIT_ID_adsFullStart);

        adRequest = new AdRequest.Builder().build();

        adsFullStart.loadAd(adRequest);
    }


    /**
     * True only when the start ad has loaded and was shown; before loadAdsStart runs it is false.
     */
    public static boolean showAdsFullStart() {
        if (adsFullStart != null && adsFullStart.isLoaded()) {
            adsFullStart.show();
            return true;
        } else {
            return false;
        }
    }


}
