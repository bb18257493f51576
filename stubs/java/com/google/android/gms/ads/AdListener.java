// Stand-in for Google Mobile Ads' ad listener: an ad network with no fill, so of these callbacks
// only onAdFailedToLoad is ever called (with error code 3, no fill).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
