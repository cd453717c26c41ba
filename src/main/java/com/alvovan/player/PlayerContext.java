package com.alvovan.player;

/**
 * State shared by the player actions of one PlaybackController: the video view they drive, the
 * path to open, the current and previous player state, the pending seek position and the
 * listener told about state changes. The actions run on the UI thread, so no locking is needed.
 */
public class PlayerContext 
{
	public ZeoVideoView videoView = null;
	
	public String videoPath = null;
	
	public PlayerState state = PlayerState.PLAYER_STATE_IDLE;
	
	/**
	 * State before a seek began; PlayerActionSeek restores it when the seek completes.
	 */
	public PlayerState previousState = PlayerState.PLAYER_STATE_IDLE;
	
	/**
	 * Target of the next PlayerActionSeek, in milliseconds.
	 */
	public int seekPosition = 0;
	
	public PlayerStateListener stateListener = null;
	
	public PlayerContext(ZeoVideoView videoView) 
	{
		this.videoView = videoView;
	}
}
