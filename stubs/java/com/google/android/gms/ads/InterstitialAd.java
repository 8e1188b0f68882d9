// Stand-in for the AdMob SDK's interstitial: it never has an ad,
// so every load reports error 3 (no fill) to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public AdListener listener;
    public String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        final AdListener callback = listener;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdFailedToLoad(3);
                }
            });
        }
    }

    public void show() {
    }
}
