package com.alvovan.util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.alvovan.action.ExecutableAction;
import com.alvovan.action.NullAction;
import com.alvovan.videokit.AppConfig;

/**
 * Runs one worker thread that takes queued actions and reports each to the listener as loaded or
 * failed, depending on its success flag.
 */
public class ThumbnailLoader implements Runnable 
{
	private static ThumbnailLoader          instance = null;
	
	private Thread                          worker = null;
	private BlockingQueue<ExecutableAction> queue = null;
	private boolean                         stopRequested = false;
	private ThumbnailListener               listener = null;
	private Set<String>                     pendingKeys;
	
	//---------------------------------------------------------------
	protected ThumbnailLoader()
	{
		// Capacity is 64, so put blocks while 64 actions are waiting.
		this.queue = new LinkedBlockingQueue<ExecutableAction>(64);
		this.pendingKeys = new HashSet<String>();
		// The worker starts inside the constructor, so it is already running when the first
		// getInstance call returns.
		this.worker = new Thread(this);
		worker.start();
	}
	
	//---------------------------------------------------------------
	public static ThumbnailLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ThumbnailLoader();
		}
		return instance;
	}
	
	//---------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() 
	{
		if (AppConfig.DEBUG_LOGGING)
		{
			AppLog.debug("ThumbnailLoader thread started. Thread id: " + Thread.currentThread().getId());
		}
		
		while(stopRequested == false)
		{
			ExecutableAction action = null;
			
			// wait for the next action in the queue
			try 
			{
				// take blocks until an action arrives; if interrupted, action stays null and the
				// loop checks the stop flag again.
				action = this.queue.take();
			} 
			catch (InterruptedException ex) 
			{
				ex.printStackTrace();
			}
			
			// a null action stops the thread, any other action is dispatched to the listener
			if ((action != null) && action.isNullAction())
			{
				// NullAction is only a stop marker and reaches neither callback.
				stopRequested = true;
			}
			else
			{
				if (action != null)
				{
					if (action.isSucceeded())
					{
						this.dispatchLoaded(action);
					}
					else
					{
						this.dispatchFailed(action);
					}
				}
			}
			// remove the action from pending actions list.
			if (action != null)
			{
				// The key is removed only after the callback returns, so it stays pending while
				// the listener runs.
				this.pendingKeys.remove(action.getDescription());
			}
		}
	}
	//---------------------------------------------------------------
	
	/**
	 * Dispatches the callback for a succeeded action.
	 */
	private void dispatchLoaded(ExecutableAction actionToExecute)
	{
		// With no listener set, the action is dropped.
		if (null != this.listener)
		{
			this.listener.onThumbnailLoaded(actionToExecute);
		}
	}
	
	/**
	 * Dispatches the callback for a failed action.
	 */
	private void dispatchFailed(ExecutableAction actionToExecute)
	{
		if (null != this.listener)
		{
			this.listener.onThumbnailFailed(actionToExecute);
		}
	}
	
	//---------------------------------------------------------------
	
	public void stop()
	{
		try 
		{
			this.stopRequested = true;
			// put an invalid command in the queue to break the thread onto exit
			// the NULL command wouldnt be executed
			ExecutableAction nullCommand = new NullAction(); 
			// Queuing the marker wakes a worker blocked in take; stop can return before the thread
			// ends if the 1000 ms join times out.
			this.queue.put(nullCommand);
			// wait for the thread to die for max 1 sec
			this.worker.join(1000);
		} 
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	//----------------------------------
	public interface ThumbnailListener
	{
		public void onThumbnailLoaded(ExecutableAction actionToExecute);
		public void onThumbnailFailed(ExecutableAction actionToExecute);
	}
}
