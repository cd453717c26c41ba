/*
 * Decides whether a player action may run in the current player state: isActionAllowed dispatches
 * on the state to one whitelist helper per state, and each helper compares the action against a
 * fixed set. PlayerActionBase.checkActionAllowed calls it before an action touches the view.
 * FINALIZE is accepted in every state that has a case, while FINALIZED has no case and so rejects
 * everything.
 */
package com.alvovan.player;

public class PlayerActionValidator {
    public static boolean isActionAllowed(PlayerActionType action, PlayerState state) {
        // Result for any state without a case, which is PLAYER_STATE_FINALIZED.
        boolean isAllowed = false;
        switch (state) {
            case PLAYER_STATE_IDLE:
                isAllowed = isAllowedWhenIdle(action);
                break;
            case PLAYER_STATE_INITIALIZED:
                isAllowed = isAllowedWhenInitialized(action);
                break;
            case PLAYER_STATE_PLAYING:
                isAllowed = isAllowedWhenPlaying(action);
                break;
            case PLAYER_STATE_PAUSED:
                isAllowed = isAllowedWhenPaused(action);
                break;
            case PLAYER_STATE_SEEKING:
                isAllowed = isAllowedWhenSeeking(action);
                break;
            case PLAYER_STATE_STOPPED:
                isAllowed = isAllowedWhenStopped(action);
                break;
            case PLAYER_STATE_ERROR:
                isAllowed = isAllowedWhenError(action);
                break;
            case PLAYER_STATE_COMPLETED:
                isAllowed = isAllowedWhenCompleted(action);
                break;
        }
        return isAllowed;
    }

    /**
     * A completed player accepts seek, stop or finalize; START is refused here.
     */
    private static boolean isAllowedWhenCompleted(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_SEEK
                || action == PlayerActionType.PLAYER_ACTION_STOP
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    /**
     * In ERROR only seek and finalize pass.
     */
    private static boolean isAllowedWhenError(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_SEEK
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    /**
     * SEEK is accepted while seeking, so a new seek can follow one whose completion has not yet
     * arrived.
     */
    private static boolean isAllowedWhenSeeking(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_FINALIZE
                || action == PlayerActionType.PLAYER_ACTION_SEEK;
    }

    /**
     * STOPPED is the only state that accepts PREPARE; it also takes a repeated STOP but refuses
     * START.
     */
    private static boolean isAllowedWhenStopped(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_STOP
                || action == PlayerActionType.PLAYER_ACTION_PREPARE
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    /**
     * PAUSE is accepted while paused, though PlayerActionPause handles that state itself before
     * asking.
     */
    private static boolean isAllowedWhenPaused(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_START
                || action == PlayerActionType.PLAYER_ACTION_STOP
                || action == PlayerActionType.PLAYER_ACTION_PAUSE
                || action == PlayerActionType.PLAYER_ACTION_SEEK
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    private static boolean isAllowedWhenPlaying(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_SEEK
                || action == PlayerActionType.PLAYER_ACTION_STOP
                || action == PlayerActionType.PLAYER_ACTION_PAUSE
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    /**
     * INITIALIZED allows START and SEEK; PlayerActionSeek treats a seek to 0 here as done without
     * touching the view.
     */
    private static boolean isAllowedWhenInitialized(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_START
                || action == PlayerActionType.PLAYER_ACTION_SEEK
                || action == PlayerActionType.PLAYER_ACTION_STOP
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }

    /**
     * INITIALIZE is allowed only from IDLE.
     */
    private static boolean isAllowedWhenIdle(PlayerActionType action) {
        return action == PlayerActionType.PLAYER_ACTION_INITIALIZE
                || action == PlayerActionType.PLAYER_ACTION_FINALIZE;
    }
}
