// Stand-in for a Google Analytics tracker: logs each hit map, with the current screen name, instead
// of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    /** Enables exception reporting. */
    public void h0(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "exception reporting " + enable);
    }

    /** Sets the screen name sent with the following hits. */
    public void n0(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit. */
    public void k0(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "send " + hit + " screen=" + screenName);
    }
}
