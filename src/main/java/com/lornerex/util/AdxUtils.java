/*
 * Holds a second set of static ad state with the same interstitial unit IDs as AdmobUtils but its
 * own fields, so adsFull and adsFullStart here are separate ad objects from AdmobUtils' ones.
 * Interstitials follow the same cycle: lazy creation, reload after close, null after a failed
 * load. The lock-screen ad differs: a Google Ad Manager PublisherAdView with a fluid size placed
 * into adView_container_adx. hideAdsNativeLock hides that container, and
 * AdmobNativeAdvanceUtils.refreshAd calls it after its own ad loads.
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
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdxUtils {

    private static final String AD_UNIT_ID_adsFull = "ca-app-pub-0000000000000000/0000000003";
    private static final String AD_UNIT_ID_adsFullStart = "ca-app-pub-0000000000000000/0000000004";

    /**
     * Independent of AdmobUtils.adsFull; created by initAdsFull, whose listener keeps the first
     * Context for all reloads.
     */
    public static InterstitialAd adsFull;
    public static InterstitialAd adsFullStart;
    /**
     * Set false when loadAdsNativeDone starts and true when its ad loads.
     */
    public static boolean isNativeAdsLoaded;

    /**
     * No-op while adsFull exists; only the first caller's Context is captured by the listener.
     */
    public static void initAdsFull(final Context context) {
        if (adsFull == null) {
            adsFull = new InterstitialAd(context);
            adsFull.setAdUnitId(AD_UNIT_ID_adsFull);
            adsFull.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Requests the next ad as soon as one is closed, so showAdsFull can succeed
                    // again later.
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
     * initAdsFull runs first so adsFull is never null at the load call, even right after a
     * failure.
     */
    public static void loadAdsFull(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();


        initAdsFull(context);
        adsFull.loadAd(adRequest);
    }

    /**
     * Loads only if adsFull was never created or its load failed. Otherwise the close listener
     * keeps it loaded.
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
     * Returns false when no ad is ready, leaving the caller to go on without one.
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
     * Needs an AdView with id adsView whose parent is a FrameLayout; both are shown when an ad
     * loads.
     */
    public static void loadAdsBanner(Activity activity) {
        final AdView adsView = (AdView) activity.findViewById(R.id.adsView);

        AdRequest adRequest;

        adRequest = new AdRequest.Builder().build();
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

        AdRequest adRequest;

        adRequest = new AdRequest.Builder().build();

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
     * Uses an Ad Manager request and AdSize.FLUID, so the width follows the container and the
     * height follows the ad's content. The view is created on each call and attached only once an
     * ad arrives.
     */
    public static void loadAdsNativeLock(final Activity context) {
        final PublisherAdView adsView = new PublisherAdView(context);
        PublisherAdRequest publisherAdRequest;

        publisherAdRequest = new PublisherAdRequest.Builder().build();

        adsView.setAdSizes(AdSize.FLUID);
        adsView.setAdUnitId("/0000000000/000000/0000000000");

        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only the parent is made visible here; the container's own visibility is left as
                // it is.
                FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.adView_container_adx);
                ((View) frameLayout.getParent()).setVisibility(View.VISIBLE);
                // Clearing first keeps a single ad in the container; an addView that still
                // throws IllegalStateException is caught.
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
        adsView.loadAd(publisherAdRequest);
    }


    public static void hideAdsNative(Activity activity) {
        NativeExpressAdView adView = (NativeExpressAdView) activity.findViewById(R.id.adView);
        if (adView != null) {
            ((FrameLayout) adView.getParent()).setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }


    }

    /**
     * Requires adView_container_adx in the current layout, or the parent lookup throws on null.
     */
    public static void hideAdsNativeLock(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container_adx);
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
     * Same size rule as AdmobUtils: screen width in dp minus 40, at least 280, by 320 tall; a 320
     * dp screen gives 280.
     */
    public static void loadAdsNativeDone(final Activity context) {
        // Cleared before the request so an earlier success is not read as this ad's.
        isNativeAdsLoaded = false;
        final NativeExpressAdView adsView = new NativeExpressAdView(context);
        AdRequest adRequest;

        adRequest = new AdRequest.Builder().build();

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
                // Uses adView_container, not the AdX one, so this ad shares a container with
                // AdmobNativeAdvanceUtils' native ads.
                FrameLayout frameLayout = (FrameLayout) context.findViewById(R.id.adView_container);

                ((View) frameLayout.getParent()).setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps a single ad in the container; an addView that still
                // throws IllegalStateException is caught.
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
     * Requires adView_container in the current layout, or the parent lookup throws.
     */
    public static void hideAdsNativeDone(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
        ((View) frameLayout.getParent()).setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);

    }

    // ads inters start
    public static void loadAdsStart(Context context) {
        AdRequest adRequest;

        // Each call replaces adsFullStart with a new interstitial; with no listener it is never
        // reloaded after showing.
        adsFullStart = new InterstitialAd(context);
        adsFullStart.setAdUnitId(AD_UNIT_ID_adsFullStart);

        adRequest = new AdRequest.Builder().build();

        adsFullStart.loadAd(adRequest);
    }


    /**
     * False until loadAdsStart's ad has loaded.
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
