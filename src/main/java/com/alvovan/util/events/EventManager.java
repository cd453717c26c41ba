/*
 * Keeps one counter per EventType in the private "EventManager" preferences file, keyed by the
 * constant's name and reached through one lazily created shared instance; logEvent reads the
 * count, defaulting to 0, and stores it plus one.
 */
package com.alvovan.util.events;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts application events in the app's private preferences, so they survive a restart.
 */
public class EventManager {

    private static final String PREFS_NAME = "EventManager";

    private static EventManager instance = null;

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void init(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void logEvent(EventType type, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes to disk before returning, so the first EVENT_FILE_PROCESSED stores 1.
        prefs.edit().putInt(type.name(), prefs.getInt(type.name(), 0) + 1).commit();
    }
}
