// Stand-in for a callback of the Appnext ads SDK.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementId);
}
