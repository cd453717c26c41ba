// Stand-in for Firebase Performance's Trace (the service is not rebuilt): it measures and sends nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    public void start() {
    }

    public void stop() {
    }
}
