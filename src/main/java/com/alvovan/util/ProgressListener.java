package com.alvovan.util;

/**
 * Receives progress reports as a value against a total.
 */
public interface ProgressListener
{
	/**
	 * Notifies about the current progress
	 */
	public void onProgress(int progress, int total);
}
