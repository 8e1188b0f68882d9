/*
 * Splash screen that fetches ad unit IDs for the app's package from a server, stores them in
 * static fields that later screens read, and then tries to show one interstitial before opening
 * LOUNCH_Activity. With no network it waits 1800 ms and opens that screen without ads. After a
 * successful fetch it initialises MobileAds and, one second later, starts a fallback chain. The
 * chain runs loadAdmobInterstitial, then loadFacebookInterstitial if that load fails, then
 * loadAppnextInterstitial if that one errors. The skip, failure, exception and close branches of
 * each stage end in openNextActivity, which finishes the splash. isVisible, kept by the lifecycle
 * methods, decides whether a loaded ad is shown or dropped.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.videostatus.slowmotion.like.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class SPLASH_Activity extends AppCompatActivity {


    /**
     * Created in onCreate and stopped in onDestroy; it carries the single ad-configuration
     * request.
     */
    public RequestQueue requestQueue;
    /**
     * These IDs and privacyPolicyUrl stay empty until fetchAdConfig parses a response. They are
     * static so later screens can read them, as VID_AlbumActivity does with fbInterstitialId.
     */
    public static String fbNativeBannerId = "";
    public static String appnextBannerId = "";
    public static String fbInterstitialId = "";
    public static String appnextInterstitialId = "";
    public static String fbNativeId = "";
    public static String appnextNativeId = "";
    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String admobNativeId = "";
    public static String privacyPolicyUrl = "";
    public static String admobAppId = "";
    /**
     * Set to true in onStart and onResume, to false in onPause, onStop and onDestroy. Ad callbacks
     * check it and go straight to the next screen instead of showing an ad on a screen that is no
     * longer in front.
     */
    public boolean isVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        requestQueue = Volley.newRequestQueue(this);
        // Only the online path fetches ad IDs; offline, the static IDs keep whatever values they
        // already hold and no ad is attempted.
        if (isNetworkAvailable()) {
            fetchAdConfig();
        } else {
            // The delay keeps the splash on screen for 1800 ms before LOUNCH_Activity replaces it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SPLASH_Activity.this, LOUNCH_Activity.class);
                    intent.putExtra("ads", "ads");
                    startActivity(intent);
                    SPLASH_Activity.this.finish();

                }
            }, 1800);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        requestQueue.stop();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared here as well as in onStop, so an ad callback that arrives after the splash loses
        // focus opens the next screen instead of showing the ad.
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onStart() {
        isVisible = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Posts app_package to the server and, on a parsable response, fills the static IDs and starts
     * the ad chain. A network error or an unparsable response skips ads and opens LOUNCH_Activity
     * at once, without the delay used on the other paths.
     */
    public void fetchAdConfig() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://adserver.example/adsfolder/getAds.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response", response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Every ID is read from the first element of "result". A missing array or key
                    // throws JSONException, and the catch block below opens the start screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    admobAppId = jsonArray.getJSONObject(0).getString("admob_appid");
                    admobBannerId = jsonArray.getJSONObject(0).getString("admob_banner");
                    admobInterstitialId = jsonArray.getJSONObject(0).getString("admob_ineterstitial");
                    admobNativeId = jsonArray.getJSONObject(0).getString("admob_native");
                    fbNativeId = jsonArray.getJSONObject(0).getString("fb_native");
                    fbInterstitialId = jsonArray.getJSONObject(0).getString("fb_interstitial");
                    fbNativeBannerId = jsonArray.getJSONObject(0).getString("fb_nativeBanner");
                    privacyPolicyUrl = jsonArray.getJSONObject(0).getString("privacy_policy");
                    appnextBannerId = jsonArray.getJSONObject(0).getString("appnext_banner");
                    appnextInterstitialId = jsonArray.getJSONObject(0).getString("appnext_inter");
                    appnextNativeId = jsonArray.getJSONObject(0).getString("appnext_native");

                    if (!response.equals("")) {
                        // Initialises the mobile ads SDK with the fetched app ID before the
                        // interstitial is requested one second later.
                        MobileAds.initialize(SPLASH_Activity.this, admobAppId);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SPLASH_Activity.this, LOUNCH_Activity.class);
                                intent.putExtra("ads", "ads");
                                // Starts the fallback chain. The same intent, with its ads extra,
                                // is passed along to whichever branch finally opens the next
                                // screen.
                                loadAdmobInterstitial(intent);
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SPLASH_Activity.this, LOUNCH_Activity.class);
                                startActivity(intent);
                                SPLASH_Activity.this.finish();

                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    openNextActivity(new Intent(SPLASH_Activity.this, LOUNCH_Activity.class));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server or network failure: no delay and no ad attempt.
                openNextActivity(new Intent(SPLASH_Activity.this, LOUNCH_Activity.class));
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as a form field so the server can return the IDs for this package.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_package", getPackageName());

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Finishing removes the splash from the back stack, so pressing back on the next screen does
     * not return here.
     */
    public void openNextActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * A null active network, or one that is neither connected nor connecting, counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Second stage, reached when loadAdmobInterstitial fails to load. A load error passes control
     * to loadAppnextInterstitial; an ad that is shown hands off to openNextActivity when it is
     * dismissed.
     */
    public void loadFacebookInterstitial(final Intent intent) {
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(this, appnextInterstitialId);
            interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadAppnextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    if (interstitialAd.isAdLoaded()) {
                        // If the splash has been paused or stopped since the request, the ad is
                        // dropped and the next screen opens instead.
                        if (isVisible) {
                            interstitialAd.show();

                        } else {
                            openNextActivity(intent);
                        }
                    } else {
                        openNextActivity(intent);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The next screen opens only after the user closes the shown ad.
                    openNextActivity(intent);
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // A placement ID of NA means no ad for this slot, so loading is skipped and the next
            // screen opens.
            if (!interstitialAd.getPlacementId().equals("NA")) {
                interstitialAd.loadAd();
            } else
                openNextActivity(intent);
        } catch (Exception e) {
            // Any exception while building or loading the ad still leads to the next screen.
            openNextActivity(intent);
            e.printStackTrace();
        }
    }

    /**
     * First stage of the chain. When the ad fails to load, control passes to
     * loadFacebookInterstitial. onAdClosed and the non-showing branches of onAdLoaded go
     * straight to openNextActivity.
     */
    public final void loadAdmobInterstitial(final Intent intent) {
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();

            // Uses the older interstitial class, which takes its unit ID through setAdUnitId
            // before loadAd.
            final com.google.android.gms.ads.InterstitialAd adLoader = new com.google.android.gms.ads.InterstitialAd(this);
            adLoader.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shown only when the ad reports loaded and the splash is still visible;
                    // otherwise the chain ends here.
                    if (adLoader.isLoaded()) {
                        if (isVisible) {
                            adLoader.show();

                        } else {
                            openNextActivity(intent);
                        }

                    } else {
                        openNextActivity(intent);
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {
                    openNextActivity(intent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A load failure with any error code moves on to the second stage.
                    loadFacebookInterstitial(intent);
                }
            });
            adLoader.setAdUnitId(admobInterstitialId);
            // A value of "NA" from getAdUnitId() skips the request and goes straight to the next screen.
            if (!adLoader.getAdUnitId().equals("NA")) {
                adLoader.loadAd(adRequest);
            } else
                openNextActivity(intent);
        } catch (Exception e) {
            openNextActivity(intent);
            e.printStackTrace();
        }
    }

    /**
     * Last stage. Unlike the earlier stages, an error here opens the next screen directly, because
     * nothing further is tried.
     */
    public void loadAppnextInterstitial(final Intent intent) {
        try {
            final Interstitial appnextInterstitial = new Interstitial(this, fbInterstitialId);
            appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String placementId) {
                    if (appnextInterstitial.isAdLoaded()) {
                        if (isVisible) {
                            // Showing hands off to the closed callback, which opens the next
                            // screen.
                            appnextInterstitial.showAd();

                        } else {
                            openNextActivity(intent);
                        }

                    } else {
                        openNextActivity(intent);
                    }

                }
            });
            appnextInterstitial.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                }
            });
            appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {

                }
            });
            appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    openNextActivity(intent);
                }
            });
            appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    openNextActivity(intent);
                }
            });
            // Same NA check as the other stages: no load, straight to the next screen.
            if (!appnextInterstitial.getPlacementID().equals("NA")) {
                appnextInterstitial.loadAd();
            } else
                openNextActivity(intent);
        } catch (Exception e) {
            openNextActivity(intent);
            e.printStackTrace();
        }
    }
}
