/*
 * Starts the video view, waits up to about 5 seconds for it to report playing, then records
 * PLAYING in the shared context and notifies the state listener. An already playing player returns
 * true with no other effect; a state the validator refuses returns false with nothing changed.
 */
package com.alvovan.player;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * Implementation of {@link ExecutableAction} player action to start player :
 * Precondition :
 * - player state is PLAYER_STATE_INITIALIZED or PLAYER_STATE_PAUSED
 *
 */
public class PlayerActionStart extends PlayerActionBase {
    public PlayerActionStart(PlayerContext context) {
        this.context = context;

        action = PlayerActionType.PLAYER_ACTION_START;
    }

    @Override
    public boolean isSucceeded() {
        boolean resultStatus = false;

        if (AppConfig.DEBUG_LOGGING)
            AppLog.debug("PlayerActionStart.doAction - Entry");

        if (context.state.equals(PlayerState.PLAYER_STATE_PLAYING)) {
            if (AppConfig.DEBUG_LOGGING)
                AppLog.debug("PlayerActionStart.doAction - Already in PLAYING state, do nothing");
            resultStatus = true;
        } else {
            // The validator allows START only from INITIALIZED or PAUSED; STOPPED, COMPLETED and
            // the rest fail here.
            if (checkActionAllowed()) {
                context.videoView.start();
                // check for result
                int checks = 0;

                // Polls every 20 ms; 250 sleeps bring checks to 5000 and stop the loop, while an
                // interrupted sleep adds nothing and retries.
                while (!context.videoView.isPlaying()) {
                    if (checks < 5000) {
                        try {
                            Thread.sleep(20);
                            checks += 20;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                context.state = PlayerState.PLAYER_STATE_PLAYING;

                if (context.stateListener != null)
                    context.stateListener.onStateChanged(PlayerState.PLAYER_STATE_PLAYING);

                // State and listener are already updated, so false here means PLAYING was recorded
                // while the view still reports not playing.
                if (context.videoView.isPlaying()) {
                    resultStatus = true;
                }
            }
        }

        return resultStatus;
    }

    @Override
    public boolean isResetPauseRequired() {
        return true;
    }
}
