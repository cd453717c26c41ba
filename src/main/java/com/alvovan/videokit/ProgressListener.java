package com.alvovan.videokit;

/**
 * An interface for an object that listens to progress events.
 *
 */
public interface ProgressListener {

	/**
	 * The method called on the progress change.
	 *
	 * @param percent the current completion percent.
	 */
	void onProgress(int percent);

	/**
	 * Called when the process ends.
	 */
	void onFinished();

}
