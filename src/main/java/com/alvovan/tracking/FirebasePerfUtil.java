/*
 * Keeps named performance traces in a map, so that a start and a later stop with the same name
 * measure one interval. Both calls do nothing unless analytics are enabled in AppPreferences and
 * TrackingManager allows tracking for the activity. That check must give the same answer at start
 * and at stop, otherwise a trace is left running or the stop only logs a warning.
 */
package com.alvovan.tracking;

import android.app.Activity;
import android.content.Context;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppPreferences;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

public class FirebasePerfUtil {

  /**
   * Per-instance map, so a start and its stop must go through the same FirebasePerfUtil object to
   * match up.
   */
  private HashMap<String, Trace> traces = new HashMap<>();

  public void startTrace(Activity activity, String traceName) {
    if (isTracingEnabled(activity)) {
      AppLog.debug("FirebasePerfUtil.startTrace: " + traceName);
      // Starting a name that is already in the map drops the old trace without stopping it; the
      // new trace takes its place.
      if (traces.containsKey(traceName)) {
        traces.remove(traceName);
      }
      // The returned Trace is started before it is stored, so stopTrace only ever finds started
      // traces.
      Trace trace = com.google.firebase.perf.a_2.a().a(traceName);
      trace.start();

      traces.put(traceName, trace);
    }
  }

  public void stopTrace(Activity activity, String traceName) {
    if (isTracingEnabled(activity)) {
      AppLog.debug("FirebasePerfUtil.stopTrace: " + traceName);
      // A stop without a matching start, or a second stop for the same name, finds no entry and
      // only logs a warning.
      if (traces.containsKey(traceName)) {
        final Trace trace = traces.get(traceName);
        trace.stop();
        traces.remove(traceName);
      } else {
        AppLog.warn("FirebasePerfUtil.stopTrace, trace not found: " + traceName);
      }
    }
  }

  private static boolean isTracingEnabled(Activity activity) {
    // Preferences are read from the application context; the activity is passed only to
    // TrackingManager.
    Context context = AlvovanApplication.getAppContext();
    return AppPreferences.isAnalyticsEnabled(context) && TrackingManager.getInstance().isTrackingAllowed(activity);
  }
}
