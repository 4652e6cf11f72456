/*
 * Requests Google native advanced ads in two formats, app install and content, and shows whichever
 * arrives inside the activity's adView_container FrameLayout. refreshAd and refreshAdMain each
 * build an AdLoader and register one listener per format. Each listener inflates a layout, fills
 * it through populateAppInstallAdView or populateContentAdView and swaps it into the container. An
 * AdListener then makes the container and its parent visible once an ad loads. The size value
 * decides how much of a layout is used, and hideNativeAdvance undoes the visibility change.
 */
package com.lornerex.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdmobNativeAdvanceUtils {
    /**
     * Compared by populateAppInstallAdView through the constant and by populateContentAdView as
     * the literal 0, so changing this value would make the two methods disagree about the large
     * size.
     */
    public static final int SIZE_LARGE = 0;
    /**
     * Drops price, store, advertiser and the media container from a layout; refreshAd never passes
     * it, so only a size given to refreshAdMain can select it.
     */
    public static final int SIZE_MEDIUM = 1;

    /**
     * Initializes the Mobile Ads SDK with the app ID; it touches no views and loads no ads.
     */
    public static void initNativeAds(Activity activity) {
        MobileAds.initialize(activity, "ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * Registers each asset view with the ad view, fills text and icon, sets up the main media for
     * SIZE_LARGE, then hands the ad to the view. The casts assume the layout's views are TextView,
     * Button and ImageView. A wrong type or a null icon throws, and every caller catches it before
     * the view is added to the container.
     */
    private static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, int size) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the large layout registers a media or image view; with SIZE_MEDIUM neither is
        // registered and the media container is hidden further down.
        if (size == SIZE_LARGE) {
            VideoController vc = nativeAppInstallAd.getVideoController();
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                // Only delegates to the base class, so the end of a video triggers nothing in the
                // app.
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            // Both slots are looked up; the one not registered with the ad view is set GONE so it
            // takes no space.
            MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
            ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

            // Apps can check the VideoController's hasVideoContent property to determine if the
            // NativeAppInstallAd has a video asset.
            if (vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mainImageView.setVisibility(View.GONE);
            } else {
                adView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);

                // An ad with no images leaves the registered image view without a new drawable.
                List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                if (images.size() > 0) {
                    mainImageView.setImageDrawable(images.get(0).getDrawable());
                }
            }
        }

        // INVISIBLE keeps the slot's space, so a free app with a null price leaves a blank gap
        // instead of shifting the row.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // Runs after the price and store checks, so with SIZE_MEDIUM these views end up GONE even
        // if they were just set VISIBLE.
        if (size == SIZE_MEDIUM) {
            adView.findViewById(R.id.appinstall_price).setVisibility(View.GONE);
            adView.findViewById(R.id.appinstall_store).setVisibility(View.GONE);
            adView.findViewById(R.id.native_ad_media_container).setVisibility(View.GONE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * In the content format the image view is registered for both sizes but only filled for the
     * large one, and the advertiser text is set even when the medium layout hides it.
     */
    private static void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView, int size) {
        // Hiding happens before binding; GONE views are still registered below and receive text,
        // they just take no space.
        if (size == SIZE_MEDIUM) {
            adView.findViewById(R.id.contentad_advertiser).setVisibility(View.GONE);
            adView.findViewById(R.id.native_ad_media_container).setVisibility(View.GONE);
        }
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        // 0 is SIZE_LARGE; a medium ad leaves the image view unfilled.
        if (size == 0) {
            List<NativeAd.Image> images = nativeContentAd.getImages();

            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }

        // The logo is optional and has to be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space when the ad has none.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }


    /**
     * Loads one lock-screen native ad with the chosen formats; with both flags false it returns
     * before any request. Whatever arrives is rendered with SIZE_LARGE into the lock layouts.
     */
    public static void refreshAd(final Activity activity, final boolean firstEnable, final boolean secondEnable) {
        if (!firstEnable && !secondEnable) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000001");

        if (firstEnable) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // The container is looked up when the ad arrives, so a layout without
                    // adView_container makes frameLayout null and the failure on removeAllViews is
                    // caught below.
                    FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
                    // Inflated with a null parent so it can be added to the container afterwards.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_app_install_lock_new, null);
                    try {
                        // Populating before clearing means a failed populate leaves the previous
                        // ad on screen.
                        populateAppInstallAdView(nativeAppInstallAd, adView, SIZE_LARGE);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (secondEnable) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
                    NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_content_lock_new, null);
                    try {
                        populateContentAdView(nativeContentAd, adView, SIZE_LARGE);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Video ads start muted; the options apply to both registered formats.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load is ignored, so the container keeps whatever visibility it had.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((View) activity.findViewById(R.id.adView_container).getParent())
                        .setVisibility(View.VISIBLE);
                activity.findViewById(R.id.adView_container).setVisibility(View.VISIBLE);
                // Hides AdxUtils' adView_container_adx once this ad's container is shown, so the
                // two lock containers are not visible together.
                AdxUtils.hideAdsNativeLock(activity);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests ads for the main or boost screen. Both formats are always requested, size is passed
     * through unchanged, and isBoost picks the boost layouts instead of the main ones.
     */
    public static void refreshAdMain(final Activity activity, final int size, final boolean isBoost) {

        AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000002");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
                NativeAppInstallAdView adView;
                if (!isBoost) {
                    adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_app_install_main, null);
                } else {
                    adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_app_install_boost, null);
                }
                try {
                    populateAppInstallAdView(nativeAppInstallAd, adView, size);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
                NativeContentAdView adView;
                if (!isBoost) {
                    adView = (NativeContentAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_content_main, null);
                } else {
                    adView = (NativeContentAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_content_boost, null);
                }
                try {

                    populateContentAdView(nativeContentAd, adView, size);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Unlike refreshAd, a successful load leaves the AdX container alone.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                ((View) activity.findViewById(R.id.adView_container).getParent())
                        .setVisibility(View.VISIBLE);
                activity.findViewById(R.id.adView_container).setVisibility(View.VISIBLE);
            }
        });

        // Builds and loads in one step; the loader is not kept, so there is no handle to reuse it.
        builder.build().loadAd(new AdRequest.Builder().build());


    }

    /**
     * Null-checked, so calling it on a screen without adView_container does nothing.
     */
    public static void hideNativeAdvance(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.adView_container);
        if (frameLayout != null) {
            ((View) frameLayout.getParent()).setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }


    }

}
