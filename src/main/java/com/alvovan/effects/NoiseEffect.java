/*
 * Builds ffmpeg commands that add uniform noise to a video or image, with the strength chosen on
 * one seek bar. noiseLevel is the live value used by the builders, and savedNoiseLevel is the
 * committed value. The view's own OK button commits the bar position; Cancel rolls the bar back to
 * the committed value. Both buttons hide the settings. Bar changes reach noiseLevel only once the
 * settings view exists, because setNoiseLevel does nothing before then.
 */
package com.alvovan.effects;

import android.app.Activity;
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

public class NoiseEffect extends AbstractVideoEffect {

	/**
	 * Live strength used in the filter; the default gives "noise=alls=80:allf=u".
	 */
	private int noiseLevel = 80;

	private SeekBar noiseSeekBar = null;

	/**
	 * Committed level. It starts at noiseLevel's default because field initialisers run in
	 * declaration order.
	 */
	private int savedNoiseLevel = noiseLevel;

	/**
	 * Label that shows the current level next to the bar.
	 */
	private TextView valueText;

	@Override
	public String getName() {
		return "Noise";
	}

	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_noise;
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
		// A reused view is only shown again, with its bar and label left as they were.
		if (settingsView != null) {
			settingsView.setVisibility(View.VISIBLE);
		} else {
			settingsView = LayoutInflater.from(activity).inflate(R.layout.video_effect_noise_settings, null);

			ImageButton cancleButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel moves the bar and value back to the committed level, then fires the
					// callback so listeners see the rolled-back value.
					setNoiseLevel(savedNoiseLevel, true);
					hideSettings(activity);
					if (callback != null) {
						callback.onChanged();
					}
				}
			});

			ImageButton okButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK only commits the bar position; the live value already matches it, so no
					// callback is fired.
					savedNoiseLevel = noiseSeekBar.getProgress();
					hideSettings(activity);
				}
			});

			valueText = (TextView) settingsView.findViewById(R.id.video_effect_noise_text);

			noiseSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_noise_setting_seekbar);
			// The initial position is set before the listener is attached, so this call does not
			// go through setNoiseLevel.
			noiseSeekBar.setProgress(noiseLevel);
			noiseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (callback != null) {
						callback.onChanged();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Passing false keeps the listener from setting the bar again from inside its
					// own progress callback.
					setNoiseLevel(progress, false);
				}
			});
		}
		return settingsView;
	}

	private void setNoiseLevel(int progress, boolean updateSeekBar) {
		// Before the settings view exists, calls have no effect and noiseLevel keeps its value.
		if (settingsView != null) {
			noiseLevel = progress;
			if (updateSeekBar) {
				noiseSeekBar.setProgress(progress);
			}
			// %2d pads to at least two characters: 5 shows as " 5" and 100 as "100".
			String valueString = String.format(Locale.US, "%2d", progress);
			valueText.setText(valueString);
		}
	}

	@Override
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean createPreview) {
		List<String> ffmpegCommand = new LinkedList<String>();

		ffmpegCommand.clear();

		ffmpegCommand.add("ffmpeg");

		ffmpegCommand.add("-i");
		ffmpegCommand.add(videoInfo.fullPath);

		// Setup the correct filter
		String videoEffect = String.format(Locale.US, "noise=alls=%d:allf=u", noiseLevel);

		ffmpegCommand.add("-vf");
		// The -vf value is the filter after EffectUtils.addWatermark has processed it using the
		// watermarkEnabled flag.
		ffmpegCommand.add(EffectUtils.addWatermark(videoInfo, videoEffect, watermarkEnabled));

		// Only previews are limited to three seconds of output.
		if (createPreview) {
			ffmpegCommand.add("-t");
			ffmpegCommand.add("3");
		}

		// Encode options must precede the output path to apply to it.
		ffmpegCommand.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

		// Previews are written to the temp directory; a final render passes null as the
		// directory.
		if (createPreview) {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
		} else {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
		}

		// -y overwrites an existing output file without prompting.
		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

	@Override
	public String[] buildCommand(ImageInfo imageInfo) {
		List<String> ffmpegCommand = new LinkedList<String>();

		ffmpegCommand.clear();

		ffmpegCommand.add("ffmpeg");

		ffmpegCommand.add("-i");
		ffmpegCommand.add(imageInfo.fullPath);

		String videoEffect = String.format(Locale.US, "noise=alls=%d:allf=u", noiseLevel);
		// Rotation is added to the chain before the watermark step wraps it.
		videoEffect = EffectUtils.addExifRotation(videoEffect, imageInfo);

		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addImageWatermark(imageInfo, videoEffect, watermarkEnabled));

		// Image output always goes to the temp directory, with a null extension rather than "mp4".
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);

		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

}
