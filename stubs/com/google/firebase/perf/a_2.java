// Stand-in for Firebase Performance's entry point under its shortened name (the service is not rebuilt).
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class a_2 {

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public Trace a(String name) {
        return new Trace();
    }
}
