/*
 * Fade video effect: two sliders set fade-in and fade-out lengths from 0 to 10 seconds, and
 * buildPreviewCommand turns those lengths into frame counts for ffmpeg's fade filter. The slider
 * progress values are the saved state, and the update methods derive the seconds fields from them,
 * refreshing the labels once the settings view exists. Moving a slider changes the seconds at
 * once. OK stores the slider positions as progress, while cancel recomputes the seconds from the
 * stored progress, undoing any unconfirmed sliding. Image commands return null.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FadeEffect extends AbstractVideoEffect {
  private TextView fadeInLabel = null;
  private TextView fadeOutLabel = null;
  private SeekBar fadeInSeekBar = null;
  private SeekBar fadeOutSeekBar = null;
  /**
   * The 3-second defaults match the default progress of 30 under the progress / 100 * 10 mapping.
   */
  private double fadeInSeconds = 3;
  private double fadeOutSeconds = 3;
  /**
   * Last confirmed slider positions; these, not the seconds, are what gets saved and restored.
   */
  private int fadeInProgress = 30;
  private int fadeOutProgress = 30;

  @Override
  public String getName() {
    return "Fade";
  }

  @Override
  public boolean hasSettings() {
    return false;
  }

  @Override
  public void saveState(Bundle savedInstanceState) {
    savedInstanceState.putInt("m_FadeInProgress", fadeInProgress);
    savedInstanceState.putInt("m_FadeOutProgress", fadeOutProgress);
    super.saveState(savedInstanceState);
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    // Going through the update methods keeps the seconds fields in step with the restored
    // progress; sliders and labels are only touched if the settings view has already been created.
    fadeInProgress = savedInstanceState.getInt("m_FadeInProgress");
    fadeOutProgress = savedInstanceState.getInt("m_FadeOutProgress");
    updateFadeInLabel(fadeInProgress, true);
    updateFadeOutLabel(fadeOutProgress, true);
    super.restoreState(savedInstanceState);
  }

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_fade;
  }

  @Override
  public String[] buildCommand(ImageInfo imageInfo) {
    return null;
  }

  @Override
  public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
    // The view is inflated and wired once; later calls just make the existing view visible again,
    // keeping its slider positions and listeners.
    if (settingsView != null) {
      settingsView.setVisibility(View.VISIBLE);
    } else {
      settingsView = LayoutInflater.from(activity).inflate(R.layout.video_effect_fade_settings, null);
      ImageButton cancelButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Cancel resets the seconds, sliders and labels from the stored progress, discarding
          // slider moves made since the last OK, then notifies the callback if one is set.
          updateFadeInLabel(fadeInProgress, true);
          updateFadeOutLabel(fadeOutProgress, true);
          hideSettings(activity);
          if (callback != null) {
            callback.onChanged();
          }
        }
      });
      ImageButton okButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // OK keeps the slider positions as the new stored progress; the seconds already match
          // them through the slider listeners.
          fadeInProgress = fadeInSeekBar.getProgress();
          fadeOutProgress = fadeOutSeekBar.getProgress();
          hideSettings(activity);
        }
      });

      fadeInLabel = (TextView) settingsView.findViewById(R.id.video_effect_fade_in_length);
      fadeOutLabel = (TextView) settingsView.findViewById(R.id.video_effect_fade_out_length);

      fadeInSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_fade_in_seekbar);
      fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          public void onStopTrackingTouch(SeekBar seekBar) {
          }

          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          // Slider callbacks pass false because the slider already sits at this position; only the
          // seconds and the label need updating.
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateFadeInLabel(progress, false);
          }
        });

      fadeOutSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_fade_out_seekbar);
      fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          public void onStopTrackingTouch(SeekBar seekBar) {
          }

          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateFadeOutLabel(progress, false);
          }
        });

      // Initial sync from the stored progress, which may have been set by restoreState before the
      // view existed.
      updateFadeOutLabel(fadeOutProgress, true);
      updateFadeInLabel(fadeInProgress, true);
    }
    return settingsView;
  }

  private void updateFadeOutLabel(int progress, boolean setPosition) {
    final float minFade = 0;
    final float maxFade = 10;
    final float range = maxFade - minFade;
    // For example, progress 45 gives 4.5 seconds. The seconds are always recomputed; the slider
    // and label change only once the settings view exists.
    fadeOutSeconds = minFade + (range * (double) progress / 100);
    if (settingsView != null) {
      if (setPosition) {
        fadeOutSeekBar.setProgress(progress);
      }
      String out = String.format(Locale.US, "Fade Out : %.1f secs", fadeOutSeconds);
      fadeOutLabel.setText(out);
    }
  }

  private void updateFadeInLabel(int progress, boolean setPosition) {
    final float minFade = 0;
    final float maxFade = 10;
    final float range = maxFade - minFade;
    // Progress maps linearly onto 0 to 10 seconds, so the default 30 gives 3.0 seconds and 100
    // gives 10.0.
    fadeInSeconds = minFade + (range * (double) progress / 100);
    if (settingsView != null) {
      if (setPosition) {
        fadeInSeekBar.setProgress(progress);
      }
      String in = String.format(Locale.US, "Fade In : %.1f secs", fadeInSeconds);
      fadeInLabel.setText(in);
    }
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {

    // ffmpeg -i in.mp4 -vf "fade=in:0:25, fade=out:125:25" -c:v mpeg4 -b:v 3000k out.avi

    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // fade parameters must be relative to frames, not time
    int totalFrames = (int) (videoInfo.getAvInfo().m_Duration * videoInfo.getAvInfo().m_FrameRate / 1000.0);
    int fadeOutFrames = 0;

    int fadeInFrames = (int) (fadeInSeconds * videoInfo.getAvInfo().m_FrameRate);

    // Fade-in takes priority. If it alone exceeds the clip, it is clamped to the whole clip and no
    // fade-out is applied. Otherwise fade-out is clamped to the frames left after fade-in; with
    // 300 frames, 3-second fades at 30 fps give 90 frames each.
    if (fadeInFrames > totalFrames) {
      fadeInFrames = totalFrames;
      fadeOutFrames = 0;    // fade in is too big, there is no more room for fade out
    } else {
      int fadeOutFrameCount = (int) (fadeOutSeconds * videoInfo.getAvInfo().m_FrameRate);
      if (fadeOutFrameCount > (totalFrames - fadeInFrames)) {
        fadeOutFrameCount = totalFrames - fadeInFrames;
      }
      fadeOutFrames = fadeOutFrameCount;
    }

    int fadeOutStartFrame = 0;
    // For the full output the fade-out ends at the last frame, so 300 - 90 starts it at frame 210.
    if (fadeOutFrames > 0) {
      fadeOutStartFrame = totalFrames - fadeOutFrames;
    }

    if (preview) {
      // The preview is cut to the combined fade length, so the fade-out is shifted to end there:
      // (3 + 3) * 30 - 90 = 90, right where the fade-in finishes.
      fadeOutStartFrame = (int) ((fadeInSeconds + fadeOutSeconds) * videoInfo.getAvInfo().m_FrameRate) - fadeOutFrames;
    }

    String filter = null;
    // A fade of one frame or less is left out of the filter; when both are that short there is
    // nothing to apply, and the method returns null instead of a command.
    if (fadeInFrames > 1 && fadeOutFrames > 1) {
      filter = String.format(Locale.US, "fade=in:0:%d, fade=out:%d:%d", fadeInFrames, fadeOutStartFrame, fadeOutFrames);
    } else if (fadeInFrames > 1) {
      filter = String.format(Locale.US, "fade=in:0:%d", fadeInFrames);
    } else if (fadeOutFrames > 1) {
      filter = String.format(Locale.US, "fade=out:%d:%d", fadeOutStartFrame, fadeOutFrames);
    } else {
      // no filter specified
      return null;
    }

    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);
    if (preview) {
      // preview covers the fade in and the fade out
      command.add("-t");
      // The length is truncated to whole seconds, so 4.5 + 3 seconds gives -t 7.
      command.add(String.format(Locale.US, "%d", (int) (fadeInSeconds + fadeOutSeconds)));
    }
    command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));
    // Preview output goes to the app's output directory, while the full render passes null as the
    // directory to FileNames.buildOutputPath.
    if (preview) {
      outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
    }
    // -y lets ffmpeg overwrite an existing output file without asking.
    command.add("-y");
    command.add(outputFile);
    return command.toArray(new String[command.size()]);
  }
}
