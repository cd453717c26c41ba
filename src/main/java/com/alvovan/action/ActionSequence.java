package com.alvovan.action;

import android.os.Bundle;

import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.ffmpeg.NativeWrapper;
import com.alvovan.player.PlayerActionType;
import com.alvovan.videokit.AVInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its actions one after the other and stops at the first that fails. Each action's share of
 * the progress is its volume (weight) from its pause duration (offset in %) on. An action with a
 * generator name and no command line gets its command from that generator, built on the output of
 * the action before it.
 */
public class ActionSequence extends FfmpegAction implements ProcessAction {

	private final List<FfmpegAction> actions = new ArrayList<>();
	private boolean deleteSource = false;
	private boolean batchMode = false;

	public void addAction(FileProcessAction action) {
		actions.add((FfmpegAction) action);
	}

	@Override
	public void execute(final FfmpegListener listener) {
		mbFailed = false;
		errorMessage = null;
		setRunning(true);
		String previousOutput = mSourcePath;
		for (final FfmpegAction child : actions) {
			if (isCancelled()) {
				break;
			}
			if (child.getName() != null) {
				buildFromGenerator(child, previousOutput);
			}
			child.execute(new FfmpegListener() {
				@Override
				public void onProgressUpdate(int percentComplete) {
					listener.onProgressUpdate(child.getPauseDuration() + (int) Math.round(child.getVolume() * percentComplete));
				}

				@Override
				public void onActionCompleted(FileProcessAction action) {
				}

				@Override
				public void onActionFailed(FileProcessAction action) {
				}

				@Override
				public void onActionCancelled(FileProcessAction action) {
				}
			});
			if (child.isFailed()) {
				errorMessage = child.getErrorMessage();
				mbFailed = true;
				break;
			}
			previousOutput = child.getDestinationPath();
		}
		setRunning(false);
	}

	/**
	 * The generator writes to a new file from inputPath; that file becomes the action's
	 * destination, and the sequence's too when it had none.
	 */
	private void buildFromGenerator(FfmpegAction action, String inputPath) {
		CommandGenerator generator = CommandGeneratorFactory.createGenerator(action.getName());
		if (generator != null) {
			AVInfo avInfo = NativeWrapper.getInstance().getAvInfo(inputPath);
			action.setCommandArgv(generator.generateCommand(inputPath, avInfo, action.getExtras()));
			action.setSourcePath(inputPath);
			action.setDestinationPath(generator.getName());
			if (mDestinationPath == null) {
				mDestinationPath = action.getDestinationPath();
			}
		}
	}

	/**
	 * Cancelling the sequence cancels its actions, the running one included.
	 */
	@Override
	public void setCancelled(boolean cancel) {
		super.setCancelled(cancel);
		for (FfmpegAction action : actions) {
			action.setCancelled(cancel);
		}
	}

	@Override
	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	@Override
	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	@Override
	public void saveState(Bundle bundle) {
		super.saveState(bundle);
		ArrayList<Bundle> states = new ArrayList<>();
		for (FfmpegAction action : actions) {
			Bundle state = new Bundle();
			action.saveState(state);
			states.add(state);
		}
		bundle.putParcelableArrayList("ActionSequence.m_Actions", states);
		bundle.putBoolean("ActionSequence.m_DeleteSource", deleteSource);
		bundle.putBoolean("ActionSequence.m_BatchMode", batchMode);
	}

	@Override
	public void restoreState(Bundle bundle) {
		super.restoreState(bundle);
		actions.clear();
		ArrayList<Bundle> states = bundle.getParcelableArrayList("ActionSequence.m_Actions");
		if (states != null) {
			for (Bundle state : states) {
				actions.add(FfmpegAction.createFromBundle(state));
			}
		}
		deleteSource = bundle.getBoolean("ActionSequence.m_DeleteSource", deleteSource);
		batchMode = bundle.getBoolean("ActionSequence.m_BatchMode", batchMode);
	}

	@Override
	public PlayerActionType getPlayerActionType() {
		return PlayerActionType.PLAYER_ACTION_COMPOUND_FILE_PROCESS;
	}
}
