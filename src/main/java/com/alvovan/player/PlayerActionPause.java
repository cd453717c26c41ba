/*
 * Pauses the video view, polls until it stops playing or about 3 seconds pass, then records PAUSED
 * in the context and notifies the state listener. The result is true only if the view really
 * stopped playing.
 */
package com.alvovan.player;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * Implementation of {@link ExecutableAction} player action to pause player :
 * Precondition : player state is PLAYER_STATE_PLAYING or PLAYER_STATE_PAUSED
 *
 */
public class PlayerActionPause extends PlayerActionBase 
{			
	public PlayerActionPause(PlayerContext context) 
	{
		this.context = context;
		action = PlayerActionType.PLAYER_ACTION_PAUSE;
	}
	
	@Override
	public boolean isSucceeded() 
	{
		boolean isSucceeded = false;
		
		if (AppConfig.DEBUG_LOGGING)
		  AppLog.verbose("PlayerActionPause.doAction - Entry");
		
		// An already paused player counts as success without touching the view or the listener.
		if (context.state.equals(PlayerState.PLAYER_STATE_PAUSED)) 
		{
			if (AppConfig.DEBUG_LOGGING)
				AppLog.verbose("PlayerActionPause.doAction - Already in PAUSED state, do nothing");
			
			isSucceeded = true;
		} 
		else 
		{
			if (checkActionAllowed()) 
			{				
				context.videoView.pause();
					
				// check for result
				int checks = 0;
				
				// checks counts slept milliseconds: 150 sleeps of 20 ms reach 3000 and end the
				// wait, while an interrupted sleep adds nothing to the count.
				while (context.videoView.isPlaying()) 
				{
					if (checks < 3000) 
					{
						try 
						{
							Thread.sleep(20);
							checks += 20;
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					} 
					else 
					{
						break;
					}
				}
				
				// Set even when the wait timed out; the return value below is what reports whether
				// the pause took effect.
				context.state = PlayerState.PLAYER_STATE_PAUSED;
				
				if (context.stateListener != null)
				  context.stateListener.onStateChanged(PlayerState.PLAYER_STATE_PAUSED);
				
				if (!context.videoView.isPlaying()) 
				{
					isSucceeded = true;
				}
			}
		}
		
		return isSucceeded;
	}

	@Override
	public boolean isResetPauseRequired() 
	{
		return true;
	}
}
