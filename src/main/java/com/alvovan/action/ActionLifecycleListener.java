package com.alvovan.action;

/**
 * Listener notified when an action starts and ends.
 * 
 *
 */
public interface ActionLifecycleListener {
	/**
	 * Both callbacks receive the action itself, so start and end can be paired by identity.
	 */
	public void onActionStart(ExecutableAction action);
	public void onActionEnd(ExecutableAction action);
}
