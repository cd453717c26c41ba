/*
 * Adjusts contrast, brightness and saturation with the ffmpeg eq filter, driven by three sliders
 * whose integer progress maps linearly onto each filter range. Two sets of state are kept: the
 * live filter values, rewritten on every slider move, and the last applied progress values. The
 * progress values are saved to and restored from a Bundle, copied from the sliders on apply and
 * pushed back onto the sliders on cancel. Creating the settings view syncs the sliders to the
 * applied progress, and both command builders read the live values.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.alvovan.R;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ColorAdjustEffect extends AbstractVideoEffect {

  /**
   * Each value is min + progress * step, so covering a full range takes (max - min) / step
   * progress units: 100 for brightness, 200 for contrast and 300 for saturation.
   */
  private final double brightnessMin = -1.0;
  private final double brightnessMax = 1.0;
  private final double contrastMin = -2.0;
  private final double contrastMax = 2.0;
  private final double saturationMin = 0.0;
  private final double saturationMax = 3.0;
  private final double brightnessStep = 0.02;
  private final double contrastStep = 0.02;
  private final double saturationStep = 0.01;

  /**
   * Filter values used by the commands, computed by the setters from a slider progress; these
   * defaults match the default progress values.
   */
  private double brightness = 0;
  private double contrast = 1.0;
  private double saturation = 1.0;

  // setting GUI controls
  private SeekBar brightnessSeekBar = null;
  private SeekBar contrastSeekBar = null;
  private SeekBar saturationSeekBar = null;

  // state
  private int brightnessProgress = 50;
  private int contrastProgress = 150;
  private int saturationProgress = 100;

  @Override
  public void saveState(Bundle bundle) {
    // Only progress values are stored, and the doubles are derived from them on restore.
    bundle.putInt("m_BrightnessProgress", brightnessProgress);
    bundle.putInt("m_ContrastProgress", contrastProgress);
    bundle.putInt("m_SaturationProgress", saturationProgress);
    super.saveState(bundle);
  }

  @Override
  public void restoreState(Bundle bundle) {
    // Bundle.getInt gives 0 for a missing key, which maps to brightness -1, contrast -2 and
    // saturation 0. The filter values are recomputed from the restored progress.
    brightnessProgress = bundle.getInt("m_BrightnessProgress");
    contrastProgress = bundle.getInt("m_ContrastProgress");
    saturationProgress = bundle.getInt("m_SaturationProgress");
    setBrightness(brightnessProgress, true);
    setContrast(contrastProgress, true);
    setSaturation(saturationProgress, true);
    super.restoreState(bundle);
  }

  @Override
  public void onSettingsCancelled() {
    // Moves the sliders back to the last applied positions and recomputes the filter values.
    setBrightness(brightnessProgress, true);
    setContrast(contrastProgress, true);
    setSaturation(saturationProgress, true);
  }

  @Override
  public void onSettingsApplied() {
    // Requires the settings view to have been created, since the slider fields stay null until
    // then.
    brightnessProgress = brightnessSeekBar.getProgress();
    contrastProgress = contrastSeekBar.getProgress();
    saturationProgress = saturationSeekBar.getProgress();
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_brightness_6_white_24dp;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    if (settingsView != null) {
      // A reused view is shown as it was left, because the slider sync below runs only on first
      // creation.
      settingsView.setVisibility(android.view.View.VISIBLE);
      return settingsView;
    }
    LayoutInflater inflater = LayoutInflater.from(activity);
    settingsView = inflater.inflate(
        R.layout.video_effect_brightness_settings, null);
    // brightness
    final SeekBar.OnSeekBarChangeListener brightnessLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // Updates the live value only, since the slider already shows the position. The callback
        // is deferred until the drag ends.
        setBrightness(progress, false);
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
    brightnessSeekBar = (SeekBar) settingsView
        .findViewById(R.id.video_effect_brightness_seekbar);
    brightnessSeekBar.setOnSeekBarChangeListener(brightnessLst);
    // contrast
    final SeekBar.OnSeekBarChangeListener contrastLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        setContrast(progress, false);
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
    contrastSeekBar = (SeekBar) settingsView
        .findViewById(R.id.video_effect_constrast_seekbar);
    contrastSeekBar.setOnSeekBarChangeListener(contrastLst);
    // saturation
    final SeekBar.OnSeekBarChangeListener saturationLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        setSaturation(progress, false);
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
    saturationSeekBar = (SeekBar) settingsView
        .findViewById(R.id.video_effect_saturation_seekbar);
    saturationSeekBar.setOnSeekBarChangeListener(saturationLst);
    // Sets the sliders to the applied positions and recomputes the live values. The listeners are
    // already attached, so any listener call made by setProgress repeats the same computation.
    setBrightness(brightnessProgress, true);
    setContrast(contrastProgress, true);
    setSaturation(saturationProgress, true);
    // Returns the base class result rather than settingsView directly.
    return super.createSettingsView(activity, selectedVideoFile);
  }

  /**
   * The value is always recomputed; the slider moves only once the settings view exists.
   */
  private void setBrightness(int progress, boolean redraw) {
    // brightness - range: -1...1; unit progress = 0.02
    brightness = brightnessMin + (double) progress * brightnessStep;
    // The slider field is null until the view is created, hence the settingsView check. Example:
    // progress 60 gives -1 + 1.2 = 0.2, written 0.20 in the command.
    if (settingsView != null && redraw) {
      brightnessSeekBar.setProgress(progress);
    }
  }

  private void setContrast(int progress, boolean redraw) {
    // constrast - range: -2...2; unit progress = 0.02
    contrast = contrastMin + (double) progress * contrastStep;
    // Example: progress 150 gives -2 + 3 = 1.0, and progress 200 gives the maximum 2.0.
    if (settingsView != null && redraw) {
      contrastSeekBar.setProgress(progress);
    }
  }

  private void setSaturation(int progress, boolean redraw) {
    // saturation - range: 0...3; unit progress = 0.01
    saturation = saturationMin + (double) progress * saturationStep;
    // Example: progress 100 gives 1.0, and 300 gives the maximum 3.0.
    if (settingsView != null && redraw) {
      saturationSeekBar.setProgress(progress);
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
    command.add("-vf");
    // Locale.US keeps a period as the decimal separator, since a comma would split the ffmpeg
    // filter graph. %.2f keeps two decimals, enough for the 0.02 and 0.01 slider steps.
    String eq_params = String
        .format(Locale.US, "eq=contrast=%.2f:brightness=%.2f:saturation=%.2f", contrast,
            brightness, saturation);
    // The eq string goes through the watermark helper, whose returned string becomes the -vf
    // argument.
    String waterMarkFilter = EffectUtils.addWatermark(selectedVideoFile, eq_params,
        watermarkEnabled);
    command.add(waterMarkFilter);

    // preview only
    if (shortPreview) {
      // Caps preview output at three seconds.
      command.add("-t");
      command.add("3");
    }

    // audio and video encoding
    List<String> encodeArgs = EffectEncodeArgs.buildEncodeArgs(selectedVideoFile,
        this, true);
    command.addAll(encodeArgs);

    // output file
    if ( shortPreview ) {
      // Short previews go to the temp directory and full renders pass no directory. The chosen
      // path stays in outputFile for the caller.
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

    // -y replaces any file already at outputFile.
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
    command.add("-vf");
    String eq_params = String
        .format(Locale.US, "eq=contrast=%.2f:brightness=%.2f:saturation=%.2f", contrast,
            brightness, saturation);
    // For images, EXIF rotation is added to the eq filter before the image watermark. The format
    // string matches buildPreviewCommand.
    eq_params = EffectUtils.addExifRotation(eq_params, imageInfo);
    String waterMarkFilter = EffectUtils.addImageWatermark(imageInfo, eq_params, watermarkEnabled);
    command.add(waterMarkFilter);

    // output file
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);
    // Image output goes to the temp directory, with null passed as the extension argument.
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String getName() {
    return "B/C";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
