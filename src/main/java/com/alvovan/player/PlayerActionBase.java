package com.alvovan.player;

import com.alvovan.action.ExecutableAction;
import com.alvovan.util.AppLog;

/**
 * Basic implementation of a {@link ExecutableAction} to control the player
 * Precondition :
 * {@link PlayerActionValidator} checks if action can be performed in current
 * player state
 *
 */
public abstract class PlayerActionBase implements ExecutableAction 
{		
	/**
	 * Every subclass constructor sets context and action before any method here runs.
	 * checkActionAllowed reads both.
	 */
	protected PlayerContext context = null;
	
	public PlayerActionType action;

	protected int position;
	
	private boolean finished = false;

	//true if executed on UI thread, otherwise false
	protected boolean autoStart = true;

	protected boolean seekable = true;

	/**
	 * Logs the rejection and returns false when PlayerActionValidator refuses this action type in
	 * context.state.
	 */
	protected boolean checkActionAllowed() 
	{
		boolean isSucceeded = true;
		
		if (!PlayerActionValidator.isActionAllowed(action, context.state)) 
		{
            AppLog.error(
                    String.format
                            ("Player action %s cannot be executed in state %s", action.toString(), context.state.toString()));
			isSucceeded = false;
		}

		return isSucceeded;
	}

	@Override
	public PlayerActionType getPlayerActionType() 
	{
		return action;
	}	
	
	/**
	 * Priority is the position field. PlaybackController numbers its actions through it, so they
	 * run in the order they were scheduled.
	 */
	@Override
	public int getPriority() 
	{
		return position;
	}

	@Override
	public boolean isPlayerAction() 
	{
		return true;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean isRepeatable() 
	{
		return false;
	}

	@Override
	public boolean isNullAction() 
	{
		return false;
	}	

	@Override
	public boolean isRunOnUiThread() {
		return autoStart;
	}

	@Override
	public boolean isNotifyInUiThread() {
		return seekable;
	}

	@Override
	public void setCompleted(boolean status) 
	{
		finished = status;
	}
	
	@Override
	public boolean isCompleted() 
	{
		return finished;
	}	
	
	/**
	 * Always false, whatever setCompleted was given.
	 */
	@Override
	public boolean isFailed() 
	{
		return false;
	}

}
