/*
 * Stops the video view, waits up to about 3 seconds for playback to end, then records STOPPED and
 * notifies the state listener. A repeat call in STOPPED succeeds at once.
 */
package com.alvovan.player;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * Implementation of {@link ExecutableAction} player action to stop player
 *
 */
public class PlayerActionStop extends PlayerActionBase {		
	public PlayerActionStop(PlayerContext context) {			
		this.context = context;			
		action = PlayerActionType.PLAYER_ACTION_STOP;
	}
	
	@Override
	public boolean isSucceeded() {
		boolean isSucceeded = false;
		
		if (AppConfig.DEBUG_LOGGING)
		  AppLog.debug("PlayerActionStop.doAction - Entry");


		if (context.state.equals(PlayerState.PLAYER_STATE_STOPPED)) {
			if (AppConfig.DEBUG_LOGGING)
				AppLog.debug("PlayerActionInitialize.doAction - Already in STOPPED state, do nothing");
			isSucceeded = true;
		} else {
			if (checkActionAllowed()) {
				try {
					// Any Throwable from stop returns false before the state or listener is
					// touched.
					context.videoView.stop();
				} catch (Throwable t) {
					return false;
				}
				//check for result
				int checks = 0;
				// Same 20 ms polling as pause: 150 uninterrupted sleeps reach the 3000 limit.
				while (context.videoView.isPlaying()) {
					if (checks < 3000) {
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

				context.state = PlayerState.PLAYER_STATE_STOPPED;
				if (context.stateListener != null)
					context.stateListener.onStateChanged(PlayerState.PLAYER_STATE_STOPPED);

				// True only if the view has stopped playing; the STOPPED state is kept either way.
				if (!context.videoView.isPlaying()) {
					isSucceeded = true;
				}
			}
		}
		
		return isSucceeded;
	}

	@Override
	public boolean isResetPauseRequired() {
		return true;
	}
}
