package com.alvovan.action;

import android.os.Bundle;

import com.alvovan.effects2.FrameExtractAction;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.ffmpeg.NativeWrapper;
import com.alvovan.player.PlayerActionType;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AVInfo;

import java.util.ArrayList;

/**
 * Runs one ffmpeg command line (argv[0] is "ffmpeg") through the native ffmpeg library. The number
 * given to the constructor is the action's code, read back with getProgress. The result file is the
 * destination path (setOutputPath names the same file).
 */
public class FfmpegAction extends AbstractFileProcessAction {

	protected String progressMessage = null;
	/**
	 * Length of the output in ms, for the progress; 0 or less: taken from the inputs.
	 */
	protected int duration = 0;
	protected boolean preview = false;
	protected boolean watermarkEnabled = false;
	protected boolean notificationEnabled = true;
	protected boolean addToMediaStore = true;
	protected boolean overwriteSource = false;
	protected boolean reencode = false;
	protected boolean runInBackground = false;
	protected boolean cancelable = true;
	protected boolean showProgress = true;
	protected boolean extraOptionEnabled = false;
	protected boolean usesGenerator = false;
	protected int fileType = 0;
	protected int thumbnailTime = 0;
	protected String callerTag = null;
	/**
	 * ffmpeg's last error lines when the run failed.
	 */
	protected String errorMessage = null;

	public FfmpegAction() {
	}

	public FfmpegAction(int code) {
		progress = code;
	}

	/**
	 * Rebuilds an action that saveState wrote, as the class it was saved from.
	 */
	public static FfmpegAction createFromBundle(Bundle bundle) {
		String type = bundle.getString("FfmpegAction.m_Type");
		FfmpegAction action;
		if ("ActionSequence".equals(type)) {
			action = new ActionSequence();
		} else if ("FrameExtractAction".equals(type)) {
			action = new FrameExtractAction(null, null);
		} else {
			action = new FfmpegAction();
		}
		action.restoreState(bundle);
		return action;
	}

	/**
	 * Runs the command line on the calling thread and returns when ffmpeg has ended. Progress
	 * (0-100) goes to listener.onProgressUpdate; the outcome is left in isFailed / isCancelled and
	 * getErrorMessage.
	 */
	public void execute(final FfmpegListener listener) {
		mbFailed = false;
		errorMessage = null;
		setRunning(true);
		if (mCommandArgv == null) {
			AppLog.error("FfmpegAction.execute, no command!");
			errorMessage = "No command";
			mbFailed = true;
		} else if (!isCancelled()) {
			final int total = getTotalDuration();
			int exitCode = NativeWrapper.getInstance().run(mCommandArgv, new NativeWrapper.ProgressCallback() {
				private int lastPercent = -1;

				@Override
				public boolean onProgress(long outTimeMs) {
					if (total > 0) {
						int percent = (int) Math.min(100, outTimeMs * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.onProgressUpdate(percent);
						}
					}
					return !isCancelled();
				}
			});
			if (!isCancelled()) {
				if (exitCode == 0) {
					listener.onProgressUpdate(100);
				} else {
					errorMessage = NativeWrapper.getInstance().getLastError();
					mbFailed = true;
				}
			}
		}
		setRunning(false);
	}

	/**
	 * The duration set on the action, else the sum of the track durations, else the length of the
	 * source file.
	 */
	private int getTotalDuration() {
		if (duration > 0) {
			return duration;
		}
		int total = 0;
		if (trackIds != null) {
			for (int trackDuration : trackIds) {
				total += trackDuration;
			}
		}
		if (total <= 0 && mSourcePath != null) {
			AVInfo avInfo = NativeWrapper.getInstance().getAvInfo(mSourcePath);
			if (avInfo != null) {
				total = avInfo.m_Duration;
			}
		}
		return total;
	}

	@Override
	public void saveState(Bundle bundle) {
		bundle.putString("FfmpegAction.m_Type", getClass().getSimpleName());
		bundle.putStringArray("FfmpegAction.m_CommandArgv", mCommandArgv);
		bundle.putString("FfmpegAction.m_SourcePath", mSourcePath);
		bundle.putString("FfmpegAction.m_DestinationPath", mDestinationPath);
		bundle.putString("FfmpegAction.m_TempPath", mTempPath);
		bundle.putInt("FfmpegAction.m_Progress", progress);
		bundle.putInt("FfmpegAction.m_InstanceId", mInstanceId);
		bundle.putString("FfmpegAction.m_Name", name);
		bundle.putBundle("FfmpegAction.m_Extras", extras);
		bundle.putStringArrayList("FfmpegAction.m_InputFiles", inputFiles == null ? null : new ArrayList<>(inputFiles));
		bundle.putIntArray("FfmpegAction.m_TrackIds", trackIds);
		bundle.putDouble("FfmpegAction.m_Volume", mdVolume);
		bundle.putInt("FfmpegAction.m_PauseDuration", mPauseDuration);
		bundle.putInt("FfmpegAction.m_OutputVideoId", outputVideoId);
		bundle.putInt("FfmpegAction.m_TimeoutSeconds", mTimeoutSeconds);
		bundle.putBoolean("FfmpegAction.m_KeepSource", keepSource);
		bundle.putBoolean("FfmpegAction.m_SuppressOutput", bSuppressOutput);
		bundle.putBoolean("FfmpegAction.m_RunOnUiThread", mbRunOnUiThread);
		bundle.putBoolean("FfmpegAction.m_AudioEnabled", audioEnabled);
		bundle.putString("FfmpegAction.m_ProgressMessage", progressMessage);
		bundle.putInt("FfmpegAction.m_Duration", duration);
		bundle.putBoolean("FfmpegAction.m_Preview", preview);
		bundle.putBoolean("FfmpegAction.m_WatermarkEnabled", watermarkEnabled);
		bundle.putBoolean("FfmpegAction.m_NotificationEnabled", notificationEnabled);
		bundle.putBoolean("FfmpegAction.m_AddToMediaStore", addToMediaStore);
		bundle.putBoolean("FfmpegAction.m_OverwriteSource", overwriteSource);
		bundle.putBoolean("FfmpegAction.m_Reencode", reencode);
		bundle.putBoolean("FfmpegAction.m_RunInBackground", runInBackground);
		bundle.putBoolean("FfmpegAction.m_Cancelable", cancelable);
		bundle.putBoolean("FfmpegAction.m_ShowProgress", showProgress);
		bundle.putBoolean("FfmpegAction.m_ExtraOptionEnabled", extraOptionEnabled);
		bundle.putBoolean("FfmpegAction.m_UsesGenerator", usesGenerator);
		bundle.putInt("FfmpegAction.m_FileType", fileType);
		bundle.putInt("FfmpegAction.m_ThumbnailTime", thumbnailTime);
		bundle.putString("FfmpegAction.m_CallerTag", callerTag);
	}

	/**
	 * Reads what saveState wrote; a key that is missing leaves its field as it is (strings, arrays
	 * and bundles become null).
	 */
	@Override
	public void restoreState(Bundle bundle) {
		mCommandArgv = bundle.getStringArray("FfmpegAction.m_CommandArgv");
		mSourcePath = bundle.getString("FfmpegAction.m_SourcePath");
		mDestinationPath = bundle.getString("FfmpegAction.m_DestinationPath");
		mTempPath = bundle.getString("FfmpegAction.m_TempPath");
		progress = bundle.getInt("FfmpegAction.m_Progress", progress);
		mInstanceId = bundle.getInt("FfmpegAction.m_InstanceId", mInstanceId);
		name = bundle.getString("FfmpegAction.m_Name");
		extras = bundle.getBundle("FfmpegAction.m_Extras");
		inputFiles = bundle.getStringArrayList("FfmpegAction.m_InputFiles");
		trackIds = bundle.getIntArray("FfmpegAction.m_TrackIds");
		mdVolume = bundle.getDouble("FfmpegAction.m_Volume", mdVolume);
		mPauseDuration = bundle.getInt("FfmpegAction.m_PauseDuration", mPauseDuration);
		outputVideoId = bundle.getInt("FfmpegAction.m_OutputVideoId", outputVideoId);
		mTimeoutSeconds = bundle.getInt("FfmpegAction.m_TimeoutSeconds", mTimeoutSeconds);
		keepSource = bundle.getBoolean("FfmpegAction.m_KeepSource", keepSource);
		bSuppressOutput = bundle.getBoolean("FfmpegAction.m_SuppressOutput", bSuppressOutput);
		mbRunOnUiThread = bundle.getBoolean("FfmpegAction.m_RunOnUiThread", mbRunOnUiThread);
		audioEnabled = bundle.getBoolean("FfmpegAction.m_AudioEnabled", audioEnabled);
		progressMessage = bundle.getString("FfmpegAction.m_ProgressMessage");
		duration = bundle.getInt("FfmpegAction.m_Duration", duration);
		preview = bundle.getBoolean("FfmpegAction.m_Preview", preview);
		watermarkEnabled = bundle.getBoolean("FfmpegAction.m_WatermarkEnabled", watermarkEnabled);
		notificationEnabled = bundle.getBoolean("FfmpegAction.m_NotificationEnabled", notificationEnabled);
		addToMediaStore = bundle.getBoolean("FfmpegAction.m_AddToMediaStore", addToMediaStore);
		overwriteSource = bundle.getBoolean("FfmpegAction.m_OverwriteSource", overwriteSource);
		reencode = bundle.getBoolean("FfmpegAction.m_Reencode", reencode);
		runInBackground = bundle.getBoolean("FfmpegAction.m_RunInBackground", runInBackground);
		cancelable = bundle.getBoolean("FfmpegAction.m_Cancelable", cancelable);
		showProgress = bundle.getBoolean("FfmpegAction.m_ShowProgress", showProgress);
		extraOptionEnabled = bundle.getBoolean("FfmpegAction.m_ExtraOptionEnabled", extraOptionEnabled);
		usesGenerator = bundle.getBoolean("FfmpegAction.m_UsesGenerator", usesGenerator);
		fileType = bundle.getInt("FfmpegAction.m_FileType", fileType);
		thumbnailTime = bundle.getInt("FfmpegAction.m_ThumbnailTime", thumbnailTime);
		callerTag = bundle.getString("FfmpegAction.m_CallerTag");
	}

	@Override
	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	public String getProgressMessage() {
		return progressMessage;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setWatermarkEnabled(boolean watermarkEnabled) {
		this.watermarkEnabled = watermarkEnabled;
	}

	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	/**
	 * false: the result is not scanned into the media store.
	 */
	public void setAddToMediaStore(boolean addToMediaStore) {
		this.addToMediaStore = addToMediaStore;
	}

	public boolean isAddToMediaStore() {
		return addToMediaStore;
	}

	public void setOverwriteSource(boolean overwriteSource) {
		this.overwriteSource = overwriteSource;
	}

	/**
	 * true: the runner offers to overwrite the source with the result or to keep both.
	 */
	public boolean isOverwriteSource() {
		return overwriteSource;
	}

	public void setReencode(boolean reencode) {
		this.reencode = reencode;
	}

	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	/**
	 * false: the running action offers no cancel.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setExtraOptionEnabled(boolean extraOptionEnabled) {
		this.extraOptionEnabled = extraOptionEnabled;
	}

	public void setRunOnUiThread(boolean runOnUiThread) {
		mbRunOnUiThread = runOnUiThread;
	}

	/**
	 * The generator itself is named with setName and its data given with setExtras.
	 */
	public void setUsesGenerator(boolean usesGenerator) {
		this.usesGenerator = usesGenerator;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setThumbnailTime(int thumbnailTime) {
		this.thumbnailTime = thumbnailTime;
	}

	public void setCallerTag(String callerTag) {
		this.callerTag = callerTag;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * True once the outcome has been reported.
	 */
	public boolean isFinished() {
		return bFinished;
	}

	@Override
	public boolean isSucceeded() {
		return bFinished && !mbFailed && !mbCancelled;
	}

	@Override
	public PlayerActionType getPlayerActionType() {
		return PlayerActionType.PLAYER_ACTION_FFMPEG_FILE_PROCESS;
	}

	@Override
	public String getDescription() {
		return getClass().getSimpleName() + " " + progress;
	}

	@Override
	public boolean isResetPauseRequired() {
		return false;
	}
}
