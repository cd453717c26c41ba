/*
 * Shows a video preview inside a dialog that asks whether to delete the video at the given path,
 * and reports the outcome to the host activity through DialogCallback. The path comes from the
 * arguments or the saved state. Playback starts when the dialog appears, and touching the video
 * toggles play and pause. A playback error shows a failure message instead, and dismissing that
 * message reports completion and closes this dialog. Every callback casts the current activity to
 * DialogCallback, so the host must implement it.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alvovan.R;
import com.alvovan.player.SimpleMediaController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;

public class ConfirmationDialog extends SafeDialogFragment {
    /**
     * Kept in a field so onSaveInstanceState can store it under the same key that newInstance
     * uses.
     */
    private String videoPath = null;

	static public ConfirmationDialog newInstance(String path) {
		AppLog.info("ConfirmationDialog.newInstance");
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle params = new Bundle();
		params.putString("m_VideoPath", path);
		dialog.setArguments(params);
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString("m_VideoPath", videoPath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = null;
		if (savedInstanceState == null) {
			args = getArguments();
		} else {
			args = savedInstanceState;
		}
		// Read from the saved state when present, otherwise from the arguments; both use the key
		// m_VideoPath.
		videoPath = args.getString("m_VideoPath");
		final View confirmationView
			= getSafeActivity().getLayoutInflater().inflate(R.layout.videoview_in_dialog, null);
		final ZeoVideoView videoView = (ZeoVideoView) confirmationView.findViewById(R.id.video_view_in_dialog);
		// Draws the video surface above the dialog window so the preview is not hidden behind it.
		videoView.setZOrderOnTop(true);
		final SimpleMediaController mediaController = (SimpleMediaController) confirmationView.findViewById(R.id.media_controller_in_dialog);
        videoView.setMediaController(mediaController);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// The controller is bound to the video view on the first touch rather than when
            	// the dialog is built.
            	if (mediaController.getMediaPlayer() == null) {
            		mediaController.setMediaPlayer(videoView);
            	}
                // toggle playback on touch, muting while paused
                if (videoView.isPlaying()) {
                	// Pausing also mutes and starting restores full volume. Both happen only once
                	// the view reports a playback state, so a touch before the video is prepared
                	// leaves the volume unchanged.
                	videoView.pause();
                	if (videoView.isInPlaybackState()) {
                		videoView.setVolume(0.0f, 0.0f);
                	}
                }
                else {
                	videoView.start();
                	if (videoView.isInPlaybackState()) {
                		videoView.setVolume(1.0f, 1.0f);
                	}
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // receives it.
                return (false);
            }
		});
		videoView.setOnErrorListener (new MediaPlayer.OnErrorListener() {
			 @Override
			 public boolean onError(MediaPlayer mp, int what, int extra) {
				 AppLog.error ("ConfirmationDialog.VideoView.onError: " + what + ", " + extra);
		         // The activity may be gone by the time the error arrives. In that case no message
		         // is shown and this dialog stays open.
		         final Activity activity = getSafeActivity();
		         if (activity != null) {
					 UiUtils.showMessageDialog(activity, activity.getString(R.string.OVERWRITE_FAILURE))
					 	.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							 AppLog.info ("ConfirmationDialog.VideoView.onError.onDismiss");
						     DialogCallback callback = (DialogCallback) getSafeActivity();
						     if (callback != null) {
						    	 callback.onCompleted();
						     }
						     ConfirmationDialog.this.dismiss();
						}
					 });
		         }
		         // Returning true marks the error as handled, so the MediaPlayer does not also
		         // call its completion listener.
		         return (true);
			}
		 });		
		Dialog dialog = new AlertDialog.Builder(getSafeActivity())
			.setIcon(R.drawable.ic_delete)
			.setView(confirmationView)
			.setTitle(getSafeActivity().getText(R.string.DELETE_ORIGINAL_VIDEO) + " ?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DialogCallback callback = (DialogCallback) getSafeActivity();
						if (callback != null) {
							callback.onCancelled();
						}
					}
				}
			)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DialogCallback callback = (DialogCallback) getSafeActivity();
			            if (callback != null) {
			            	callback.onCompleted();
			            }
					}
				}
			)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// A back press or a touch outside the dialog reports onDismissed, separately
					// from the two buttons.
					public void onCancel(DialogInterface dialog) {
						DialogCallback callback = (DialogCallback) getSafeActivity();
	    		           if (callback != null) {
	    		        	   callback.onDismissed();
	    		        	}
					} 
				}
			)
			.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The URI is resolved only when the dialog appears. A null result is logged and
                // the preview stays empty.
                final Uri videoUri = FileUtils.getFileUri(getSafeActivity(), videoPath);
                if (videoUri != null) {
                	videoView.setVideoURI(videoUri);
                	videoView.requestFocus();
                	videoView.start();
                } else {
                    AppLog.error("ConfirmationDialog.onShow, URI is NULL, videoPath: " + videoPath);
                }
			}
		});
		
		// remove the dim behind the dialog
		WindowManager.LayoutParams lparams = dialog.getWindow().getAttributes();
		// A dim amount of zero leaves the screen behind the dialog fully visible.
		lparams.dimAmount = 0.00f;
		dialog.getWindow().setAttributes(lparams);

		return dialog;
	}

    /**
     * Follows the same sequence as the other dialogs: remove any instance tagged
     * ConfirmationDialog, pop the whole back stack, then show this one. Errors in the first two
     * steps are logged and ignored.
     */
    public void showDialog(FragmentActivity activity) {
    	AppLog.debug("ConfirmationDialog.showDialog");
		try {
	        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);
	        ft.commitAllowingStateLoss();
		} catch (Throwable t) {
			CrashlyticsWrapper.logException(t);
		}
		try {
			activity.getSupportFragmentManager().popBackStackImmediate (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Throwable t) {
			CrashlyticsWrapper.logException(t);
		}
        this.show(activity.getSupportFragmentManager(), "ConfirmationDialog");
    }   
}
