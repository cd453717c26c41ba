package com.alvovan.util.events;

/**
 * Application events that are counted by the EventManager.
 */
public enum EventType {
    EVENT_CRASH_OCCURED,
    EVENT_FILE_PROCESSED
}
