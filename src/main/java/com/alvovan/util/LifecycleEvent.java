package com.alvovan.util;

/**
 * Enumerates the Activity life cycle events.
 */
public enum LifecycleEvent {
    /**
     * Codes 1 to 7 follow callback order; nothing in this enum reads code.
     */
    ON_CREATE(1),
    ON_RESTART(2),
    ON_START(3),
    ON_RESUME(4),
    ON_PAUSE(5),
    ON_STOP(6),
    ON_DESTROY(7);

    private final int code;

    LifecycleEvent(int code) {
        this.code = code;
    }
}
