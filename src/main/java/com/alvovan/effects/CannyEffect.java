/*
 * Adds an edge-detection effect whose two thresholds come from sliders in a settings panel and are
 * written into ffmpeg commands for video previews, full renders and single images. Moving a slider
 * writes cannyLow or cannyHigh at once. The OK button copies the slider positions into savedLow
 * and savedHigh, and the cancel button moves the sliders back to that saved pair. Both command
 * builders read the live thresholds and record their destination path in outputFile.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.alvovan.R;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CannyEffect extends AbstractVideoEffect {

  /**
   * Live thresholds on the slider scale, which the commands divide by 255. They change only
   * through setCannyLow and setCannyHigh, and those ignore calls made before the settings view
   * exists.
   */
  private int cannyLow = 20;
  private int cannyHigh = 50;

  // GUI
  private SeekBar lowSeekBar = null;
  private SeekBar highSeekBar = null;

  // saved state
  private int savedLow = 20;
  /**
   * Thresholds last confirmed with OK. Cancel restores the live values and the sliders to this
   * pair.
   */
  private int savedHigh = 50;

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_canny;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    // The view is inflated once and then reused, so the sliders, their listeners and their
    // positions survive later openings.
    if (settingsView != null) {
      settingsView.setVisibility(android.view.View.VISIBLE);
      return settingsView;
    }

    LayoutInflater inflater = LayoutInflater.from(activity);
    settingsView = inflater.inflate(R.layout.video_effect_canny_settings,
        null);

    // cancel button
    final ImageButton cb = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
    cb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With redraw true the slider moves as well as the live value, so the panel shows the
        // restored thresholds when it is next shown.
        setCannyLow(savedLow, true);
        setCannyHigh(savedHigh, true);
        hideSettings(activity);
        if (callback != null) {
          callback.onChanged();
        }
      }
    });

    // ok button
    final ImageButton okb = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
    okb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the sliders, whose positions the listeners below have already copied into the live
        // thresholds.
        savedLow = lowSeekBar.getProgress();
        savedHigh = highSeekBar.getProgress();
        hideSettings(activity);
      }
    });

    // low slider
    final SeekBar.OnSeekBarChangeListener lowLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // Each progress change updates the live value without redrawing, since the slider already
        // shows it. The callback waits until the drag ends.
        setCannyLow(progress, false);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
          callback.onChanged();
        }
      }
    };
    lowSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_canny_low_seekbar);
    // The progress is set before the listener is attached, so this first sync does not call back
    // into setCannyLow.
    lowSeekBar.setProgress(cannyLow);
    lowSeekBar.setOnSeekBarChangeListener(lowLst);

    // high slider
    final SeekBar.OnSeekBarChangeListener highLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        setCannyHigh(progress, false);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
          callback.onChanged();
        }
      }
    };
    highSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_canny_high_seekbar);
    highSeekBar.setProgress(cannyHigh);
    highSeekBar.setOnSeekBarChangeListener(highLst);

    return settingsView;
  }

  /**
   * Does nothing while settingsView is null, so the thresholds cannot change before the panel is
   * first created.
   */
  private void setCannyLow(int progress, boolean redraw) {
    if (settingsView != null) {
      if (redraw) {
        lowSeekBar.setProgress(progress);
      }
      cannyLow = progress;
    }
  }

  private void setCannyHigh(int progress, boolean redraw) {
    if (settingsView != null) {
      if (redraw) {
        highSeekBar.setProgress(progress);
      }
      cannyHigh = progress;
    }
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo selectedVideoFile, boolean shortPreview) {
    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(selectedVideoFile.fullPath);

    // video filters
    String vf_params = String.format(Locale.US, "edgedetect=low=%.2f:high=%.2f",
        cannyLow / 255f, cannyHigh / 255f);
    // The thresholds above become fractions with two decimals under Locale.US. For example, low 20
    // gives 20/255 = 0.078, written 0.08, and high 50 gives 0.196, written 0.20.
    command.add("-vf");
    String waterMarkFilter = EffectUtils.addWatermark(selectedVideoFile, vf_params,
        watermarkEnabled);
    command.add(waterMarkFilter);

    // preview only
    if (shortPreview) {
      // Limits the short preview to three seconds of output.
      command.add("-t");
      command.add("3");
    }

    // audio and video encoding
    List<String> encodeArgs = EffectEncodeArgs.buildEncodeArgs(selectedVideoFile,
        this, true);
    command.addAll(encodeArgs);

    // output file
    if ( shortPreview ) {
      // Short previews are written to the temp directory, while a full render passes null as the
      // directory. The chosen path is kept in outputFile.
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo imageInfo) {
    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(imageInfo.fullPath);

    // video filters
    String vf_params = String.format(Locale.US, "edgedetect=low=%.2f:high=%.2f",
        cannyLow / 255f, cannyHigh / 255f);
    command.add("-vf");
    // The image command adds EXIF rotation before the watermark. It has no -t limit and no
    // encoding arguments, and it passes null as the extension argument.
    vf_params = EffectUtils.addExifRotation(vf_params, imageInfo);
    String waterMarkFilter = EffectUtils.addImageWatermark(imageInfo, vf_params, watermarkEnabled);
    command.add(waterMarkFilter);

    // output file
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String getName() {
    return "Canny";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
