package com.alvovan.action;

/**
 * ActionExecutor can notify its listeners on the action it executed.
 *
 */
public interface ExecutionEventListener {
	/*
	 * Called when the action execution failed.
	 * 
	 *@param ExecutableAction which failed execution.
	 */
	public void onFailed(ExecutableAction action);
	
	/**
	 * If this returns false, the listener is skipped for every action whose isPlayerAction is
	 * true. The callbacks run on the UI thread or the executor thread, depending on the action's
	 * isNotifyInUiThread.
	 */
	public boolean isReceivePlayerActions();
	
	
	/*
	 * @param ExecutableAction whose execution started.
	 */
	public void onStarted(ExecutableAction action);
	
	/*
	 * Called when the action execution succeeded.
	 * 
	 *@param ExecutableAction which the action execution completed.
	 */
	public void onCompleted(ExecutableAction action);
	
	/*
	 * This is called when the execution was canceled
	 * 
	 * @param ExecutableAction which was cancelled
	 */
	public void onCanceled(ExecutableAction action);


}
