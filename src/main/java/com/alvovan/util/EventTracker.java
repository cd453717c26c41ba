package com.alvovan.util;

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

    public synchronized void flush() {
        for (String event : events) {
            CrashlyticsWrapper.log(android.util.Log.INFO, AppLog.TAG, event);
        }
        events.clear();
    }

    private void addEvent(String event) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
    }
}
