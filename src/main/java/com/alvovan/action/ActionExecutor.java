/*
 * Runs queued actions one at a time on a single background thread, which the constructor of the
 * lazily created singleton starts. scheduleAction puts actions into a priority queue ordered by
 * ActionComparator. run polls that queue, reports the start, then either runs the action directly
 * or posts it to the main looper. It then reports cancel, failure or completion to the
 * ExecutionEventListeners, either directly or through the UI handler, as each action asks. An
 * empty poll raises a timeout for the TimeoutListeners, and a NullAction queued by stop ends the
 * thread and clears the singleton.
 */
package com.alvovan.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ActionExecutor implements Runnable {
	/**
	 * Singleton shared by getInstance, the UI handler and run; run sets it back to null when its
	 * thread exits, so the next getInstance builds a new executor and thread.
	 */
	protected static ActionExecutor instance = null;

	private Thread thread = null;
	private boolean stopRequested = false;
	private boolean lastActionResult = false;

	private Vector<ExecutionEventListener> executionListeners = null;
	private Vector<TimeoutListener> timeoutListeners = null;

	/**
	 * The initial capacity is 32, but the queue grows past it. put never blocks, and poll in run
	 * waits at most 50 ms.
	 */
	private PriorityBlockingQueue<ExecutableAction> actionQueue = null;
	
	private Queue<ExecutableAction> pendingActions = null;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
	 * msg.arg1 carries the event code and msg.obj the action.
	 */
	private Handler uiHandler = null;

	/**
	 * volatile because run and the UI handler write these flags while checkExecutionPause reads
	 * them in its loop on the executor thread.
	 */
	private volatile int executionPauseDuration = 0;
	private volatile boolean executionPaused = false;

	protected ActionExecutor() {
		pendingActions = new LinkedList<ExecutableAction>();
		actionQueue = new PriorityBlockingQueue<ExecutableAction>(32, new ActionComparator());

		executionListeners = new Vector<ExecutionEventListener>();
		timeoutListeners = new Vector<TimeoutListener>();
		
        // this is the handler and message objects
		// for posting code being executed in UI thread
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ExecutableAction action = null;
				// Codes 0 to 3, 5 and 6 match those posted by run; any other code falls to the
				// default branch and is ignored.
				int eventType = msg.arg1;
				action = (ExecutableAction) msg.obj;
				if (action != null) {
					if (AppConfig.DEBUG_LOGGING) {
						AppLog.debug("ActionExecutor.handleMessage, action: " + action.toString());
					}					
				}
				switch (eventType) {
				case 0: // notifyExecutionCanceled
					notifyExecutionCanceled(action);
					break;
				case 1: // notifyExecutionStarted, execution has started;
					notifyExecutionStarted(action);
					break;
				case 2: // notifyExecutionCompleted, execution has completed
					notifyExecutionCompleted(action);
					break;
				case 3: // notifyExecutionFailed, execution has failed
					notifyExecutionFailed(action);
					break;
				// Timeout messages carry a null action, which is why the log above checks for
				// null.
				case 5: // notifyTimeout, timeout has occurred
					notifyTimeout();
					break;
				case 6: // running execution in UI thread
					if (AppConfig.DEBUG_LOGGING) {
						AppLog.verbose("ActionExecutor - Processaction in UI thread: " + action.getPlayerActionType());
					}
					if (instance != null) {
						// No part of the action runs here; the result recorded is whatever
						// isSucceeded returns when the message is handled.
						instance.lastActionResult = action.isSucceeded();
					}
					// Clears the 200 ms pause that run set before posting, which ends the wait in
					// checkExecutionPause early if a player action is waiting.
					if (action.isResetPauseRequired()) {
						ActionExecutor.getInstance().resumeExecution();
					}
					break;
				default: // Do nothing
					break;
				}
			}
		};

		// The thread starts inside the constructor, so the first getInstance call both creates and
		// starts the executor.
		thread = new Thread(this);
		thread.start();
	}

	public static ActionExecutor getInstance() {
		if (instance == null) {
			instance = new ActionExecutor();
		}
		return instance;
	}

	public synchronized boolean registerExecutionEventListener(ExecutionEventListener listener) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("ActionExecutor.registerExecutionEventListener, listener: " + listener);
		}		
		boolean result = false;
		// Listeners are compared by identity, so registering the same object twice returns false
		// and leaves a single entry.
		if (isExecutionListenerRegistered(listener) == false) {
			getExecutionListeners().add(listener);
			result = true;
		} else {
			AppLog.error("ActionExecutor::registerExecutionEventListener, already registered!");
		}
		return result;
	}

	public synchronized void unregisterExecutionEventListener(ExecutionEventListener listener) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("ActionExecutor.unregisterExecutionEventListener, listener: " + listener.toString());
		}		
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		// Removes only the first identical entry, which is enough because registration keeps at
		// most one.
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.elementAt(i) == listener) {
				listeners.remove(i);
				break;
			}
		}
	}

	public synchronized boolean registerTimeoutEventListener(TimeoutListener listener) {
		boolean result = false;
		if (isTimeoutListenerRegistered(listener) == false) {
			getTimeoutListeners().add(listener);
			result = true;
		} else {
			AppLog.error("ActionExecutor::registerTimeoutEventListener, already registered!");
		}
		return result;
	}

	public synchronized void unregisterTimeoutEventListener(TimeoutListener listener) {
		Vector<TimeoutListener> listeners = getTimeoutListeners();
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.elementAt(i) == listener) {
				listeners.remove(i);
				break;
			}
		}
	}

	/**
	 * Schedule an action to be processed asynchronously.
	 *
	 * @param action an ExecutableAction object to be processed asynchronously.
	 */
	public void scheduleAction(ExecutableAction action) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("ActionExecutor - scheduleAction: " + action.getPlayerActionType());
		}
		// The action runs later on the executor thread, in priority order against the other queued
		// actions.
		actionQueue.put(action);
	}

	/**
	 * In the current implementation of ActionExecutor, we do nothing and just return the isSucceeded flag of
	 * the ExecutableAction.
	 * 
	 * @param action an ExecutableAction object to be processed
	 * @return return the isSucceeded flag of the ExecutableAction object.
	 */
	public boolean processAction(ExecutableAction action) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("ActionExecutor - processAction: " + action.getPlayerActionType());
		}
		return action.isSucceeded();
	}

	@Override
	public void run() {
		AppLog.info("ActionExecutor: main  thread started.");
		while (!stopRequested) {
			try {
				// poll returns null after 50 ms when the queue is empty, and each such timeout
				// posts event 5, so TimeoutListeners are called on the UI thread about every 50 ms
				// while the executor is idle.
				ExecutableAction action = actionQueue.poll(50, TimeUnit.MILLISECONDS); //Poll and wait a maximum of 50 ms.
				if (action != null) {
					// A NullAction ends the loop after this iteration; it is neither run nor
					// reported to listeners.
					if (action.isNullAction()) {
						AppLog.info("MediaPlayerStateMachine: action is NULL, Exit execution thread!!!");
						stopRequested = true;
					} else {
						// Posted events run on the main looper in posting order, so for an action
						// notified in the UI thread, onStarted comes before its outcome event.
						if (action.isNotifyInUiThread()) {
							postToUiThread(1, action);
						} else {
							notifyExecutionStarted(action);
						}
						if (action.isRunOnUiThread()) {
							// run this action in UI thread
							// This only sets the pause flag. The wait happens in
							// checkExecutionPause, which runs only for player actions.
							pauseExecution(200); // pause 200 milliseconds
							// Returns at once: the executor thread goes on to the outcome checks
							// below without waiting for the UI handler, which sets
							// lastActionResult later.
							postToUiThread(6, action);
							if (AppConfig.DEBUG_LOGGING) {
								AppLog.verbose("ActionExecutor.run, action executing in UI Thread.");
							}
						} else {
							// run this action in current FFMPEG thread
							if (instance != null) {
								// The result is stored only on the singleton, and this thread
								// resets it to false at the end of every iteration.
								instance.lastActionResult = processAction(action);
							}
							if (AppConfig.DEBUG_LOGGING) {
								AppLog.verbose("ActionExecutor.run, action executing in FFMPEG Thread.");
							}
						}
						// Only player actions wait here. For example, a player action run on the
						// UI thread waits up to 200 ms in 20 ms steps, unless the handler resumes
						// first.
						if (action.isPlayerAction()) {
							checkExecutionPause();
						}
						// isCompleted is checked before isFailed, so an action with both flags is
						// reported as canceled. Only an action with neither flag is reported as
						// completed.
						if (action.isCompleted()) {
							if (action.isNotifyInUiThread()) {
								postToUiThread(0, action);
							} else {
								notifyExecutionCanceled(action);
							}
						} else if (action.isFailed()) {
							if (action.isNotifyInUiThread()) {
								postToUiThread(3, action);
							} else {
								notifyExecutionFailed(action);
							}
						} else { // execution succeeded
							AppLog.verbose("ActionExecutor.run, execution completed, action: " + action.toString() + " notifyInUIThread: " + action.isNotifyInUiThread());
							if (action.isNotifyInUiThread()) {
								postToUiThread(2, action);
							} else {
								notifyExecutionCompleted(action);
							}
						}
					}
				} else {
					// timeout
					postToUiThread(5, action);
				}
				if (instance != null) {
					instance.lastActionResult = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		AppLog.info("ActionExecutor: main thread exited.");	
		instance = null;
	}

	private void postToUiThread(int eventType, ExecutableAction action) {
		// create a message to send to UI thread
		Message message = Message.obtain(uiHandler);
		message.arg1 = eventType;
		message.obj = action;
		message.sendToTarget();
	}

	/**
	 * Stops the execution thread by clearing the queue and queuing a NullAction.
	 * 
	 */
	public void stop() {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("ActionExecutor::stop");
		}
		// Clearing first drops the queued actions without reporting them, so the NullAction is
		// taken next unless other actions are scheduled in the meantime.
		if (actionQueue.size() > 0) {
			actionQueue.clear(); // clear the old commands
		}
		actionQueue.put(new NullAction());
		try {
			// Waits at most 500 ms for the thread to exit. If an action runs longer, stop returns
			// while the thread is still alive.
			thread.join(500);
		} catch (InterruptedException e) {
			AppLog.error("ActionExecutor::stop - InterruptedException");
			e.printStackTrace();
		}
	}

	private boolean isExecutionListenerRegistered(ExecutionEventListener listener) {
		boolean result = false;
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.elementAt(i) == listener) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean isTimeoutListenerRegistered(TimeoutListener listener) {
		boolean result = false;
		Vector<TimeoutListener> listeners = getTimeoutListeners();
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.elementAt(i) == listener) {
				result = true;
				break;
			}
		}
		return result;
	}

	private Vector<ExecutionEventListener> getExecutionListeners() {
		return executionListeners;
	}

	private Vector<TimeoutListener> getTimeoutListeners() {
		return timeoutListeners;
	}

	private synchronized void notifyExecutionFailed(ExecutableAction action) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("Actionexecutor::notifyExecutionFailed, " + action.getPlayerActionType());
		}
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		for (int i = 0; i < listeners.size(); i++) {
			ExecutionEventListener l = listeners.elementAt(i);
			// Non-player actions reach every listener, but player actions reach only listeners
			// whose isReceivePlayerActions returns true. The started, completed and canceled
			// notifications use the same filter.
			if ((action.isPlayerAction() == false) || (action.isPlayerAction() == true && l.isReceivePlayerActions())) {
				l.onFailed(action);
			}
		}
	}

	/**
	 * Called within @run() before the action is processed. Those execution
	 * listeners will be notified.
	 * 
	 * @param action
	 */
	private synchronized void notifyExecutionStarted(ExecutableAction action) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("Actionexecutor::notifyExecutionStarted, " + action.getPlayerActionType());
		}
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		if (listeners.size() == 0) {
			AppLog.warn("Actionexecutor.notifyExecutionStarted, No listener!");
		}
		for (int i = 0; i < listeners.size(); i++) {
			ExecutionEventListener l = listeners.elementAt(i);
			if (action.isPlayerAction() == false || (action.isPlayerAction() == true && l.isReceivePlayerActions())) {
				l.onStarted(action);
			} else {
				if (AppConfig.DEBUG_LOGGING){
					AppLog.verbose("DO NOT NOTIFY PLAYER ACTION TO " + l.toString());
				}
			}
		}
	}

	private synchronized void notifyExecutionCompleted(ExecutableAction action) {
		AppLog.verbose("Actionexecutor::notifyExecutionCompleted, " + action.getPlayerActionType());
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		if (listeners.size() == 0) {
			// warning: no listener
			if (AppConfig.DEBUG_LOGGING) {
				AppLog.verbose("Actionexecutor::notifyExecutionCompleted, NO LISTENER!");
			}		
		}
		for (int i = 0; i < listeners.size(); i++) {
			ExecutionEventListener l = listeners.elementAt(i);
			if ((action.isPlayerAction() == false) || (action.isPlayerAction() == true && l.isReceivePlayerActions())) {
				if (AppConfig.DEBUG_LOGGING) {
					AppLog.verbose("Actionexecutor::notifyExecutionCompleted, notifying listener: " + l.toString());
				}
				l.onCompleted(action);
			} else {
				if (AppConfig.DEBUG_LOGGING) {
					AppLog.verbose("Actionexecutor::notifyExecutionCompleted, not notify, action: " + action.toString() + " isPlayerAction: " + action.isPlayerAction()
						+ " receivePlayerActions: " + l.isReceivePlayerActions());
				}
			}
		}
	}

	/**
	 * Called within @run() when the action reports itself completed. Those
	 * execution listeners will be notified.
	 * 
	 * @param action
	 */
	private synchronized void notifyExecutionCanceled(ExecutableAction action) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("Actionexecutor::notifyExecutionCanceled, " + action.getPlayerActionType());
		}		
		Vector<ExecutionEventListener> listeners = getExecutionListeners();
		for (int i = 0; i < listeners.size(); i++) {
			ExecutionEventListener l = listeners.elementAt(i);
			if ((action.isPlayerAction() == false) || (action.isPlayerAction() == true && l.isReceivePlayerActions())) {
				l.onCanceled(action);
			}
		}
	}

	private synchronized void notifyTimeout() {
		Vector<TimeoutListener> listeners = getTimeoutListeners();
		for (int i = 0; i < listeners.size(); i++) {
			TimeoutListener l = listeners.elementAt(i);
			// Timeout listeners are not filtered; every registered listener is called, on the UI
			// thread through event 5.
			l.onTimeout();
		}
	}

	private void checkExecutionPause() {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("ActionExecutor::checkExecutionPause,m_bExecutionPaused: " + executionPaused + " m_ExecutionPauseDuration:" + executionPauseDuration);
		}

		if (executionPaused) {
			int i = 0;
			// runs in a busy loop, because executor threads is not on the main
			// thread
			while (executionPaused && (i < executionPauseDuration)) {
				try {
					Thread.sleep(20);
					i = i + 20;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clears the flags in both exit cases, so each pauseExecution call holds back at most
			// one check.
			executionPaused = false;
			executionPauseDuration = 0;
		}
	}

	public void pauseExecution(int dur) {
		executionPaused = true;
		executionPauseDuration = dur;
	}

	public void resumeExecution() {
		executionPaused = false;
		executionPauseDuration = 0;
	}

	public void removePlayerActions() {
		// Removes only actions still waiting in the queue; an action that run has already taken is
		// not affected.
		Iterator<ExecutableAction> it = actionQueue.iterator();
		while (it.hasNext()) {
			ExecutableAction action = it.next();
			if (action.isPlayerAction()) {
				it.remove();
			}
		}
		}
}
