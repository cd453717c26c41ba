/*
 * Wraps Crashlytics calls so that any Throwable inside them is caught and written to the Android
 * log instead of propagating. initFabric starts Crashlytics only when the crash-reporting
 * preference is on. logException checks a preference before forwarding to both the event tracker
 * and Crashlytics, while log and setCustomKey call Crashlytics directly. The static loggingEnabled
 * flag chooses between priority-and-tag logging and message-only logging.
 */
package com.alvovan.util;

import android.content.Context;
import android.util.Log;

import com.alvovan.videokit.AppPreferences;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsWrapper {
    // Should logging be enabled or disabled ?
    private static boolean loggingEnabled = false;

    public static void setLoggingEnabled(boolean alsoLogToDisk) {
        loggingEnabled = alsoLogToDisk;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void initFabric(Context context) {
        Log.i(AppLog.TAG, "CrashlyticsWrapper.initFabric");
        // Any failure during start-up is only written to the Android log, so app start continues
        // without crash reporting.
        try {
            // if crash reporting is enabled
            if (AppPreferences.isCrashReportingEnabled(context)) {
                // init crashlytics
                Fabric.with(context, new Crashlytics());
            }
        } catch (Throwable tx) {
            Log.e(AppLog.TAG, "CrashlyticsWrapper.initFabric, exception: " + tx.toString());
        }
    }

    public static void logException(final Throwable ex) {
        try {
            // if crash reporting is enabled
            if (AppPreferences.readCrashReportingPreference()) {
                // log the exception to the event tracker
                EventTracker.getInstance().logException(ex);
                // log the exception to crashlytics
                final Crashlytics crashlytics = Crashlytics.getInstance();
                crashlytics.core.logException(ex);
            }
        } catch (Throwable tx) {
            Log.e(AppLog.TAG, "CrashlyticsWrapper.logException, exception: " + tx.toString());
        }
    }

    public static void log(final int priority, final String tag, final String msg) {
        try {
            // With the flag on, priority and tag are kept; otherwise only the message text is
            // sent.
            if (loggingEnabled) {
                Crashlytics.getInstance().core.log(priority, tag, msg);
            } else {
                Crashlytics.getInstance().core.log(msg);
            }
        } catch (Throwable tx) {
            Log.e(AppLog.TAG, "CrashlyticsWrapper.logException, exception: " + tx.toString());
        }
    }

    public static void setCustomKey(final String key, final String value) {
        try {
            // Attaches a string key and value to later crash reports; failures are logged and
            // swallowed.
            Crashlytics.getInstance().core.setString(key, value);
        } catch (Throwable tx) {
            Log.e(AppLog.TAG, "CrashlyticsWrapper.setString, exception: " + tx.toString());
        }
    }
}
