package com.alvovan.player;

import android.media.MediaPlayer;

import com.alvovan.action.ActionExecutor;
import com.alvovan.util.AppLog;

/**
 * Implementation of {@link ExecutableAction} player action to initiate seek :
 * - seek the video view to the seek position of the player context
 * Postpone :
 * - Wait for OnSeekComplete event
 */
public class PlayerActionSeek extends PlayerActionBase 
{		
	// true while a seek started by this action has not completed
	private boolean seekPending = false;
	
	public PlayerActionSeek(PlayerContext context) 
	{
		this.context = context;
		action = PlayerActionType.PLAYER_ACTION_SEEK;
		
		this.context.videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() 
		{
			@Override
			public void onSeekComplete(MediaPlayer mp) 
			{
				// Completions not started by this action only log a warning. They neither change
				// the state nor resume the executor.
				if (seekPending) 
				{
					if (PlayerActionSeek.this.context.state == PlayerState.PLAYER_STATE_SEEKING) 
					{
						// Restores the state saved just before seekTo, such as PLAYING or PAUSED.
						PlayerActionSeek.this.context.state = PlayerActionSeek.this.context.previousState;
					} 
					else 
					{
						AppLog.warn(String.format("onSeekComplete is called in invalid state %s", PlayerActionSeek.this.context.state));
					}
					
					ActionExecutor.getInstance().resumeExecution();
					
					seekPending = false;
				} 
				else 
				{
					AppLog.warn("onSeekComplete - Seek not initiated");
				}
			}
			
		});
	}
	
	@Override
	public boolean isSucceeded() 
	{
		boolean isSucceeded = false;
		
		if (checkActionAllowed()) 
		{			
			// handle special case -seek to 0 during PLAYER_STATE_INITIALIZED
			if ((context.state == PlayerState.PLAYER_STATE_INITIALIZED) && (context.seekPosition == 0)) 
			{
				// In this case there is no seekTo call and the executor is not paused.
				isSucceeded = true;
			} 
			else 
			{
				if (!context.videoView.isInPlaybackState()) 
				{
					// Returns false and leaves the state unchanged.
					AppLog.warn("PlayerActionSeek.doAction - Video is not prepared");
				} 
				else 
				{
					// previousState must be saved before switching to SEEKING, or onSeekComplete
					// would restore SEEKING.
					context.previousState = context.state;
					context.state = PlayerState.PLAYER_STATE_SEEKING;
					
					// Set before seekTo so that a completion of this seek is accepted.
					seekPending = true;
					
					context.videoView.seekTo(context.seekPosition);
					
					ActionExecutor.getInstance().pauseExecution(1000);
					
					isSucceeded = true;
				}
			}
		} 
		else 
		{
			isSucceeded = false;
		}
		
		return isSucceeded;
	}

	@Override
	public boolean isResetPauseRequired() 
	{
		return false;
	}
}
