package com.alvovan.action;

/** 
 * Called by the ActionExecutor when no action arrived within its poll interval.
 * 
 *
 */
public interface TimeoutListener {
	/*
	 * Called in the UI thread.
	 */
	public void onTimeout();
}
