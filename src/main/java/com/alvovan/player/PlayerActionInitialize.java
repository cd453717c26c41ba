/*
 * Starts loading context.videoPath into the video view and holds the ActionExecutor until the view
 * reports it is prepared. The constructor installs the onPrepared listener that sets the context
 * state to INITIALIZED and calls resumeExecution, so the state change happens in that callback
 * rather than in isSucceeded.
 */
package com.alvovan.player;

import android.media.MediaPlayer;

import com.alvovan.action.ActionExecutor;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AppConfig;

/**
 * Implementation of {@link ExecutableAction} player action to initialize the player :
 *  - set the video path of the player
 * Postpone :
 * - Wait for OnPrepared event
 *
 */
public class PlayerActionInitialize extends PlayerActionBase 
{			
	public PlayerActionInitialize(PlayerContext context) 
	{
		this.context = context;
		
		action = PlayerActionType.PLAYER_ACTION_INITIALIZE;

		this.context.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				if (AppConfig.DEBUG_LOGGING)
				  AppLog.debug("PlayerActionInitialize::onPrepared called");

				PlayerActionInitialize.this.context.state = PlayerState.PLAYER_STATE_INITIALIZED;

				// Undoes the pauseExecution call made in isSucceeded so execution of queued
				// actions can continue.
				ActionExecutor.getInstance().resumeExecution();
			}
		});
	}

	@Override
	public boolean isSucceeded() 
	{
		boolean isSucceeded = true;
		
		if (AppConfig.DEBUG_LOGGING)
		  AppLog.debug("PlayerActionInitialize.doAction - Entry");
		
		if (context.state.equals(PlayerState.PLAYER_STATE_INITIALIZED)) 
		{
			if (AppConfig.DEBUG_LOGGING)
			  AppLog.debug("PlayerActionInitialize.doAction - Already in INITIALIZED state, do nothing");
		} 
		else 
		{
			// The validator allows INITIALIZE only from IDLE, so any other state except
			// INITIALIZED ends here with false.
			if (checkActionAllowed()) 
			{
				try 
				{				
					context.videoView.setVideoPath(context.videoPath);
			
					// isSucceeded still returns true after this call while the state is unchanged;
					// INITIALIZED is set later by onPrepared.
					ActionExecutor.getInstance().pauseExecution(10000);	
				} 
				catch (IllegalArgumentException e) 
				{
					AppLog.error("PlayerActionInitialize - IllegalArgumentException");
					e.printStackTrace();
					CrashlyticsWrapper.logException(e);
					isSucceeded = false;
				} 
				catch (IllegalStateException e) 
				{
					AppLog.error("PlayerActionInitialize - IllegalStateException");
					e.printStackTrace();
					CrashlyticsWrapper.logException(e);
					isSucceeded = false;
				}
			} 
			else 
			{
				isSucceeded = false;
			}
		}
		
		return isSucceeded;
	}

	@Override
	public boolean isResetPauseRequired() 
	{	
		// Returns false, unlike the start, pause, stop and finalize actions.
		return false;
	}	

}
