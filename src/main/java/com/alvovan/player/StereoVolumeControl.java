package com.alvovan.player;

/**
 * Left and right volumes are set by separate calls. No method sets both together.
 */
public interface StereoVolumeControl 
{
	/**
	 * Set left channel volume
	 * @param left - left channel volume
	 */
	public void setLeftVolume(float left);
	
	/**
	 * Set right channel volume
	 * @param right - right channel volume
	 */
	public void setRightVolume(float right);
}
