/*
 * Wraps the tracker held by AlvovanApplication in static helpers that report screen names,
 * exceptions, timings and the installer package. Every helper catches any Throwable, logs it
 * through AppLog and forwards it to CrashlyticsWrapper, so analytics failures never reach the
 * caller. Helpers that take an Activity read the tracker from its application, and each helper
 * skips sending when getTracker returns null.
 */
package com.alvovan.tracking;

import android.app.Activity;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

/**
 * Send data to Google Analytics
 */
public class AnalyticsUtility {

  public static void sendScreenInfo(Activity activity, String name) {
    // A null activity makes this a silent no-op, with no log entry.
    if (null != activity) {
      try {
        com.google.android.gms.analytics.d tracker = ((AlvovanApplication) activity.getApplication()).getTracker();
        if (null != tracker) {
          tracker.a(name);
          tracker.a(new com.google.android.gms.analytics.b.a_2().a());
          tracker.a((String) null);
        }
      } catch (Throwable e) {
        AppLog.error("AnalyticsUtility.sendScreenInfo");
        CrashlyticsWrapper.logException(e);
      }
    }
  }

  /**
   * Uses the application context, so it works without an activity. The context must be an
   * AlvovanApplication, or the cast throws and is caught below.
   */
  public static void sendException(String exception, boolean fatal) {
    try {
      com.google.android.gms.analytics.d tracker = ((AlvovanApplication) (AlvovanApplication.getAppContext())).getTracker();
      if (null != tracker) {
        tracker.a(new com.google.android.gms.analytics.b.c().a(exception).a(fatal).a());
      }
    } catch (Throwable e) {
      AppLog.error("AnalyticsUtility.sendException, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
  }

  /**
   * The name and time are built into one object and sent together; a null activity skips the send
   * without logging.
   */
  public static void sendTiming(Activity activity, String name, long time) {
    if (null != activity) {
      try {
        com.google.android.gms.analytics.d tracker = ((AlvovanApplication) activity.getApplication()).getTracker();
        if (null != tracker) {
          tracker.a(new com.google.android.gms.analytics.b.e()
                  .a(name)
                  .a(time)
                  .a());
        }
      } catch (Throwable e) {
        AppLog.error("AnalyticsUtility.sendTiming, exception: " + e.toString());
        CrashlyticsWrapper.logException(e);
      }
    }
  }

  /**
   * Unlike the other activity helpers there is no null check here; a null activity throws inside
   * the try and is logged like any other failure.
   */
  public static void sendInstallerInfo(Activity activity, String installerPackage) {
    try {
      com.google.android.gms.analytics.d tracker = ((AlvovanApplication) (activity.getApplication())).getTracker();
      if (null != tracker) {
        String actualInstallerPackage = installerPackage;
        // A null or empty installer is reported as the text Null, so the value sent is never
        // empty.
        if (null == installerPackage || installerPackage.isEmpty()) {
          actualInstallerPackage = "Null";
        }
        // The tested literal contains "pro", so appName always evaluates to InstallerPro.
        String appName = "com.spjianjipro" != null && "com.spjianjipro".contains("pro") ? "InstallerPro" : "Installer";
        tracker.a(new com.google.android.gms.analytics.b.b_2().a(appName).b(actualInstallerPackage).a());
      }
    } catch (Throwable e) {
      AppLog.error("AnalyticsUtility.sendInstallerInfo, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
  }
}
