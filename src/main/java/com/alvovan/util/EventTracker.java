package com.alvovan.util;

import com.alvovan.action.FfmpegAction;
import com.alvovan.videokit.AVInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest application events (screen lifecycle, exceptions) and writes them to the log
 * on flush, so that a crash report carries the steps that led to it.
 */
public class EventTracker {

    private static final int MAX_EVENTS = 50;

    private static EventTracker instance = null;

    private final List<String> events = new ArrayList<>();

    /**
     * Cleared by stopTracking; no events are kept afterwards.
     */
    private boolean tracking = true;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public synchronized void logLifecycleEvent(String screen, LifecycleEvent event) {
        addEvent(screen + " " + event);
    }

    public synchronized void logException(Throwable throwable) {
        addEvent("exception " + throwable);
    }

    /**
     * Records the media of the job about to run.
     */
    public synchronized void logAction(FfmpegAction action) {
        addEvent("action " + action.getName() + " " + action.getDestinationPath());
    }

    public synchronized void setInfos(AVInfo[] infos) {
        for (AVInfo info : infos) {
            if (info != null) {
                addEvent("media " + info.m_ContainerName + " " + info.m_Width + "x" + info.m_Height
                        + " " + info.m_VideoCodecName + " " + info.m_AudioCodecName + " " + info.m_Duration + "ms");
            }
        }
    }

    /**
     * Drops the kept events and stops recording new ones.
     */
    public synchronized void stopTracking() {
        tracking = false;
        events.clear();
    }

    public synchronized void flush() {
        for (String event : events) {
            CrashlyticsWrapper.log(android.util.Log.INFO, AppLog.TAG, event);
        }
        events.clear();
    }

    private void addEvent(String event) {
        if (!tracking) {
            return;
        }
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
    }
}
