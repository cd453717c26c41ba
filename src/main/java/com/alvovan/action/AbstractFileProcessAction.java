/*
 * Holds the state shared by file processing actions: source, destination and temp paths, the
 * command argument vector, progress, volume, input files, extras and the status flags that the
 * ActionExecutor reads. The getters return what the setters stored, and the running and completed
 * setters also write debug logs. isPlayerAction, isRepeatable and isNullAction return false, and
 * getPriority returns 0. So by default an action is queued at priority 0, is reported to all
 * listeners, and never waits on the executor pause.
 */
package com.alvovan.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;

import com.alvovan.exp.AlvovanFailException;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AppConfig;

import java.util.List;

/**
 * Base class for file processing actions. Holds the common state of a
 * FileProcessAction; state saving and restoring is left to subclasses.
 * 
 */
public abstract class AbstractFileProcessAction implements FileProcessAction {
	/**
	 * The status flags mbCancelled, mbFailed, mbRunning, bFinished and mbCompleted start false,
	 * and this class changes them only through their setters.
	 */
	protected boolean mbCancelled = false;
	protected boolean mbFailed = false;
	protected String mSourcePath = null;
	protected String mDestinationPath = null;
	protected String mTempPath = null;
	protected String[] mCommandArgv = null;
	protected PowerManager.WakeLock mWakeLock = null;
	protected boolean mbRunning = false;
	protected boolean bFinished = false;
	protected boolean mbCompleted = false;
	protected String mOutputPath = null;
	protected int mTimeoutSeconds = 13;
	protected boolean bSuppressOutput = false;

	protected Activity mActivity = null;
	/**
	 * Volume factor that starts at 1.0; setVolume and getVolume store and return it unchanged.
	 */
	protected double mdVolume = 1.0f;
	protected int mPauseDuration = 0;
	/**
	 * Drawn once per object from 0 to 999999 through Math.random, and getInstanceId returns it
	 * unchanged.
	 */
	protected int mInstanceId = (int) (Math.random() * 1000000);

	/**
	 * With these defaults, status events are posted to the UI thread while the action itself runs
	 * on the executor thread, because isRunOnUiThread returns mbRunOnUiThread.
	 */
	protected boolean mbNotifyInUiThread = true;
	protected boolean mbRunOnUiThread = false;
	protected int[] trackIds = null;
	
	// state
	protected int progress = 0;
	protected List<String> inputFiles = null;
	protected int outputVideoId = -1;
	protected Bundle extras = null;
	protected boolean keepSource = false;
	protected String name = null;
	protected boolean audioEnabled = true;
	
	
	public AbstractFileProcessAction() {
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setKeepSource(final boolean keepSource) {
		this.keepSource = keepSource;
	}

	@Override
	public boolean isKeepSource() {
		return keepSource;
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	@Override
	public Bundle getExtras() {
		return extras;
	}
	
	@Override
	public void setOutputVideoId(int outputVideoId) {
		AppLog.debug("AbstractFileProcessAction.setOutputVideoId: " + outputVideoId);
		this.outputVideoId = outputVideoId;
	}

	@Override
	public int getOutputVideoId() {
		return outputVideoId;
	}
	
	public void setTrackIds(int[] trackIds) {
		this.trackIds = trackIds;
	}
	
	@Override
	public int[] getTrackIds() {
		return trackIds;
	}
	
	@Override
	public int getInstanceId() {
		return mInstanceId;
	}
	
	@Override
	public int getProgress() {
		return progress;
	}
	
	@Override
	public void setProgress(int progress) {
		// Stored as given, with no clamping to any range.
		this.progress = progress;
	}

	@Override
	public void setPauseDuration(int pauseDuration) {
		mPauseDuration = pauseDuration;
	}

	@Override
	public int getPauseDuration() {
		return mPauseDuration;
	}

	@Override
	public void setVolume(double volume) {
		this.mdVolume = volume;
	}

	@Override
	public double getVolume() {
		return mdVolume;
	}

	public void setFailed(boolean fail) {
		this.mbFailed = fail;
	}

	@Override
	public boolean isFailed() {
		return mbFailed;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.mbCancelled = cancel;
	}

	@Override
	public boolean isCancelled() {
		return mbCancelled;
	}

	@Override
	public boolean isPlayerAction() {
		return false;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isNullAction() {
		return false;
	}

	@Override
	public String getSourcePath() {
		return mSourcePath;
	}

	@Override
	public String getDestinationPath() {
		return mDestinationPath;
	}

	@Override
	public String getTempPath() {
		return mTempPath;
	}

	@Override
	public void setSourcePath(String sourcePath) {
		mSourcePath = sourcePath;		
	}

	@Override
	public void setDestinationPath(String destinationPath) {
		mDestinationPath = destinationPath;		
	}

	public void setTempPath(String tempPath) {
		mTempPath = tempPath;
	}

	@Override
	public boolean isRunning() {
		return mbRunning;
	}

	public void setRunning(boolean running) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("XXX setRunning: " + running + " action: " + this.toString());
		}
		mbRunning = running;
	}

	public void setFinished(boolean finished) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("XXX setCompleted: " + finished + " action: " + this.toString());
		}
		bFinished = finished;
	}

	@Override
	public String[] getCommandArgv() {
		return mCommandArgv;
	}

	@Override
	public void setCommandArgv(String[] argv) {
		// A null argv is logged and reported as an AlvovanFailException through
		// CrashlyticsWrapper, but it is still stored and nothing is thrown.
		if (argv == null) {
			AppLog.error("AbstractFileProcessAction.setCommandArgv, setting NULL command!");
			CrashlyticsWrapper.logException(new AlvovanFailException());
		}
		mCommandArgv = argv;
	}
	
	@Override
	public void setTimeoutSeconds(int timeoutSeconds) {
		mTimeoutSeconds = timeoutSeconds;
	}

	@Override
	public boolean isSuppressOutput() {
		return bSuppressOutput;
	}

	@Override
	public void setSuppressOutput(boolean suppressOutput) {
		bSuppressOutput = suppressOutput;
	}

	/**
	 * The output path is the destination path: both names set and read the one result file.
	 */
	@Override
	public void setOutputPath(String path) {
		mDestinationPath = path;
	}

	@Override
	public String getOutputPath() {
		return mDestinationPath;
	}

	@Override
	public boolean isCompleted() {
		return mbCompleted;
	}

	@Override
	public void setCompleted(boolean completed) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose("XXX setCompleted: " + completed + " action: " + this.toString());
		}
		// ActionExecutor checks isCompleted before isFailed, so setting this true makes the action
		// report through onCanceled even if it has also failed.
		mbCompleted = completed;
	}

	@Override
	public boolean isRunOnUiThread() {
		return mbRunOnUiThread;
	}

	@Override
	public boolean isNotifyInUiThread() {
		return mbNotifyInUiThread;
	}

	@Override
	public List<String> getInputFiles() {
		return inputFiles;
	}
	
	public void setInputFiles(List<String> inputFiles) {
		this.inputFiles = inputFiles;
	}
	
	public void setAudioEnabled(boolean enabled) {
		// While AppConfig.isFeatureEnabled returns true, the argument is ignored and audio stays
		// off; the argument is stored only when it returns false.
		if (!AppConfig.isFeatureEnabled()) {
			audioEnabled = enabled;
		} else {
			audioEnabled = false;
		}
	}
	
	/**
	 * Empty by default; subclasses may override onStart and onStop.
	 */
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}

}
