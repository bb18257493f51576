// Stand-in for Google Mobile Ads' ad listener: an ad network with no fill, so of these callbacks
// only onAdFailedToLoad is ever called (with error code 3, no fill).
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Loaded. */
    public void k() {
    }

    /** Clicked / opened. */
    public void l() {
    }

    /** Left the app (a click on an interstitial). */
    public void q() {
    }

    /** Closed-type callback. */
    public void f() {
    }

    /** Closed-type callback. */
    public void j() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
