package com.alvovan.util;

/**
 * Receives the time range picked in a timeline selection dialog.
 */
public interface ProgressListener
{
	/**
	 * Notifies about the range picked, start and end in milliseconds
	 */
	public void onProgress(int start, int end);
}
