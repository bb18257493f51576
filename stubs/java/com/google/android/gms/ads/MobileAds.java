// Stand-in for the Google Mobile Ads initializer: an ad network with no fill; initializing does
// nothing but log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }

    public static void setAppMuted(boolean muted) {
        Log.i(TAG, "app muted " + muted);
    }
}
