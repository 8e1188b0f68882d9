/*
 * Ads go into a screen's views using the placement ids SPLASH_Activity stored. Each load takes an
 * onError runnable that starts the next attempt, so every public method is a chain of fallbacks.
 * The chain stops at the first ad that loads, or after the last attempt, whose runnable is null.
 * Appnext banners are hidden on error; a Facebook native ad that loads replaces its container's
 * views with an inflated layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.brivorio.birthdayphototovideomaker.photoeffect.activity.SPLASH_Activity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.videostatus.slowmotion.like.R;

/**
 * Fills a screen's ad views with the ids SPLASH_Activity fetched. Each method tries its views in
 * the order of its parameters: when one network has no ad, the next view is asked.
 */
public class BannerAdManager {
    public Activity activity;

    public BannerAdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The order is a Facebook native ad into adContainer with layoutId, then the Appnext banner,
     * then a Facebook native banner into nativeAdLayout with smallLayoutId; nothing runs after the
     * last one fails.
     */
    public void loadNativeAd(FrameLayout adContainer, int layoutId, final BannerView banner,
                             final NativeAdLayout nativeAdLayout, final int smallLayoutId) {
        loadFacebookNative(SPLASH_Activity.fbNativeId, adContainer, layoutId, new Runnable() {
            @Override
            public void run() {
                loadAppnextBanner(banner, new Runnable() {
                    @Override
                    public void run() {
                        loadFacebookNative(SPLASH_Activity.fbNativeBannerId, nativeAdLayout, smallLayoutId, null);
                    }
                });
            }
        });
    }

    /**
     * The order is the Appnext banner, then a Facebook native banner into adView, then a Facebook
     * native ad into facebookBanner, both with the small native layout.
     */
    public void loadBannerAd(BannerView banner, final FrameLayout adView, final LinearLayout facebookBanner) {
        loadAppnextBanner(banner, new Runnable() {
            @Override
            public void run() {
                loadFacebookNative(SPLASH_Activity.fbNativeBannerId, adView, R.layout.native_small, new Runnable() {
                    @Override
                    public void run() {
                        loadFacebookNative(SPLASH_Activity.fbNativeId, facebookBanner, R.layout.native_small, null);
                    }
                });
            }
        });
    }

    public void showAppnextBanner(BannerView banner) {
        // With no fallback, a banner that fails is only hidden.
        loadAppnextBanner(banner, null);
    }

    public void loadAppnextBanner(final BannerView banner, final Runnable onError) {
        // The placement and the listener are set before loadAd, so an error from this load reaches
        // the listener.
        banner.setPlacementId(SPLASH_Activity.appnextBannerId);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onError(String error) {
                // The banner leaves the layout before the fallback runs, so it takes no space
                // while the next ad loads.
                banner.setVisibility(View.GONE);
                if (onError != null) {
                    onError.run();
                }
            }
        });
        banner.loadAd();
    }

    /**
     * On success, layoutId is inflated into the container with the ad's title and action.
     */
    public void loadFacebookNative(String placementId, final ViewGroup container, final int layoutId, final Runnable onError) {
        // Each call makes a new NativeAd with its own listener, so the steps of a chain share no
        // ad state.
        final NativeAd nativeAd = new NativeAd(activity, placementId);
        nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (onError != null) {
                    onError.run();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The container is passed as parent for layout parameters but the view is not
                // attached yet; it is added below once the old views are gone.
                View adView = activity.getLayoutInflater().inflate(layoutId, container, false);
                ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdvertiserName());
                ((TextView) adView.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
                nativeAd.registerViewForInteraction(adView);
                // Clearing first makes a repeated load replace an earlier ad instead of stacking
                // under it.
                container.removeAllViews();
                container.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
