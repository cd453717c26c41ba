/*
 * Records a crash through one lazily created shared instance: only while the crash reporting
 * preference is on does reportCrash log an error and set the "crash" key to the current epoch
 * milliseconds.
 */
package com.alvovan.util.events;

import android.content.Context;

import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AppPreferences;

/**
 * Reports an uncaught crash when crash reporting is enabled.
 */
public class CrashReporter {

    private static CrashReporter instance = null;

    /**
     * Synchronized, so threads racing on the first call still get one instance.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void reportCrash(Context context) {
        if (AppPreferences.isCrashReportingEnabled(context)) {
            AppLog.error("CrashReporter.reportCrash");
            CrashlyticsWrapper.setCustomKey("crash", String.valueOf(System.currentTimeMillis()));
        }
    }
}
