package com.alvovan.player;

/**
 * interface to notify client of playback progress
 *
 */
public interface PlaybackListener 
{
	/**
	 * called when the video view's current position is changed
	 * @param position - current position
	 */
	public void onPositionChanged(long position);
	
	/**
	 * called on video playback completion
	 */
	public void onCompletion();
}
