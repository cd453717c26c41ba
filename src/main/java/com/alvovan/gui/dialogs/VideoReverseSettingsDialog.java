/*
 * A dialog fragment where the user picks output resolution, quality and speed for reversing a
 * video. newInstance puts the starting values in the arguments. onCreateDialog reads them back, or
 * reads saved state after recreation, fills two spinners and a seek bar, and on Apply reports the
 * choices to the host activity. The host must implement OnSettingsSelectedListener, which is
 * captured in onAttach and cleared in onDetach. showDialog clears any earlier instance and the
 * back stack before showing.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.ffmpeg.VideoQualityMapper;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.resolution.ResolutionPreset;
import com.alvovan.util.resolution.ResolutionPresets;
import com.alvovan.videokit.AppConfig;

public class VideoReverseSettingsDialog extends SafeDialogFragment {

  /**
   * The keys match those used in onSaveInstanceState, so onCreateDialog reads both sources the
   * same way.
   */
  public static VideoReverseSettingsDialog newInstance(
      int aDefaultVideoSize,
      int aVideoSize,
      int aVideoQuality,
      int aVideoSpeed) {
    AppLog.info("VideoReverseSettingsDialog.newInstance");
    VideoReverseSettingsDialog dialog = new VideoReverseSettingsDialog();
    Bundle arguments = new Bundle();
    arguments.putInt("m_VideoSize", aVideoSize);
    arguments.putInt("m_VideoQuality", aVideoQuality);
    arguments.putInt("m_VideoSpeed", aVideoSpeed);
    arguments.putInt("m_DefaultVideoSize", aDefaultVideoSize);
    dialog.setArguments(arguments);
    return dialog;
  }

  public interface OnSettingsSelectedListener {
    /**
     * Receives the chosen preset's height, the quality value and the speed, which is a multiple of
     * 5 of at least 5.
     */
    void onSettingsSelected(int aVideoSize, int aVideoQuality, int aVideoSpeed);
  }

  /**
   * Removes a fragment already shown under the same tag, empties the back stack, then shows.
   * Exceptions in the first two steps are only logged, so show still runs.
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("VideoReverseSettingsDialog.showDialog");
    try {
      FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
      Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("VideoReverseSettingsDialog");
      if (fragment != null) {
        fragmentTransaction.remove(fragment);
      }
      fragmentTransaction.addToBackStack(null);
      // Allowing state loss lets this commit run even after the activity has saved its state; in
      // that case the removal may not be restored.
      fragmentTransaction.commitAllowingStateLoss();
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }

    try {
      // A null name with the inclusive flag pops every entry synchronously, including the one just
      // added.
      activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }
    show(activity.getSupportFragmentManager(), "VideoReverseSettingsDialog");
  }

  /**
   * Set in onAttach; stays null if the host does not implement the interface.
   */
  private OnSettingsSelectedListener listener = null;
  private Spinner resolutionSpinner = null;
  private Spinner qualitySpinner = null;
  private SeekBar speedSeekBar = null;

  /**
   * These defaults are replaced in onCreateDialog by saved state or arguments.
   */
  private int videoSize = 720;
  private int videoQuality = 2;
  private int videoSpeed = 25;

  private int defaultVideoSize = 720;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the current values, including a quality chosen in the spinner, so recreation keeps it.
    outState.putInt("m_VideoSize", videoSize);
    outState.putInt("m_VideoQuality", videoQuality);
    outState.putInt("m_VideoSpeed", videoSpeed);
    outState.putInt("m_DefaultVideoSize", defaultVideoSize);
    super.onSaveInstanceState(outState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppLog.info("VideoReverseSettingsDialog.onCreateDialog");
    // Saved state takes priority over arguments; a missing key reads as 0.
    if (savedInstanceState != null) {
      videoSize = savedInstanceState.getInt("m_VideoSize");
      videoQuality = savedInstanceState.getInt("m_VideoQuality");
      videoSpeed = savedInstanceState.getInt("m_VideoSpeed");
      defaultVideoSize = savedInstanceState.getInt("m_DefaultVideoSize");
    } else {
      videoSize = getArguments().getInt("m_VideoSize");
      videoQuality = getArguments().getInt("m_VideoQuality");
      videoSpeed = getArguments().getInt("m_VideoSpeed");
      defaultVideoSize = getArguments().getInt("m_DefaultVideoSize");
    }
    // Limits the shared preset list to the default size before its names are read for the spinner.
    ResolutionPresets.getInstance().setMaxHeight(defaultVideoSize);

    LayoutInflater li = getSafeActivity().getLayoutInflater();
    View dialogView = li.inflate(R.layout.video_reverse_settings_dialog, null, false);

    resolutionSpinner = (Spinner) dialogView.findViewById(R.id.transcode_video_resolution);
    String[] items = ResolutionPresets.getInstance().getResolutionNames();
    ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<>(getSafeActivity(), android.R.layout.simple_spinner_item, items);
    resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    resolutionSpinner.setAdapter(resolutionAdapter);
    // If no preset matches videoSize, the last entry is selected.
    ResolutionPreset selectedPreset = ResolutionPresets.getInstance().getPresetForSize(videoSize);
    if (selectedPreset != null) {
      resolutionSpinner.setSelection(selectedPreset.getIndex());
    } else {
      resolutionSpinner.setSelection(resolutionAdapter.getCount() - 1);
    }

    qualitySpinner = (Spinner) dialogView.findViewById(R.id.transcode_video_output_quality);
    String[] qualityItems = getSafeActivity()
        .getResources()
        .getStringArray(R.array.TranscodeVideoOutputQualityList);
    ArrayAdapter<String> qualityAdapter = new ArrayAdapter<>(getSafeActivity(), android.R.layout.simple_spinner_item, qualityItems);
    qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    qualitySpinner.setAdapter(qualityAdapter);
    // The stored quality is a value, but the spinner works by index; VideoQualityMapper converts
    // in both directions.
    qualitySpinner.setSelection(VideoQualityMapper.toIndex(videoQuality));
    qualitySpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> aAdapterView, View aView, int aIndex, long id) {
            videoQuality = VideoQualityMapper.toQuality(aIndex);
          }

          @Override
          public void onNothingSelected(AdapterView<?> aAdapterView) {
          }
        }
    );

    speedSeekBar = (SeekBar) dialogView.findViewById(R.id.video_reverse_speed_seekbar);
    // The seek bar is offset by 5: speed 25 shows as progress 20.
    speedSeekBar.setProgress(videoSpeed - 5);

    return new AlertDialog.Builder(getSafeActivity())
        .setTitle(R.string.OPTIONS)
        .setView(dialogView)
        .setPositiveButton(R.string.APPLY,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                  // Resolution is read from the spinner at click time, while quality is tracked by
                  // the spinner's own listener.
                  int selectedPresetIndex = resolutionSpinner.getSelectedItemPosition();
                  ResolutionPreset preset =
                      ResolutionPresets.getInstance().getPreset(selectedPresetIndex);
                  // as the value can be from 0 to N*5, cheat to get always N*5+5
                  videoSpeed = (speedSeekBar.getProgress() - speedSeekBar.getProgress() % 5) + 5;
                  listener.onSettingsSelected(preset.getHeight(), videoQuality, videoSpeed);
                }
                // Dismisses even when no listener is set, so Apply without a host listener just
                // closes the dialog.
                VideoReverseSettingsDialog.super.dismissAllowingStateLoss();
              }
            })
        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            VideoReverseSettingsDialog.super.dismissAllowingStateLoss();
          }
        })
        .create();
  }

  /**
   * The Activity overload serves older platforms; both overloads perform the same cast. If the
   * host does not implement the interface, the ClassCastException is logged and the listener is
   * left unchanged.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("VideoReverseSettingsDialog.onAttach");
    }
    try {
      listener = (OnSettingsSelectedListener) activity;
    } catch (Throwable t) {
      AppLog.error("VideoReverseSettingsDialog.onAttach, exception: " + t.toString());
      CrashlyticsWrapper.logException(t);
    }
    super.onAttach(activity);
  }

  @Override
  public void onAttach(Context context) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("VideoReverseSettingsDialog.onAttach");
    }
    try {
      // Only an Activity context is cast; other contexts leave the listener as it was.
      if (context instanceof Activity) {
        listener = (OnSettingsSelectedListener) context;
      }
    } catch (Throwable t) {
      AppLog.error("VideoReverseSettingsDialog.onAttach, exception: " + t.toString());
      CrashlyticsWrapper.logException(t);
    }
    super.onAttach(context);
  }

  @Override
  public void onDetach(){
    // Cleared so the fragment holds no reference to its old host after detaching.
    listener = null;
    super.onDetach();
  }
}
