// Stand-in for Google Analytics' entry point under its shortened name (the service is not rebuilt).
package com.google.android.gms.analytics;

import android.content.Context;

public class a_2 {

    public static a_2 a(Context context) {
        return GoogleAnalytics.a(context);
    }

    public void b(boolean optOut) {
    }
}
