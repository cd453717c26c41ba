// Stand-in for the Crashlytics kit (the crash-reporting service is not rebuilt): reports go to logcat.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }
}
