/*
 * The chosen range lives in startTime and endTime, in milliseconds, which the range bar callbacks
 * set from its normalized positions (0 to 1) times the video duration. onCreateDialog restores the
 * video and range from the arguments or saved state and wires the views; onStart builds a
 * PlaybackController over those views and seeks to the range start; onStop stops and releases it.
 * The touch and range callbacks all go through that controller, so they rely on it existing from
 * onStart until onStop, and onStart relies on onCreateDialog having found the views first.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.R;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarChangeListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.TouchListener;
import com.alvovan.videokit.VideoInfo;

/**
 * Shows a video above a range bar for picking the part of it an effect applies to. The range is
 * played while it is chosen; a tap on the video plays or pauses. Apply reports the start and end
 * time in milliseconds to the hosting activity's ProgressListener.
 */
public class VideoTimelineSelectionDialogFragment extends SafeDialogFragment {

    /**
     * Set only while attached to a host that implements ProgressListener; Apply checks it for
     * null.
     */
    private ProgressListener listener = null;
    /**
     * Rebuilt in onCreateDialog; while it is null onSaveInstanceState writes no selection.
     */
    private VideoInfo video = null;
    /**
     * Start and end of the range in milliseconds, set by the min and max callbacks and reported by
     * Apply.
     */
    private int startTime = 0;
    private int endTime = 0;
    /**
     * Milliseconds from the video; a duration of 0 leaves the bar's positions unset, since they
     * are divided by it.
     */
    private int duration = 0;

    private ZeoVideoView videoView = null;
    private RangeSeekBarWithButtons rangeSeekBarWithButtons = null;
    private RangeSeekBar rangeSeekBar = null;
    /**
     * Created anew in each onStart and stopped in onStop; every callback below calls it.
     */
    private PlaybackController playbackController = null;

    /**
     * The arguments use the same keys onSaveInstanceState writes, so onCreateDialog reads either
     * bundle alike.
     */
    public static VideoTimelineSelectionDialogFragment newInstance(VideoInfo video, int startTime, int endTime) {
        final VideoTimelineSelectionDialogFragment dialog = new VideoTimelineSelectionDialogFragment();
        final Bundle args = new Bundle();
        final Bundle videoBundle = new Bundle();
        video.saveToBundle(videoBundle);
        args.putBundle("m_Video", videoBundle);
        args.putInt("m_StartTime", startTime);
        args.putInt("m_EndTime", endTime);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(AppCompatActivity activity) {
        AppLog.debug("VideoTimelineSelectionDialogFragment.showDialog");
        // An earlier instance under this tag is removed and the back stack cleared before show; a
        // failure in either step is logged and the dialog is still shown.
        try {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager()
                    .findFragmentByTag("VideoTimelineSelectionDialogFragment");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        try {
            // Pops every back stack entry, the transaction just committed included.
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        show(activity.getSupportFragmentManager(), "VideoTimelineSelectionDialogFragment");
    }

    /**
     * The listener is the host when it implements ProgressListener; otherwise Apply reports
     * nothing.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof ProgressListener) {
            listener = (ProgressListener) context;
        } else {
            AppLog.error("VideoTimelineSelectionDialogFragment.onAttach, the activity is no ProgressListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * The current selection is saved, so a recreated dialog keeps the user's range.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (video != null) {
            final Bundle videoBundle = new Bundle();
            video.saveToBundle(videoBundle);
            outState.putBundle("m_Video", videoBundle);
            outState.putInt("m_StartTime", startTime);
            outState.putInt("m_EndTime", endTime);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved state, present only after recreation, wins over the arguments so the user's last
        // range returns.
        final Bundle state = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        video = new VideoInfo();
        video.restoreFromBundle(state.getBundle("m_Video"));
        startTime = state.getInt("m_StartTime");
        endTime = state.getInt("m_EndTime");
        duration = video.getDuration();

        final View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_timeline_selection_dialog, null);
        videoView = (ZeoVideoView) layout.findViewById(R.id.vtl_dlg_video_view);
        // the video surface has to lie above the dialog window to be seen
        videoView.setZOrderOnTop(true);
        videoView.setTouchListener(new TouchListener() {
            @Override
            public void onTouchEventOccurred(MotionEvent motionEvent) {
                // A tap on the video toggles playback of the range.
                if (playbackController.isPlaying()) {
                    playbackController.pause();
                } else {
                    playbackController.play();
                }
            }
        });

        rangeSeekBarWithButtons = (RangeSeekBarWithButtons) layout.findViewById(R.id.vtl_dlg_rangeseekbar_with_buttons);
        rangeSeekBar = rangeSeekBarWithButtons.getRangeSeekBar();
        rangeSeekBar.setMediaFileDuration(duration);
        if (duration > 0) {
            // For example 10000 to 30000 ms of a 60000 ms video puts the thumbs at about 0.167 and
            // 0.5.
            rangeSeekBar.setNormalizedMaxPos(endTime / (float) duration);
            rangeSeekBar.setNormalizedMinPos(startTime / (float) duration);
        }
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarChangeListener() {
            @Override
            public void onCurrentValueChanged(double value) {
                // Dragging the current-position thumb seeks to the same fraction, e.g. 0.25 of
                // 60000 ms is 15000 ms.
                playbackController.seekTo((int) (duration * value));
            }

            @Override
            public void onCurrentThumbPressed(double value) {
                // Playback is paused while the thumb is held so it does not move away under the
                // finger.
                if (playbackController.isPlaying()) {
                    playbackController.pause();
                }
            }

            @Override
            public void onMinValueChanged(double value) {
                // The value is truncated to whole milliseconds, e.g. 0.1 of 45000 ms gives 4500;
                // the controller gets the new start and jumps there to show it.
                startTime = (int) (duration * value);
                playbackController.setStartTime(startTime);
                playbackController.seekTo(startTime);
            }

            @Override
            public void onMaxValueChanged(double value) {
                endTime = (int) (duration * value);
                // For example a range of 5000 to 20000 ms seeks to 18000, and 5000 to 6000 seeks
                // to 5000.
                playbackController.setEndTime(endTime);
                // The last two seconds of the range are shown, or all of it when it is shorter.
                playbackController.seekTo(Math.max(startTime, endTime - 2000));
            }

            @Override
            public void onPointerDown(double value) {
                // Touching the bar anywhere pauses playback, as a held thumb does.
                if (playbackController.isPlaying()) {
                    playbackController.pause();
                }
            }

            @Override
            public void onPointerUp(double value) {
            }

            @Override
            public void onRangeUpdated() {
            }
        });

        return new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.TIME_INTERVAL_SELECTION)
                .setView(layout)
                .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // Equal times, such as 0 and 0 when the bar never moved on a
                            // zero-length video, show a message and report nothing, yet the dialog
                            // still closes as any AlertDialog button does.
                            if (startTime != endTime) {
                                listener.onProgress(startTime, endTime);
                            } else {
                                UiUtils.showMessage(getSafeActivity(), "Start and end times cannot be the same!");
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    /**
     * A new controller plays the video each time the dialog starts; onStop ends it.
     */
    @Override
    public void onStart() {
        // The controller gets the display width along with the view; bar, buttons and controller
        // are then linked both ways.
        playbackController = new PlaybackController(videoView,
                getSafeActivity().getWindowManager().getDefaultDisplay().getWidth());
        playbackController.setRangeSeekBar(rangeSeekBar);
        playbackController.setRangeSeekBarWithButtons(rangeSeekBarWithButtons);
        rangeSeekBarWithButtons.setMediaController(playbackController);
        playbackController.setStartTime(startTime);
        playbackController.setEndTime(endTime);
        // The range is set before the path and prepare, and the seek to its start comes after
        // prepare.
        playbackController.setVideoPath(video.fullPath);
        playbackController.prepare();
        playbackController.seekTo(startTime);
        super.onStart();
    }

    @Override
    public void onStop() {
        // The controller is stopped and finalized and the view released, so the next onStart must
        // build a new controller.
        playbackController.stop();
        playbackController.finalize();
        videoView.release();
        super.onStop();
    }
}
