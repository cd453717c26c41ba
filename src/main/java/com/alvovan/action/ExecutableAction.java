package com.alvovan.action;

import com.alvovan.player.PlayerActionType;

/**
 * Contract for items run by ActionExecutor. After processing, the outcome is read in this order:
 * isCompleted, then isFailed, otherwise success.
 */
public interface ExecutableAction {
	/**
	 * Return true if the action execution succeeded.
	 * 
	 * @return true if the action execution succeeded.
	 */
	public boolean isSucceeded();

	/**
	 * Return true if the action execution has failed.
	 * 
	 * @return true if the action execution has failed.
	 */
	public boolean isFailed();

	/**
	 * This player action type represents the type of the action.
	 * 
	 * @return player action type of this action.
	 */
	public PlayerActionType getPlayerActionType();

	/**
	 * Name of the action.
	 * 
	 * @return name of the ExecutableAction.
	 */
	public String getDescription();

	/**
	 * Return true if a paused execution should be resumed after this action
	 * has run in the UI thread.
	 */
	public boolean isResetPauseRequired();

	/*
	 * Return true if this is a player action. Player actions are only reported
	 * to listeners that receive player actions, and the executor checks for an
	 * execution pause after running them.
	 */
	public boolean isPlayerAction();

	/**
	 * Marks the action as completed.
	 * 
	 * @param execute
	 */
	public void setCompleted(boolean execute);

	/*
	 * Sort actions in the queue according to priority.
	 */
	public int getPriority();

	/*
	 * Return true if the action is repeatable.
	 */
	public boolean isRepeatable();

	/*
	 * Return true if this action signals the execution thread to exit.
	 */
	public boolean isNullAction();

	/*
	 * Checked by the ActionExecutor after the action is processed; a completed action is reported to listeners as canceled.
	 */
	public boolean isCompleted();

	/*
	 * Should this action be run in the UI thread.
	 */
	public boolean isRunOnUiThread();

	/*
	 * Notify the action execution status in the UI thread.
	 */
	public boolean isNotifyInUiThread();
	
}
