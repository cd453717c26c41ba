// Stand-in for Firebase Performance's Trace (the service is not rebuilt): it measures locally and sends nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    private long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        startTime = 0;
    }
}
