package com.alvovan.action;

import com.alvovan.player.PlayerActionType;

/**
 * The action queue does not take a null object, so the NullAction is queued
 * to signal that the execution should terminate.
 * 
 */
public class NullAction implements ExecutableAction {

	/**
	 * The run loop checks isNullAction first and exits. The remaining values matter only to code
	 * that inspects the action elsewhere.
	 */
	@Override
	public boolean isSucceeded() {
		return false;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public PlayerActionType getPlayerActionType() {
		return PlayerActionType.PLAYER_ACTION_NULL;
	}

	@Override
	public boolean isPlayerAction() {
		return false;
	}

	@Override
	public boolean isResetPauseRequired() {
		return true;
	}

	@Override
	public void setCompleted(boolean execute) {

	}

	@Override
	public int getPriority() {
		// Same priority as default actions, so it has no fixed place among them. stop() clears the
		// queue before queuing it.
		return 0;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isNullAction() {
		return true;
	}

	@Override
	public boolean isCompleted() {
		return false;
	}

	@Override
	public boolean isRunOnUiThread() {
		return false;
	}

	@Override
	public boolean isNotifyInUiThread() {
		return false;
	}

	@Override
	public String getDescription() {
		return "NullAction";
	}
}
