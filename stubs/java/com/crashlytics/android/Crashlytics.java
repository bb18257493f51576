// Stand-in for Crashlytics: logs, exceptions and keys go to android.util.Log; nothing is reported.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Logs msg at priority (kept within Log.VERBOSE..Log.ASSERT). */
    public static void log(int priority, String tag, String msg) {
        int p = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority));
        Log.println(p, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + "=" + value);
    }
}
