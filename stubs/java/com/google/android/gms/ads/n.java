// Stand-in for the Google Mobile Ads initializer: an ad network with no fill; initializing does
// nothing but log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class n {

    private static final String TAG = "MobileAds";

    private n() {
    }

    /** Initializes the SDK for an app id. */
    public static void a(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }

    /** Sets the app muted. */
    public static void c(boolean muted) {
        Log.i(TAG, "app muted " + muted);
    }
}
