// Stand-in for Google Analytics: builds each hit as a map and logs what it would send; nothing is
// sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker for a tracker configuration resource. */
    public Tracker n(int configResId) {
        return new Tracker();
    }

    /** Reports an activity start. */
    public void o(Activity activity) {
        Log.i(TAG, "activity start " + activity.getClass().getName());
    }

    /** Reports an activity stop. */
    public void p(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getName());
    }
}
