package com.alvovan.tracking;

import android.app.Activity;
import android.provider.Settings;

/**
 * Decides whether usage may be tracked on this device.
 */
public class TrackingManager {

  private static TrackingManager instance = null;

  protected TrackingManager() {
  }

  public static synchronized TrackingManager getInstance() {
    if (instance == null) {
      instance = new TrackingManager();
    }
    return instance;
  }

  /**
   * False on the test devices of Firebase Test Lab, which mark themselves with the system setting
   * "firebase.test.lab", so automated runs do not count as usage.
   */
  public boolean isTrackingAllowed(Activity activity) {
    return !"true".equals(Settings.System.getString(activity.getContentResolver(), "firebase.test.lab"));
  }
}
