/*
 * Changes video playback speed by rescaling frame timestamps with setpts and, when possible, audio
 * with atempo, driven by a seekbar in a settings panel. setSpeedProgress maps a seekbar position
 * piecewise to the speed factor. Dragging updates speed live, OK commits the position into
 * progress, and Cancel restores speed from progress. saveState and restoreState carry only
 * progress, and buildPreviewCommand reads only speed. Images return null.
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
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Speed change effect: setpts for video, atempo for audio.
 */
public class SlowMotionEffect extends AbstractVideoEffect {

	private SeekBar speedBar = null;
	private TextView speedLabel = null;
	/**
	 * Speed at progress 0. Each step up to pivotProgress adds slowStep, and each step beyond it
	 * adds fastStep to 1.0.
	 */
	private final double minSpeed = 0.2;
	private final double maxSpeed = 1.0;
	private final double slowStep = 0.01;
	private final double fastStep = 0.025;
	/**
	 * At this position the slow branch reaches 0.2 + 0.01 × 80 = 1.0, where the fast branch takes
	 * over.
	 */
	private final int pivotProgress = 80;	
	/**
	 * Live factor read by buildPreviewCommand. It follows the bar while dragging, even before OK
	 * commits progress.
	 */
	private double speed = 1.0;
	/**
	 * progress is the committed seekbar value kept in the bundle. speed is recomputed from it
	 * whenever it is set or restored.
	 */
	private int progress = 80; // 1x speed
	
	public SlowMotionEffect() {
		
	}
	
	@Override
	public void saveState(Bundle bundle) {		
		bundle.putInt("m_SeekbarProgress", progress);
		super.saveState(bundle);
	}

	@Override
	public void restoreState(Bundle bundle) {
		// Bundle.getInt yields 0 for a missing key, which becomes speed 0.2. Passing true also
		// moves the bar if the panel exists.
		progress = bundle.getInt("m_SeekbarProgress");
		setSpeedProgress(progress, true);
		super.restoreState(bundle);
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_slow_motion_video_white_48dp;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {


		// The panel is inflated once and afterwards only shown again, so its listeners and bar
		// position persist.
		if (settingsView != null) {
			settingsView.setVisibility(View.VISIBLE);
		}
		else {
			// Inflate settings view
			LayoutInflater inflater = LayoutInflater.from(activity);
			settingsView = inflater.inflate(R.layout.video_effect_slowmotion_settings, null);

			// Setup callbacks
			ImageButton button = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
			// Cancel resets speed, bar and label from the committed progress, then hides the panel
			// and notifies the callback, if set, because dragging may have changed speed.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// restore last progressbar state
					setSpeedProgress(progress, true);
					// hide settings
					hideSettings(activity);
					if (callback != null) {
						callback.onChanged();
					}
				}
			});

			button = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
			// OK only stores the bar position, since the change listener has already updated speed
			// to match.
			button.setOnClickListener(new View.OnClickListener() {        
				@Override
				public void onClick(View v) {
					// save progress state
					progress = speedBar.getProgress();
					// hide settings
					hideSettings(activity);
				}
			});

			// Seekbar
			speedLabel = (TextView) settingsView.findViewById(R.id.video_effect_slowmotion_text);
			speedBar = (SeekBar) settingsView.findViewById(R.id.video_toolbox_audio_level_setting_seekbar);
			speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onProgressChanged(SeekBar seekBar, int prog, boolean fromUser) {
					// Passes false because the bar already shows prog. progress stays unchanged so
					// that Cancel can still revert.
					setSpeedProgress(prog, false);
				}
			});

			// set starting progress
			setSpeedProgress(this.progress, true);
		}

		return settingsView;
	}

	/**
	 * Speed is always recomputed. The seekbar and label are updated only once the settings view
	 * exists.
	 */
	private void setSpeedProgress (int prog, boolean setSeekbar) {		
		// Example: prog 50 gives 0.2 + 0.01 × 50 = 0.7, and prog 100 gives 1.0 + 0.025 × 20 = 1.5.
		if (prog <= pivotProgress) {
			this.speed = minSpeed + (slowStep * prog);
		}
		else {
			int progDifference = prog - pivotProgress;
			this.speed = 1.0 + (fastStep * progDifference);
		}

		// speedBar and speedLabel are set only when the panel is inflated, so this check keeps
		// restoreState from touching null views.
		if (this.settingsView != null) {
			if (setSeekbar) {
				this.speedBar.setProgress(prog);
			}

			final String progText = String.format(Locale.US, "Speed X %.2f", speed);
			this.speedLabel.setText(progText);
		}
	}


	@Override
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean addTimelimit) {
		List<String> ffmpegCommands = new LinkedList<String>();
		ffmpegCommands.clear();

		ffmpegCommands.add("ffmpeg");
		ffmpegCommands.add("-i");
		ffmpegCommands.add(videoInfo.fullPath);
		
		// video
		ffmpegCommands.add("-vf");
		final String videoSpeedStr = String.format(Locale.US, "%.2f", this.speed);
		// Speed 0.50 yields setpts=(1/0.50)*PTS, which doubles every timestamp and halves
		// playback. Locale.US keeps the dot ffmpeg expects.
		final String videoEffectString = "setpts=(1/" + videoSpeedStr + ")*PTS";
		ffmpegCommands.add(videoEffectString);

		// time limit for a preview
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			// Slowed output lasts 1/speed times longer than its source, so the limit is scaled to
			// cover the same source span. Speed 0.5 gives 3000.0 / 0.5 = 6000 before formatting.
			if (speed < 1.0) {
				final double previewDuration = 3000.0 / speed;
				final int iPreviewDuration = (int) Math.round(previewDuration);
				final String previewDurationStr = UiUtils.formatSeconds(iPreviewDuration);
				ffmpegCommands.add(previewDurationStr);
			}
			else {
				ffmpegCommands.add("3");
			}
		}
		
		// audio
        // audio speed is changed only in the range 0.5 - 2.0
		if (speed < 0.5 || speed > 2.0) {
			ffmpegCommands.add("-an"); // skip audio
		}
		else {
			// add audio only if the source does have audio
			if (videoInfo.getAvInfo().m_NumOfAudioStreams > 0) {
				ffmpegCommands.add("-af");
				final String audioSpeedStr = String.format(Locale.US, "%.2f", this.speed);
				final String audioSpeedFilter = "atempo=" + audioSpeedStr;
				ffmpegCommands.add(audioSpeedFilter);
			}
			else {
				ffmpegCommands.add("-an"); // skip audio, 
			}
		}

		
		// encoding params
        final boolean moveTimeLimitToEndOfCommand = false;
		ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, moveTimeLimitToEndOfCommand));

        if (addTimelimit) {
	        // Output File
	        outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), "mp4");
	
	        ffmpegCommands.add("-y"); // overwrite preview output file
	        ffmpegCommands.add(outputFile);
        } else {
	        // Output File
	        outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");

	        ffmpegCommands.add("-y"); // overwrite output file
	        ffmpegCommands.add(outputFile);
        }

        String[] commands = new String[ffmpegCommands.size()];
        
        commands = ffmpegCommands.toArray(commands);
		return commands;
	}

	@Override
	public String[] buildCommand(ImageInfo imageInfo) {
		// Not implemented
		return null;
	}

	@Override
	public boolean hasSettings() { return false; }
	
	@Override
	public String getName() { return "Slow / Fast"; }
	
}
