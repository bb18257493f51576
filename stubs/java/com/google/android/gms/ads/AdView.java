// Stand-in for Google Mobile Ads' banner view: an ad network with no fill. The view stays empty and
// every loadAd ends in the listener's onAdFailedToLoad(3), posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Size and unit id are not checked here, while the SDK throws IllegalStateException if either
     * is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                Log.i("Ads", "AdView " + adSize + " " + adUnitId + ": no fill");
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Destroy: no callback is delivered afterwards. */
    public void destroy() {
        destroyed = true;
    }

    public void pause() {
    }

    public void resume() {
    }
}
