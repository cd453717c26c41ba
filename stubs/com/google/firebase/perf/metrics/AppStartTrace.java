// Stand-in for Firebase Performance's start-time hooks (the service is not rebuilt): they record nothing.
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
