/*
 * Moves the shared PlayerContext into PLAYER_STATE_FINALIZED and tells the state listener; calling
 * it again once finalized succeeds without acting.
 */
package com.alvovan.player;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * Implementation of {@link ExecutableAction} player action to initiate player finalize operation
 *
 */
public class PlayerActionFinalize extends PlayerActionBase 
{
	public PlayerActionFinalize(PlayerContext context) 
	{	
		this.context = context;
	
		action = PlayerActionType.PLAYER_ACTION_FINALIZE;
	}	
	
	@Override
	public boolean isSucceeded() 
	{
		boolean isSucceeded = true;
		
		if (AppConfig.DEBUG_LOGGING)
		  AppLog.debug("PlayerActionFinalize.doAction - Entry");		
		
		// Checked before the validator because the validator allows no action in FINALIZED, so a
		// second finalize would otherwise return false.
		if (context.state.equals(PlayerState.PLAYER_STATE_FINALIZED)) 
		{
			if (AppConfig.DEBUG_LOGGING) 
		      AppLog.debug("PlayerActionFinalize.doAction - Already in FINALIZED state, do nothing");
		} 
		else 
		{
			// The validator permits FINALIZE in each of the other eight states, so from any of
			// them this branch is taken.
			if (checkActionAllowed()) 
			{				
			context.state = PlayerState.PLAYER_STATE_FINALIZED;

				if (context.stateListener != null)
					context.stateListener.onStateChanged(PlayerState.PLAYER_STATE_FINALIZED);

			} else 
			{
				isSucceeded = false;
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
