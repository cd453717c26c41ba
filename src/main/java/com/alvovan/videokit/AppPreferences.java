/*
 * Reads two switches from the default shared preferences. A switch the user never set gets its
 * default: analytics off, crash reporting on.
 */
package com.alvovan.videokit;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alvovan.AlvovanApplication;

/**
 * The user's settings from the default shared preferences (res/xml/preferences.xml).
 */
public class AppPreferences {

    public static final String PREF_ANALYTICS = "pref.analytics";
    public static final String PREF_CRASH_REPORTING = "pref.crash_reporting";

    public static boolean isAnalyticsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ANALYTICS, false);
    }

    public static boolean isCrashReportingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_CRASH_REPORTING, true);
    }

    /**
     * Needs no caller context. If the application context is not there yet, it gives false rather
     * than the crash-reporting default of true.
     */
    public static boolean readCrashReportingPreference() {
        Context context = AlvovanApplication.getAppContext();
        return context != null && isCrashReportingEnabled(context);
    }
}
