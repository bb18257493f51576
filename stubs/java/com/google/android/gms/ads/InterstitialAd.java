// Stand-in for Google Mobile Ads' interstitial: an ad network with no fill. Every load ends in the
// listener's onAdFailedToLoad(3), posted to the main thread; it is never loaded and never shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad: always fails with no fill. */
    public void loadAd(AdRequest request) {
        // The unit id is not checked here, while the SDK throws IllegalStateException if it was
        // never set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                Log.i("Ads", "InterstitialAd " + adUnitId + ": no fill");
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Is loaded: always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad: does nothing, as it is never loaded. */
    public void show() {
    }
}
