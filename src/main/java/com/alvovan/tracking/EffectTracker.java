package com.alvovan.tracking;

import android.app.Activity;

import com.alvovan.AlvovanApplication;
import com.alvovan.effects.VideoEffect;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

/**
 * Sends the effects the user applies to Google Analytics, as events of the category "Effect".
 */
public class EffectTracker {

  /**
   * Sent only while tracking is allowed; any failure is logged instead of reaching the caller.
   */
  public static void logEffect(Activity activity, VideoEffect effect) {
    try {
      if (TrackingManager.getInstance().isTrackingAllowed(activity)) {
        com.google.android.gms.analytics.d tracker = ((AlvovanApplication) activity.getApplication()).getTracker();
        if (null != tracker) {
          tracker.a(new com.google.android.gms.analytics.b.b_2().a("Effect").b(effect.getName()).a());
        }
      }
    } catch (Throwable e) {
      AppLog.error("EffectTracker.logEffect, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
  }
}
