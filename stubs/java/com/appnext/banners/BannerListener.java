// Stand-in for the Appnext ads SDK's banner listener.
package com.appnext.banners;

public abstract class BannerListener {
    public abstract void onError(String error);
}
