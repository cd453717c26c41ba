package com.alvovan.player;

/**
 * 
 * interface to notify client of player state changes
 *
 */
public interface PlayerStateListener 
{
	/**
	 * called when player state is changed
	 * @param state - new {@link PlayerState}
	 */
	public void onStateChanged(PlayerState state);
}
