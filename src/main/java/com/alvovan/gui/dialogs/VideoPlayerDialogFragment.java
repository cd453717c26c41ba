/*
 * Plays one video file inside an alert dialog. newInstance puts the path and title into the
 * arguments, onSaveInstanceState writes them back under the same keys, and onCreateDialog reads
 * them from whichever bundle exists. The video view gets its URI and starts only when the dialog's
 * show listener runs. Taps toggle pause and play, and playback errors are only logged. showDialog
 * clears earlier fragments before showing this one under a fixed tag.
 */
package com.alvovan.gui.dialogs;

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

public class VideoPlayerDialogFragment
        extends SafeDialogFragment {

    /**
     * Filled in onCreateDialog and read later by the show listener to build the URI.
     */
    private String videoPath = null;
    private String title = null;

    public static VideoPlayerDialogFragment newInstance(String videoPath, String title) {
        VideoPlayerDialogFragment dialog = new VideoPlayerDialogFragment();
        Bundle args = new Bundle();
        args.putString("m_VideoPath", videoPath);
        args.putString("m_Title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the path and title across recreation; onCreateDialog prefers this bundle over the
        // arguments.
        if (null != outState) {
            outState.putString("m_VideoPath", videoPath);
            outState.putString("m_Title", title);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without saved state, the values come from the newInstance arguments.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        videoPath = savedInstanceState.getString("m_VideoPath");
        title = savedInstanceState.getString("m_Title");

        View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.videoview_in_dialog, null);
        final ZeoVideoView videoView = (ZeoVideoView) layout.findViewById(R.id.video_view_in_dialog);
        videoView.setZOrderOnTop(true);
        final SimpleMediaController mediaController = (SimpleMediaController) layout.findViewById(R.id.media_controller_in_dialog);
        videoView.setMediaController(mediaController);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The controller is linked to the view on the first tap only, while it has no
                // player yet.
                if (mediaController.getMediaPlayer() == null) {
                    mediaController.setMediaPlayer(videoView);
                }
                // A tap toggles playback. Audio is muted on pause and restored on resume, but only
                // while the view's player is prepared.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (videoView.isInPlaybackState()) {
                        videoView.setVolume(0.0f, 0.0f);
                    }
                } else {
                    videoView.start();
                    if (videoView.isInPlaybackState()) {
                        videoView.setVolume(1.0f, 1.0f);
                    }
                }
                // Returning false leaves the touch unconsumed, so other handlers still see it.
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Logs the two error codes only; returning true reports the error as handled.
                AppLog.error("VideoPlayerDialogFragment.VideoView.onError: " + what + ", " + extra);
                return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity())
                .setView(layout)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The handler is empty because the button only needs to close the dialog,
                    // which AlertDialog does after any button click.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The URI is resolved here rather than in onCreateDialog, so loading starts once
                // the dialog is on screen. If no URI comes back, nothing plays and the dialog
                // stays open and empty.
                Uri videoUri = FileUtils.getFileUri(getSafeActivity(), videoPath);
                if (null != videoUri) {
                    videoView.setVideoURI(videoUri);
                    videoView.requestFocus();
                    videoView.start();
                } else {
                    AppLog.error("VideoPlayerDialogFragment.onShow, URI is NULL, videoPath: " + videoPath);
                }
            }
        });

        // no dimming behind the dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Shows this dialog.
     *
     * @param activity - the activity to which the dialog will attach
     */
    public void showDialog(final FragmentActivity activity) {

        AppLog.debug("VideoPlayerDialogFragment.showDialog");

        // Removes a previous fragment with this tag, pops the whole back stack inclusively, then
        // shows. Errors in the first two steps are logged and do not stop show.
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoPlayerDialogFragment");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (final Throwable t) {
            CrashlyticsWrapper.logException(t);
        }

        try {
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (final Throwable t) {
            CrashlyticsWrapper.logException(t);
        }

        show(activity.getSupportFragmentManager(), "VideoPlayerDialogFragment");
    }
}
