// Stand-in for Google Analytics' tracker under its shortened name (the service is not rebuilt): it sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class d {

    public void a(boolean enabled) {
    }

    public void a(String screenName) {
    }

    public void a(Map<String, String> hit) {
    }
}
