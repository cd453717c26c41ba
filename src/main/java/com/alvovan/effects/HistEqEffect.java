/*
 * Builds ffmpeg commands that apply the histeq filter, with a strength and an intensity each
 * chosen on a seek bar. Each bar's integer progress maps linearly to a double (min + progress ×
 * 0.001), and the builders format that double to three decimals. Each setting is held twice: as a
 * live double that updates while a bar moves, and as a committed progress int. onSettingsApplied
 * copies the bars into the committed ints. Cancel, restore and first view creation push the
 * committed ints back into both the doubles and the bars. The change callback fires only when a
 * touch ends.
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

public class HistEqEffect extends AbstractVideoEffect {

	/**
	 * Lower ends of the ranges; a progress of 0 maps exactly to these values.
	 */
	private final double minStrength = 0.0;
	private final double maxStrength = 1.0;
	private final double minIntensity = 0.0;
	private final double maxIntensity = 1.0;

	/**
	 * Value per progress unit: progress 200 gives 0.0 + 200 × 0.001 = 0.2, which is the default
	 * strength.
	 */
	private final double strengthStep = 0.001;
	private final double intensityStep = 0.001;

	/**
	 * Live values read by both command builders; they change on every bar movement, before the
	 * user applies or cancels.
	 */
	private double strength = 0.2;
	private double intensity = 0.21;

	private SeekBar strengthSeekBar = null;
	private SeekBar intensitySeekBar = null;

	/**
	 * Committed progress, changed only by apply or restore. The defaults map to the default live
	 * values: 210 × 0.001 = 0.21.
	 */
	private int strengthProgress = 200;
	private int intensityProgress = 210;

	@Override
	public void saveState(Bundle outState) {
		// restoreState reads back these same keys.
		outState.putInt("m_StrengthProgress", strengthProgress);
		outState.putInt("m_IntensityProgress", intensityProgress);
		super.saveState(outState);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// A Bundle without these keys yields 0 from getInt, which maps to a value of 0.0.
		strengthProgress = savedInstanceState.getInt("m_StrengthProgress");
		intensityProgress = savedInstanceState.getInt("m_IntensityProgress");
		// Passing true also moves the bars, but only if the settings view already exists.
		setStrength(strengthProgress, true);
		setIntensity(intensityProgress, true);
		super.restoreState(savedInstanceState);
	}

	@Override
	public void onSettingsCancelled() {
		// Discards live changes by deriving the values again from the committed progress and
		// moving both bars back.
		setStrength(strengthProgress, true);
		setIntensity(intensityProgress, true);
	}

	@Override
	public void onSettingsApplied() {
		// Both bars are read directly here, so createSettingsView must have run before settings
		// are applied.
		strengthProgress = strengthSeekBar.getProgress();
		intensityProgress = intensitySeekBar.getProgress();
	}

	@Override
	public String getName() {
		return "Hist Eq";
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_effect_histeq;
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
		// A reused view is only shown again; its bars keep their current positions.
		if (settingsView != null) {
			settingsView.setVisibility(View.VISIBLE);
		} else {
			settingsView = LayoutInflater.from(activity).inflate(R.layout.video_effect_histeq_settings, null);
			strengthSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_strength_seekbar);
			strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// callback is inherited and may be unset, so it is checked before each call.
					if (callback != null) {
						callback.onChanged();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// onProgressChanged also fires when setProgress is called from code; passing
					// false keeps the listener from setting the bar again.
					setStrength(progress, false);
				}
			});

			intensitySeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_intensity_seekbar);
			intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
					setIntensity(progress, false);
				}
			});
			// settingsView is already assigned at this point, so these calls move the bars to the
			// committed progress as well as set the values.
			setStrength(strengthProgress, true);
			setIntensity(intensityProgress, true);
			// The first call returns the result of the superclass's createSettingsView; later
			// calls return settingsView directly.
			return super.createSettingsView(activity, videoInfo);
		}
		return settingsView;
	}

	private void setStrength(int progress, boolean updateSeekBar) {
		// The value is always recomputed; the seek bar moves only once the settings view exists.
		this.strength = minStrength + progress * strengthStep;
		if (settingsView != null && updateSeekBar) {
			strengthSeekBar.setProgress(progress);
		}
	}

	private void setIntensity(int progress, boolean updateSeekBar) {
		// Same mapping as setStrength: progress 210 gives 0.21.
		this.intensity = minIntensity + progress * intensityStep;
		if (settingsView != null && updateSeekBar) {
			intensitySeekBar.setProgress(progress);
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
		final String videoEffect = String.format(Locale.US, "histeq=strength=%.3f:intensity=%.3f", strength, intensity);
		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addWatermark(videoInfo, videoEffect, watermarkEnabled));

		// Only previews are limited to three seconds of output.
		if (createPreview) {
			ffmpegCommand.add("-t");
			ffmpegCommand.add("3");
		}

		// Encode options go before the output path, because ffmpeg applies them to the file that
		// follows.
		ffmpegCommand.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

		// Previews are written to the temp directory; a final render passes null and leaves the
		// directory to buildOutputPath.
		if (createPreview) {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
		} else {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
		}

		// -y overwrites any existing file at the output path without prompting.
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

		// Built from the same live values, and formatted the same way, as the video filter.
		final String videoEffect = String.format(Locale.US, "histeq=strength=%.3f:intensity=%.3f", strength, intensity);
		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addImageWatermark(imageInfo, videoEffect, watermarkEnabled));

		// Image output always goes to the temp directory, and the extension is left to
		// buildOutputPath.
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);

		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

}
