/*
 * Lets the user pick a start and end time within an audio clip on a two-thumb range bar while
 * previewing playback. newInstance and onSaveInstanceState store the path, times and duration
 * under shared keys, which onCreateDialog reads back before building the bar and the play/pause
 * button. onStart then creates a TimelineController bound to that bar, with this fragment as its
 * player-state listener, and onStop stops and finalizes it, so each start gets a new controller.
 * Thumb moves update the selected times and the controller, and apply reports the pair to the host
 * ProgressListener obtained in onAttach.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.alvovan.R;
import com.alvovan.player.PlayerState;
import com.alvovan.player.PlayerStateListener;
import com.alvovan.player.RangeSeekBar;
import com.alvovan.player.timeline.TimelineController;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.MediaInfo;

/**
 * TimelineSelectionDialogFragment.java
 *
 * DialogFragment which shows two thumb pickers, one for start time and
 * one for the end time of a selected audio clip.
 */
public class TimelineSelectionDialogFragment extends SafeDialogFragment
    implements PlayerStateListener {

  /**
   * Host callback, set in onAttach and cleared in onDetach; it is null when the host does not
   * implement ProgressListener.
   */
  private ProgressListener listener = null;
  /**
   * Created in onCreateDialog and handed to the controller in onStart, so onCreateDialog must run
   * first.
   */
  RangeSeekBar<Integer> rangeSeekBar;
  private TimelineController timelineController = null;
  private String audioPath = null; // contains MediaInfo.fullPath
  private int audioStartTime = 0; // the selected start and
  private int audioEndTime = 0; // end time of the audio clip
  private int audioDuration = 0; // the actual duration of the audio clip
  /**
   * The last thumb the user moved; it is used when a change event arrives without a thumb.
   */
  private RangeSeekBar.Thumb selectedThumb = RangeSeekBar.Thumb.MIN;
  private ImageButton startPauseButton = null;

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onAttach(Context activity) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("AudioMixVolumeLevelsDialog.onAttach");
    }
    // Verify that the host activity implements the callback interface
    try {
      // A host that is not a ProgressListener causes a ClassCastException, which is logged and
      // reported. listener then stays null, so apply does nothing.
      if (activity instanceof Activity) {
        listener = (ProgressListener) activity;
      }
    } catch (Throwable e) {
      AppLog.error("TimelineSelectionDialogFragment.onAttach, e: " + e.toString() + " activity: " + activity.toString());
      CrashlyticsWrapper.logException(e);
    }
    super.onAttach(activity);
  }


  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override
  public void onStart() {
    AppLog.info("TimelineSelectionDialogFragment.onStart");
    // The controller is sized from the screen width and receives the current times and path before
    // prepare; seekTo(0) then sets the initial playback position.
    timelineController = new TimelineController(getSafeActivity().getWindowManager().getDefaultDisplay().getWidth());
    timelineController.setRangeSeekBar(rangeSeekBar);
    timelineController.setPlayerStateListener(this);
    timelineController.setStartTime(audioStartTime);
    timelineController.setEndTime(audioEndTime);
    timelineController.setAudioPath(audioPath);
    timelineController.prepare();
    timelineController.seekTo(0);
    super.onStart();
  }

  @Override
  public void onStop() {
    AppLog.info("TimelineSelectionDialogFragment.onStop");
    // Stops and releases the controller; onStart builds a fresh one, so this instance is not
    // reused after the stop.
    timelineController.stop();
    timelineController.finalize();
    super.onStop();
  }

  @Override
  public void onDestroy() {
    AppLog.info("TimelineSelectionDialogFragment.onDestroy");
    super.onDestroy();
  }

  @Override
  public void onPause() {
    AppLog.info("TimelineSelectionDialogFragment.onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    AppLog.info("TimelineSelectionDialogFragment.onResume");
    super.onResume();
  }

  /**
   * Without audio info the path and duration are left out, so onCreateDialog reads a null path and
   * a duration of 0, which gives a range bar from 0 to 0.
   */
  public static TimelineSelectionDialogFragment newInstance(MediaInfo pAudioInfo,
      int pStartTime, int pEndTime) {
    TimelineSelectionDialogFragment r = new TimelineSelectionDialogFragment();
    final Bundle args = new Bundle();
    args.putInt("m_AudioStartTime", pStartTime);
    args.putInt("m_AudioEndTime", pEndTime);
    if (pAudioInfo != null) {
      args.putString("m_AudioPath", pAudioInfo.m_FullPath);
      args.putInt("m_AudioDuration", pAudioInfo.getDuration());
    }
    r.setArguments(args);
    return r;
  }

  /**
   * Removes an earlier instance by tag, pops the whole back stack, then shows; failures in the
   * first two steps are only reported, and the show still runs.
   */
  public void showDialog(AppCompatActivity activity) {
    AppLog.debug("TimelineSelectionDialogFragment.showDialog");
    try {
      final FragmentTransaction fragmentTransaction = activity
          .getSupportFragmentManager().beginTransaction();
      final Fragment prev = activity
          .getSupportFragmentManager()
          .findFragmentByTag("TimelineSelectionDialogFragment");
      if (prev != null) {
        fragmentTransaction.remove(prev);
      }
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commitAllowingStateLoss();
    } catch (Throwable th) {
      CrashlyticsWrapper.logException(th);
    }
    try {
      activity.getSupportFragmentManager().popBackStackImmediate(null,
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (Throwable th) {
      CrashlyticsWrapper.logException(th);
    }
    show(activity.getSupportFragmentManager(), "TimelineSelectionDialogFragment");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      // Saves the currently selected times, not the ones passed in, so a re-created dialog keeps
      // the user's choice.
      outState.putString("m_AudioPath", audioPath);
      outState.putInt("m_AudioStartTime", audioStartTime);
      outState.putInt("m_AudioEndTime", audioEndTime);
      outState.putInt("m_AudioDuration", audioDuration);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state takes precedence over the arguments, so the user's edits survive re-creation.
    if (savedInstanceState != null) {
      audioStartTime = savedInstanceState.getInt("m_AudioStartTime");
      audioEndTime = savedInstanceState.getInt("m_AudioEndTime");
      audioDuration = savedInstanceState.getInt("m_AudioDuration");
      audioPath = savedInstanceState.getString("m_AudioPath");
    } else {
      audioStartTime = getArguments().getInt("m_AudioStartTime");
      audioEndTime = getArguments().getInt("m_AudioEndTime");
      audioDuration = getArguments().getInt("m_AudioDuration");
      audioPath = getArguments().getString("m_AudioPath");
    }

    final LayoutInflater layoutInflater = getSafeActivity().getLayoutInflater();
    final ViewGroup rootView = (ViewGroup)layoutInflater.inflate(R.layout.timeline_selection_dialog,
        null, false);

    startPauseButton = (ImageButton) rootView
        .findViewById(R.id.timeline_dlg_start_pause_button);
    startPauseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Toggles playback; the button icon is updated through onStateChanged rather than here.
        if (timelineController.isPlaying()) {
          timelineController.pause();
        } else {
          timelineController.play();
        }
      }
    });
    rangeSeekBar = (RangeSeekBar) rootView
        .findViewById(R.id.timeline_dlg_rangeseekar);
    // The bar spans the whole clip, in the same units as the start and end times, with the thumbs
    // placed at the incoming selection.
    rangeSeekBar.setRangeValues(Integer.valueOf(0), Integer.valueOf(audioDuration));
    rangeSeekBar.setSelectedMinValue(audioStartTime);
    rangeSeekBar.setSelectedMaxValue(audioEndTime);
    rangeSeekBar.setMediaFileDuration(audioDuration);
    // With notify-while-dragging on, the listener gets a stream of events while dragging and a
    // final one with isDragging false.
    rangeSeekBar.setNotifyWhileDragging(true);
    rangeSeekBar
        .setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

          @Override
          public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar,
              Integer minValue, Integer maxValue, boolean isDragging,
              RangeSeekBar.Thumb thumb) {
            // A null thumb is routed to whichever thumb was moved last, so the matching time keeps
            // updating.
            if (thumb == null) {
              AppLog.verbose("updateRange THUMB is null , isDragging: " + isDragging
              + " minValue: " + minValue + " maxValue: " + maxValue + " audioStart: "
                  + audioStartTime + " audioEnd: " + audioEndTime);
              if (RangeSeekBar.Thumb.MIN.equals(selectedThumb)) {
                updateRangeMinValue(minValue, isDragging);
              } else {
                updateRangeMaxValue(maxValue, isDragging);
              }
            } else if (RangeSeekBar.Thumb.MIN.equals(thumb)) {
              selectedThumb = RangeSeekBar.Thumb.MIN;
              updateRangeMinValue(minValue, isDragging);
            } else if (RangeSeekBar.Thumb.MAX.equals(thumb)) {
              selectedThumb = RangeSeekBar.Thumb.MAX;
              updateRangeMaxValue(maxValue, isDragging);
            } else {
              if (AppConfig.DEBUG_LOGGING) {
                AppLog.verbose("updateRange ELSE case, isDragging: " + isDragging
                  + " minValue: " + minValue + " maxValue: " + maxValue + " audioStart: "
                  + audioStartTime + " audioEnd: " + audioEndTime);
              }
            }
          }
        });

    AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity())
        .setTitle(R.string.TIME_INTERVAL_SELECTION)
        .setView(rootView)
        .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            if (listener != null) {
              // Equal start and end times are rejected with a message instead of being reported;
              // AlertDialog buttons dismiss by default, so the dialog closes in both cases.
              if (audioStartTime != audioEndTime) {
                listener.onProgress(audioStartTime, audioEndTime);
                AppLog.info("TimelineSelectionDialogFragment, APPLY"
                    + " start: " + UiUtils.formatTime(audioStartTime, true)
                    + " End: " + UiUtils.formatTime(audioEndTime,true));
              } else {
                UiUtils.showMessage(getSafeActivity(), "Start and end times cannot be the same!");
                AppLog.error("TimelineSelectionDialogFragment," + " APPLY : Start and end times cannot be the same!");
              }
            }
          }
        }).setNegativeButton(R.string.CANCEL,new DialogInterface.OnClickListener() {
          // The empty handler still lets the button close the dialog through AlertDialog's default
          // dismissal.
          @Override
          public void onClick(DialogInterface dialog, int id) {
          }
        });
    return builder.create();
  }

  @Override
  public void onStateChanged(PlayerState state) {
    // Shows the pause icon while playing and the play icon in every other state.
    if (state.equals(PlayerState.PLAYER_STATE_PLAYING)) {
      startPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
    } else {
      startPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    }
  }

  public void updateRangeMinValue(int minValue, boolean isDragging) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.verbose("updateRangeMinValue, startTime: " + minValue + " isDragging: " + isDragging
          + " minValue: " + minValue + " audioStart: " + audioStartTime + " audioEnd: " + audioEndTime);
    }
    // The start field follows every move, and playback pauses on each move. The controller gets
    // the new start, and seeks to 0, only once the thumb is released.
    audioStartTime = minValue;
    if (timelineController.isPlaying()) {
      timelineController.pause();
    }
    if (!isDragging) {
      timelineController.setStartTime(audioStartTime);
      timelineController.seekTo(0);
    }
  }

  public void updateRangeMaxValue(int maxValue, boolean isDragging) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.verbose("updateRangeMaxValue, endTime: " + maxValue + " isDragging: " + isDragging
      + " maxValue: " + maxValue + " audioStart: " + audioStartTime + " audioEnd: " + audioEndTime);
    }
    // On release the new end goes to the controller, and playback is positioned 2000 before the
    // end to preview the final part. For example, start 10000 and end 30000 seeks to 28000. If
    // that point lands before the start, as with end 11000, the seek goes to 0 instead.
    audioEndTime = maxValue;
    if (timelineController.isPlaying()) {
      timelineController.pause();
    }
    if (!isDragging) {
      timelineController.setEndTime(audioEndTime);
      int startPlaybackTime = audioEndTime - 2000;
      if (startPlaybackTime < audioStartTime) {
        startPlaybackTime = 0;
      }
      timelineController.seekTo(startPlaybackTime);
    }
  }
}
