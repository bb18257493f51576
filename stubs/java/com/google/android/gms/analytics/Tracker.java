// Stand-in for a Google Analytics tracker: logs each hit map, with the current screen name, instead
// of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "advertising id collection " + enable);
    }

    /** Sent with the following hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "send " + hit + " screen=" + screenName);
    }
}
