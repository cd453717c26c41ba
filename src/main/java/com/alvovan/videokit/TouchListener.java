/*
 * Callback that forwards a raw Android MotionEvent to a listener.
 */
package com.alvovan.videokit;

import android.view.MotionEvent;

public interface TouchListener {
    public void onTouchEventOccurred(MotionEvent motionEvent);
}
