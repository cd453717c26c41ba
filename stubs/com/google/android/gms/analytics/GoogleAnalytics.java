// Stand-in for Google Analytics (the analytics service is not rebuilt): trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics extends a_2 {

    public static GoogleAnalytics a(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker a(String trackingId) {
        return new Tracker();
    }
}
