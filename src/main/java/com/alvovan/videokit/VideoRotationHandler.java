/*
 * Turns a choice of rotation or flip into an FFmpeg job for the video given to initialize.
 * showRotationAngleDialog opens menu 18. A rotation choice there stores its VideoRotation ordinal
 * in selectedRotationAction and opens menu 21, whose answer picks true rotation (a transcode
 * command) or quick rotation (after an optional warning dialog); flips always take the true path.
 * When AppConfig.isFeatureEnabled() is false, a preview is shown instead, with this object as its
 * handler, and executePreviewAction runs the preview variant of whichever path
 * trueRotationSelected names. Every path ends in runAction, which loads the shared
 * progressCommand, so initialize must run first.
 */
package com.alvovan.videokit;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.RotateCommandGenerator2;
import com.alvovan.codec.VideoRotation;
import com.alvovan.gui.IconContextMenu;
import com.alvovan.gui.MaterialIconContextMenu;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles video rotation operations.
 * 
 */
public class VideoRotationHandler implements IconContextMenu.MenuItemListener, PreviewActionHandler {
	
	/**
	 * Preference key in the "quick_rotate" file; it becomes true once the user asks not to see the
	 * quick-rotate warning again.
	 */
	private static String quickRotateWarningKey = "quick_rotate_warning";
	
	/// current state
	private boolean isRotating = false;
	private MaterialIconContextMenu rotationTypeMenu = null;
	private MaterialIconContextMenu rotationAngleMenu = null;
	private FragmentActivity activity = null;
	/**
	 * A single action reused by every run; each run overwrites its message, arguments, paths and
	 * flags before starting it.
	 */
	private FfmpegAction progressCommand = null;
	/**
	 * Ordinal of the rotation picked in menu 18, kept until menu 21 answers; -1 means none. It is
	 * saved and restored with instance state.
	 */
	private int selectedRotationAction = -1;
	/**
	 * True selects the transcode path and false the quick path. Menu 21 sets it, flips force it to
	 * true, and executePreviewAction reads it.
	 */
	private boolean trueRotationSelected = true;
	/**
	 * Builds argument arrays for both rotation kinds; runAction takes the output path from it
	 * after a command has been generated.
	 */
	private RotateCommandGenerator2 rotationCommandFactory = null;
	/**
	 * Set by initialize. runAction reads its path and AV info, so it must be set before any
	 * rotation runs.
	 */
	private VideoInfo videoInfo = null;
	
	/**
	 * Constructor 
	 */
	public VideoRotationHandler(FragmentActivity activity) {
        AppLog.info("VideoRotationHandler.constructor");
  		// Each showRotationAngleDialog call also replaces this activity.
  		this.activity = activity;
        progressCommand = new FfmpegAction(150);
        rotationCommandFactory = new RotateCommandGenerator2();
	}

	/**
	 * Save  video rotation state into Bundle.
	 * @param bundle
	 */
	public void onSaveInstanceState2(Bundle bundle) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("VideoRotationHandler.onSaveInstanceState");
		}
        // keep current rotation angle
    	bundle.putInt("m_SelectedRotationAction", this.selectedRotationAction);
    	// Keys and defaults here must match onRestoreInstanceState. videoInfo is not saved, so
    	// initialize must be called again after a restore.
    	bundle.putBoolean("m_bIsTrueRotationSelected", trueRotationSelected);
	}
	
	/**
	 * Restore video rotation state from Bundle.
	 * @param bundle
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("VideoRotationHandler.onRestoreInstanceState");
		}
        // Missing keys fall back to the field defaults: no selected action, and true rotation.
        this.selectedRotationAction = bundle.getInt("m_SelectedRotationAction", -1);
        this.trueRotationSelected = bundle.getBoolean("m_bIsTrueRotationSelected", true);
	}
	
	public void initialize(VideoInfo videoInfo) {
		AppLog.info("VideoRotationHandler.initialize");
		this.videoInfo = videoInfo;
    }
    
    /// PRIVATE methods
    
    private MaterialIconContextMenu createRotationTypeMenu() {
    	List<Bundle> items = new ArrayList<>();
		// Item ids 6 and 7 under menu id 21 are the values onItemSelected matches for true and
		// quick rotation.
		items.add(MaterialIconContextMenu.createItem(R.string.ROTATION_TYPE_TRUE, -1, 6));
		items.add(MaterialIconContextMenu.createItem(R.string.ROTATION_TYPE_QUICK, -1, 7));
		String title = activity.getString(R.string.ROTATION_TYPE_SELECTION_TITLE);
		return MaterialIconContextMenu.newInstance(items, title, 21, null, false);
	}
	
	private void performTrueRotation(VideoRotation rotateAction) {
		AppLog.info("VideoRotationHandler.performTrueRotation - action: " + rotateAction.toString());
    	// Without the feature, this shows a preview carrying this handler and the rotation's
    	// ordinal, the same encoding executePreviewAction decodes. With the feature, it builds a
    	// full transcode command and runs it.
    	if (!AppConfig.isFeatureEnabled()) {
			UiUtils.showPreview(activity, this, rotateAction.ordinal());
		}
		else {
			progressCommand.setProgressMessage(activity.getString(R.string.ROTATE_PROGRESS_MSG));
	    	String command[] = rotationCommandFactory.generateTranscodeCommand(videoInfo, rotateAction, false);
			runAction(command, false); 
		}	
	}
	
	private void performQuickRotation(VideoRotation rotateAction) {
		AppLog.info("VideoRotationHandler.performQuickRotation - action: " + rotateAction.toString());
    	if (!AppConfig.isFeatureEnabled()) {
			UiUtils.showPreview(activity, this, rotateAction.ordinal());
		}
		else {
	    	SharedPreferences settings = activity.getSharedPreferences("quick_rotate", 0);
			// Shows the warning unless its do-not-show box was ticked earlier; in that case the
			// rotation starts from the dialog's OK button.
			boolean doNotShowQuickRotateWarning = settings.getBoolean(quickRotateWarningKey, false);
			if (!doNotShowQuickRotateWarning) {
				showQuickRotateWarning(rotateAction, false);
			} else {
				runQuickRotation(rotateAction, false);
			}
		}
	}
	
	/**
	 * Called only from executePreviewAction. Unlike performTrueRotation, it never checks the
	 * feature flag, and it passes true as the generator's last argument.
	 */
	private void performTrueRotationForPreview(VideoRotation rotateAction) {
		AppLog.info("VideoRotationHandler.performTrueRotationForPreview - action: " + rotateAction.toString());
		progressCommand.setProgressMessage(activity.getString(R.string.ROTATE_PROGRESS_MSG));
		progressCommand.setThumbnailTime(150);
    	String command [] = rotationCommandFactory.generateTranscodeCommand(videoInfo, rotateAction, true);
		runAction(command, true); 
	}
	
	/**
	 * Same warning check as performQuickRotation, but without the feature check and with preview
	 * set to true.
	 */
	private void performQuickRotationForPreview(VideoRotation rotateAction) {
		AppLog.info("VideoRotationHandler.performQuickRotationForPreview - action: " + rotateAction.toString());
    	SharedPreferences settings = activity.getSharedPreferences("quick_rotate", 0);
		boolean doNotShowQuickRotateWarning = settings.getBoolean(quickRotateWarningKey, false);
		if (!doNotShowQuickRotateWarning) {
			showQuickRotateWarning(rotateAction, true);
		} else {
			runQuickRotation(rotateAction, true);
		}
	}

	private void showQuickRotateWarning(final VideoRotation action, final boolean preview) {
		AlertDialog.Builder builder;

		View quickRotateWarningView = View.inflate(activity, R.layout.quick_rotate_warning, null);
		CheckBox doNotShowAgainCheckBox = (CheckBox) quickRotateWarningView.findViewById(R.id.quick_rotate_warning_checkbox);
        // The preference is written as soon as the box is ticked, before OK is pressed. Unticking
        // does not clear it, and apply() saves it asynchronously.
        doNotShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences settings = activity.getSharedPreferences("quick_rotate", 0);
			    	SharedPreferences.Editor editSettings = settings.edit();
			    	editSettings.putBoolean(quickRotateWarningKey, true);
			    	editSettings.apply();
				}
			}
		});
        doNotShowAgainCheckBox.setText(activity.getText(R.string.QUICK_ROTATE_DO_NOT_SHOW_WARNING));
		builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.WARNING));
		// The dialog cannot be cancelled, so OK is the only way out, and it always runs the quick
		// rotation with the captured action and preview flag.
		builder.setMessage(activity.getText(R.string.QUICK_ROTATE_WARNING))
               .setView(quickRotateWarningView)
               .setCancelable(false)
		       .setPositiveButton(activity.getText(R.string.OK), new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int id) {
		        	runQuickRotation(action, preview);
		        }
		       }).show();
	}
	
	private void runQuickRotation(VideoRotation rotateAction, boolean preview) {
		if (!preview) {
			progressCommand.setProgressMessage(activity.getString(R.string.ROTATE_PROGRESS_MSG));
		}
		else {
			progressCommand.setProgressMessage(activity.getString(R.string.ROTATE_PROGRESS_MSG));
		}
		// The preview flag goes only to the command generator; runAction always receives false
		// here.
		String command [] = rotationCommandFactory.generateQuickRotateCommand(videoInfo, rotateAction, preview);
		runAction(command, false); 
	}
	
	private void runAction(String[] command, boolean isPreviewAction) {
		// Overwrites the per-run settings on the shared action, including clearing a cancelled
		// flag left by an earlier run. videoInfo must be set, since its path and AV info are read
		// here.
		progressCommand.setFileType(13);
		progressCommand.setCommandArgv(command);
		progressCommand.setSourcePath(videoInfo.fullPath);
		progressCommand.setOutputPath(rotationCommandFactory.getOutputPath());
		progressCommand.setRunInBackground(false);
		progressCommand.setCancelled(false);
		progressCommand.setCallerTag("VideoRotationHandler.runAction");
		progressCommand.setThumbnailTime(150);
		videoInfo.logInfo("VideoRotationHandler.runAction");
		ActivityUtils.runFFmpegActionWithInfos(activity, progressCommand, 160, videoInfo.getAvInfo());
	}
	 
	public void showRotationAngleDialog(FragmentActivity activity) {
		AppLog.debug("VideoRotationHandler.showRotationAngleDialog");
		// Replaces the stored activity, so later dialogs, strings and preferences use this one.
		this.activity = activity;
		MaterialIconContextMenu rotateDialog;
		List<Bundle> items = new ArrayList<>();
		// Item ids 1, 2, 5, 3 and 4 under menu id 18 are what onItemSelected matches; the list
		// puts 180 degrees before the two flips.
		items.add(MaterialIconContextMenu.createItem(R.string.ROTATE_90_CW, R.drawable.ic_rotate_right_white_24dp, 1));
		items.add(MaterialIconContextMenu.createItem(R.string.ROTATE_90_CCW, R.drawable.ic_rotate_left_white_24dp, 2));
		items.add(MaterialIconContextMenu.createItem(R.string.ROTATE_180, R.drawable.ic_cached_white_24dp, 5));
		items.add(MaterialIconContextMenu.createItem(R.string.FLIP_HORIZONTAL, R.drawable.ic_flip_white_24dp, 3));
		items.add(MaterialIconContextMenu.createItem(R.string.FLIP_VERTICAL, R.drawable.ic_flip_vertical_white_24dp, 4));
		rotateDialog = MaterialIconContextMenu.newInstance(items, this.activity.getString(R.string.ROTATE), 18, null, false);
		rotateDialog.show(activity);
	}

	/// Interface implementation 
	
	/**
	 *  PreviewActionHandler interface
	 */
	@Override
	public void executePreviewAction(int actionId) {
		AppLog.debug("VideoRotationHandler.executePreviewAction");
    	// Decodes the VideoRotation ordinal sent with the preview, and trueRotationSelected from
    	// the last menu choice picks the path. Ids matching none of the five rotations are
    	// ignored.
    	if (actionId == VideoRotation.FLIP_VERTICAL.ordinal()) {
    		if (this.trueRotationSelected) {
    			performTrueRotationForPreview(VideoRotation.FLIP_VERTICAL);
    		}
    		else {
	    		performQuickRotationForPreview(VideoRotation.FLIP_VERTICAL);
    		}
    	}
    	else if (actionId == VideoRotation.FLIP_HORIZONTAL.ordinal()) {
    		if (this.trueRotationSelected) {
    			performTrueRotationForPreview(VideoRotation.FLIP_HORIZONTAL);
    		}
    		else {
	    		performQuickRotationForPreview(VideoRotation.FLIP_HORIZONTAL);
    		}
    	}
    	else if (actionId == VideoRotation.ROTATE_90CCW.ordinal()) {
    		if (this.trueRotationSelected) {
    			performTrueRotationForPreview(VideoRotation.ROTATE_90CCW);
    		}
    		else {
	    		performQuickRotationForPreview(VideoRotation.ROTATE_90CCW);
    		}
    	}
    	else if (actionId == VideoRotation.ROTATE_90CW.ordinal()) {
    		if (this.trueRotationSelected) {
    			performTrueRotationForPreview(VideoRotation.ROTATE_90CW);
    		}
    		else {
	    		performQuickRotationForPreview(VideoRotation.ROTATE_90CW);
    		}
    	}
    	else if (actionId == VideoRotation.ROTATE_180.ordinal()) {
    		if (this.trueRotationSelected) {
    			performTrueRotationForPreview(VideoRotation.ROTATE_180);
    		}
    		else {
    			performQuickRotationForPreview(VideoRotation.ROTATE_180);
    		}
    	}
		
	}
	
    /**
     * MenuItemListener interface
     */

	@Override
	public void onItemSelected(int menuId, int itemId, FileProcessAction action) {
		AppLog.debug("VideoRotationHandler.onIconContextMenuClick, dialog: "
				+ menuId + " menu: " + itemId);
		// Menu 21 answers the type question for the rotation stored by menu 18. Flips never reach
		// it, so only the three rotations are valid and anything else is logged.
		if (menuId == 21 && itemId == 6) {
			this.trueRotationSelected = true;
			if (selectedRotationAction == VideoRotation.ROTATE_90CW.ordinal()) {
				performTrueRotation(VideoRotation.ROTATE_90CW);
			} else if (selectedRotationAction == VideoRotation.ROTATE_90CCW
					.ordinal()) {
				performTrueRotation(VideoRotation.ROTATE_90CCW);
			} else if (selectedRotationAction == VideoRotation.ROTATE_180
					.ordinal()) {
				performTrueRotation(VideoRotation.ROTATE_180);
			} else {
				AppLog.warn("m_RotationTypeContextMenu.setOnClickListener, invalid true rotation action: "
						+ selectedRotationAction);
			}
		} else if (menuId == 21 && itemId == 7) {
			this.trueRotationSelected = false;
			if (selectedRotationAction == VideoRotation.ROTATE_90CW.ordinal()) {
				performQuickRotation(VideoRotation.ROTATE_90CW);
			} else if (selectedRotationAction == VideoRotation.ROTATE_90CCW
					.ordinal()) {
				performQuickRotation(VideoRotation.ROTATE_90CCW);
			} else if (selectedRotationAction == VideoRotation.ROTATE_180
					.ordinal()) {
				performQuickRotation(VideoRotation.ROTATE_180);
			} else {
				AppLog.warn("m_RotationTypeContextMenu.setOnClickListener, invalid quick rotation action: "
						+ selectedRotationAction);
			}
		} else if (menuId == 18 && itemId == 1) {
			// rotate 90 degrees CW
			if (activity != null) {
				// The ordinal is remembered because menu 21's callback carries only its own ids,
				// not the chosen angle.
				selectedRotationAction = VideoRotation.ROTATE_90CW.ordinal();
				createRotationTypeMenu().show(activity);
			} else {
				AppLog.error("VideoRotationHandler.onIconContextMenuClick, m_Activity is null!");
				// Without an activity the type menu cannot be shown, so true rotation is started
				// directly.
				performTrueRotation(VideoRotation.ROTATE_90CW);
			}
		} else if (menuId == 18 && itemId == 2) {
			// rotate 90 degrees CCW
			if (activity != null) {
				selectedRotationAction = VideoRotation.ROTATE_90CCW.ordinal();
				createRotationTypeMenu().show(activity);
			} else {
				AppLog.error("VideoRotationHandler.onIconContextMenuClick, m_Activity is null!");
				performTrueRotation(VideoRotation.ROTATE_90CCW);
			}
		} else if (menuId == 18 && itemId == 5) {
			// rotate 180 degrees
			if (activity != null) {
				selectedRotationAction = VideoRotation.ROTATE_180.ordinal();
				createRotationTypeMenu().show(activity);
			} else {
				AppLog.error("VideoRotationHandler.onIconContextMenuClick, m_Activity is null!");
				performTrueRotation(VideoRotation.ROTATE_180);
			}
		} else if (menuId == 18 && itemId == 3) {
			// flip horizontal
			this.trueRotationSelected = true;
			// Flips skip the type menu and always use true rotation; trueRotationSelected is set
			// so that a preview also takes that path.
			performTrueRotation(VideoRotation.FLIP_HORIZONTAL);
		} else if (menuId == 18 && itemId == 4) {
			// flip vertical
			this.trueRotationSelected = true;
			performTrueRotation(VideoRotation.FLIP_VERTICAL);
		} else {
			AppLog.warn("VideoRotationHandler.onIconContextMenuClick, unhandled dialog id: "
					+ menuId + " menu id: " + itemId);
		}
	}

	@Override
	public void onCancelled(int menuId) {
		// Cancel and dismiss only log; selectedRotationAction keeps its value until the next angle
		// choice.
		AppLog.debug("VideoRotationHandler.onIconContextMenuCancel");
	}

	@Override
	public void onDismissed(int menuId) {
		AppLog.debug("VideoRotationHandler.onIconContextMenuDissmiss");
	}
	
}
