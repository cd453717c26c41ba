// Stand-in for Crashlytics' core (the crash-reporting service is not rebuilt): reports go to logcat.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    public void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
