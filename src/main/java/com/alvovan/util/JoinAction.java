package com.alvovan.util;

import android.app.Activity;
import android.os.Build;

/**
 * Tints the status bar of an activity's window.
 */
public class JoinAction {

    private final Activity activity;
    private boolean statusBarTintEnabled = false;

    public JoinAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * Colours set later with setStatusBarTintColor are applied only while this is enabled.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /**
     * Sets the window's status bar colour; it takes effect on API 21 and later only.
     */
    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
