/*
 * Builds a dialog for image slideshow export settings: the resolution, the fade effect, and the
 * slide length. The slide length is either a fixed time per slide or a total length split evenly
 * across the images. newInstance stores the image count and music duration in the arguments.
 * onCreateDialog restores them from saved state or from the arguments and wires the views, and
 * onStart then fills the total-duration field from the chosen slide length. Tapping apply converts
 * the choices to pixel sizes and milliseconds and passes them to the host activity, which onAttach
 * takes as the SlideSettingsListener and onDetach releases.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppConfig;

/**
 * Lets the user choose the video resolution, the slide duration and the fade
 * effect for an image slideshow.
 */
public class ImageSlideResolutionSelectionDialog extends SafeDialogFragment {

  /**
   * Puts the inputs in the argument bundle so the fragment can read them after being re-created
   * through its no-argument constructor; onCreateDialog and onSaveInstanceState use the same keys.
   */
  public static ImageSlideResolutionSelectionDialog newInstance(int pMusicDuration,
      int pNumImages) {

    AppLog.info("ImageSlideResolutionSelectionDialog.newInstance, musicDuration: "
        + pMusicDuration + " numOfImages: " + pNumImages);
    ImageSlideResolutionSelectionDialog r = new ImageSlideResolutionSelectionDialog();
    final Bundle args = new Bundle();
    args.putInt("m_MusicDuration", pMusicDuration);
    args.putInt("m_NumOfImages", pNumImages);
    r.setArguments(args);
    return r;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the counts so a re-created dialog reads them from saved state instead of from the
    // arguments.
    if (outState != null) {
      outState.putInt("m_MusicDuration", musicDuration);
      outState.putInt("m_NumOfImages", numOfImages);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state takes precedence over the arguments, so values restored after re-creation are
    // used.
    if (savedInstanceState != null) {
      musicDuration = savedInstanceState.getInt("m_MusicDuration");
      numOfImages = savedInstanceState.getInt("m_NumOfImages");
    } else {
      musicDuration = getArguments().getInt("m_MusicDuration");
      numOfImages = getArguments().getInt("m_NumOfImages");

    }
    final LayoutInflater layoutInflater = getSafeActivity().getLayoutInflater();
    final View rootView = layoutInflater
        .inflate(R.layout.slidemaker_config_dialog, null, false);

    totalDurationEdit = (EditText) rootView
        .findViewById(R.id.slidemaker_total_duration_edit);
    totalDurationRadio = (RadioButton) rootView
        .findViewById(R.id.radioButtonTotalDuration);
    // Each radio listener acts only when its button becomes checked, and then unchecks the other
    // one so that at most one mode stays selected; the text field is editable only in
    // total-duration mode.
    totalDurationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          slideDurationRadio.setChecked(false);
          totalDurationEdit.setEnabled(true);
        }
      }
    });
    slideDurationRadio = (RadioButton) rootView
        .findViewById(R.id.radioButtonSlideDuration);
    slideDurationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          totalDurationRadio.setChecked(false);
          totalDurationEdit.setEnabled(false);
        }
      }
    });
    fadeEffectCheckBox = (CheckBox) rootView
        .findViewById(R.id.slidemaker_fade_effect_checkbox);
    durationSpinner = (Spinner) rootView
        .findViewById(R.id.slidemaker_duration_spinner);
    // The spinner labels are parsed back to integers in onStart and on apply, so every entry of
    // ActivityUtils.NUMBERS must be a whole number of seconds.
    final ArrayAdapter<String> numberAdapter = new ArrayAdapter<String>(
        getSafeActivity(), android.R.layout.simple_spinner_item,
        ActivityUtils.NUMBERS);
    numberAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    durationSpinner.setAdapter(numberAdapter);
    // Preselects the third entry of the number list as the default slide length.
    durationSpinner.setSelection(2);

    resolutionSpinner = (Spinner) rootView
        .findViewById(R.id.transcode_video_resolution);

    final ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(
        getSafeActivity(), android.R.layout.simple_spinner_item,
        ActivityUtils.RESOLUTION_LABELS);
    resolutionAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    resolutionSpinner.setAdapter(resolutionAdapter);
    // The selected position also indexes RESOLUTION_SIZES and RESOLUTION_SIZE_TAGS on apply, so
    // those arrays must keep the same order and length as RESOLUTION_LABELS.
    resolutionSpinner.setSelection(1);

    AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity())
        .setTitle(R.string.OPTIONS)
        .setView(rootView)
        .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // With no listener, because the host does not implement SlideSettingsListener, nothing
            // is reported and the dialog just closes.
            if (listener != null) {
              final int selectionPosition = resolutionSpinner
                  .getSelectedItemPosition();
              final String resolutionSizeStr = ActivityUtils.RESOLUTION_SIZES[selectionPosition];
              // Width and height are parsed from the size string of the selected resolution, and
              // the matching tag becomes the folder name.
              final int videoWidth = UiUtils.parseWidth(resolutionSizeStr);
              final int videoHeight = UiUtils.parseHeight(resolutionSizeStr);
              final String videoFolderName = ActivityUtils.RESOLUTION_SIZE_TAGS[selectionPosition];
              final boolean generateFadeEffect = fadeEffectCheckBox
                  .isChecked();
              int slideDuration = 0;
              String slideDurationStr = durationSpinner
                  .getSelectedItem().toString();
              // In slide mode the spinner value is in seconds, so "3" gives 3000 ms per slide.
              if (slideDurationRadio.isChecked()) {
                slideDuration = 1000 * Integer.valueOf(slideDurationStr);
              } else {
                slideDurationStr = totalDurationEdit.getText()
                    .toString().trim();
                // In total mode the field holds seconds for the whole show, split evenly, so for
                // 10 images "25.5" gives 25500 ms and 2550 ms per slide. If the text is empty or
                // not a number, the fallback of 5000 ms per image stays, and each slide lasts 5000
                // ms.
                int totalCalculatedDuration = numOfImages * 5000;
                try {
                  float f = Float.valueOf(slideDurationStr);
                  f = 1000 * f;
                  // Math.round keeps fractional seconds to the nearest millisecond.
                  totalCalculatedDuration = Math.round(f);
                } catch (Throwable t) {
                  AppLog.warn("ImageSlideResolutionSelectionDialog.totalDurationMillis: " + t.getLocalizedMessage());
                }
                // Integer division drops any remainder, so 10000 ms over 3 images gives 3333 ms
                // per slide.
                slideDuration = totalCalculatedDuration / numOfImages;
              }
              AppLog.debug("ImageSlideResolutionSelectionDialog SLIDE DURATION: "
                  + slideDuration);
              // Rotation is always passed as 2.
              listener.apply(videoFolderName, videoWidth, videoHeight,
                  slideDuration, 2, generateFadeEffect);
            }
            // Dismissing with state loss lets the tap close the dialog even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
          }
        }).setNegativeButton(R.string.CANCEL,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dismissAllowingStateLoss();
              }
            });
    return builder.create();
  }

  @Override
  public void onStart() {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("ImageSlideResolutionSelectionDialog.onStart");
    }
    // Seeds the total-duration field, in seconds, with the image count times the selected slide
    // length, so 8 images at 3 s gives 24. This runs on every start, so a value the user typed is
    // replaced when the dialog starts again.
    int totalDuration =
        numOfImages * Integer.valueOf(durationSpinner.getSelectedItem().toString());
    totalDurationEdit.setText(String.valueOf(totalDuration));
    super.onStart();
  }

  @Override
  public void onAttach(Context activity) {
    if (AppConfig.DEBUG_LOGGING) {
      AppLog.debug("ImageSlideResolutionSelectionDialog.onAttach");
    }
    // A host that does not implement SlideSettingsListener throws ClassCastException here. The
    // exception is logged and reported, the listener stays null, and apply only closes the dialog.
    // super.onAttach still runs, so SafeDialogFragment caches the activity.
    try {
      if (activity instanceof Activity) {
        listener = (SlideSettingsListener) activity;
      }
    } catch (Throwable e) {
      AppLog.error("ImageSlideResolutionSelectionDialog.onAttach, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
    super.onAttach(activity);
  }


  @Override
  public void onDetach() {
    // Drops the host reference so a detached activity is not called back.
    listener = null;
    super.onDetach();
  }

  /**
   * Removes any existing dialog with this tag, commits allowing state loss, then pops the whole
   * back stack before showing under the same tag. Each fragment-manager step is caught separately,
   * so a failure is only reported and the show still happens.
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("ImageSlideResolutionSelectionDialog.showDialog");
    try {
      final FragmentTransaction fragmentTransaction = activity
          .getSupportFragmentManager().beginTransaction();
      final Fragment prev = activity
          .getSupportFragmentManager()
          .findFragmentByTag("ImageSlideResolutionSelectionDialog");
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
    show(activity.getSupportFragmentManager(), "ImageSlideResolutionSelectionDialog");
  }

  private SlideSettingsListener listener = null;
  private Spinner resolutionSpinner = null;
  private Spinner durationSpinner = null;
  private CheckBox fadeEffectCheckBox = null;
  private RadioButton slideDurationRadio = null;
  private RadioButton totalDurationRadio = null;
  private EditText totalDurationEdit = null;
  private int numOfImages = 0;
  private int musicDuration = 0;

  /**
   * A callback interface that the host activity implements to be notified
   * when the user tapped the apply button.
   */
  public interface SlideSettingsListener {
    /**
     * This function is called when the user taps on the apply button.
     */
    public void apply(String videoFolderName, int videoWidth, int videoHeight,
        int slideDuration, int rotation, boolean generateFadeEffect);
  }
}
