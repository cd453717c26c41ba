/*
 * Darkens frame borders with ffmpeg's vignette filter, with the vignette angle set from a seek bar
 * and, for video, an optional per-frame flicker. createSettingsView inflates the panel once; seek
 * bar steps update angle through setAngle, and a finished drag notifies callback.
 * onSettingsApplied commits the bar position and flicker checkbox into m_SeekbarProgress and
 * m_FlickeringEnabled, onSettingsCancelled rolls the controls back to them, and
 * saveState/restoreState persist both. buildPreviewCommand chooses a plain or flickering filter
 * and a trimmed or untrimmed chain, then appends the shared encoding arguments. buildCommand
 * always uses the plain filter for images.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * VignetteEffect
 * 
 *  - Darkness around the borders
 */
public class VignetteEffect 
extends AbstractVideoEffect
{
	/**
	 * Starts at PI/5 (about 0.63 rad) and keeps that value until setAngle runs with the panel
	 * present, even though the default position 50 maps to PI/4.
	 */
	private double angle = Math.PI / 5.0;
	
	private SeekBar seekBar = null;

	/**
	 * Stays null when the panel was built without a VideoInfo, which is why every use checks for
	 * null first.
	 */
	private CheckBox flickerCheckBox = null;

	
	/**
	 * Committed seek bar position; setAngle maps the default 50 to PI/4.
	 */
	private int m_SeekbarProgress = 50;
	
	private boolean m_FlickeringEnabled = false;
	
	public void saveState(Bundle state)
	{
		state.putInt("m_SeekbarProgress", m_SeekbarProgress);
		state.putBoolean("m_FlickeringEnabled", m_FlickeringEnabled);
		super.saveState(state);
	}
	
	public void restoreState(Bundle state)
	{
		m_SeekbarProgress = state.getInt("m_SeekbarProgress");
		// angle is not restored here; it is recomputed from the position only when setAngle next
		// runs with a settings view.
		m_FlickeringEnabled = state.getBoolean("m_FlickeringEnabled");
		super.restoreState(state);
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_vignette;
	}

	@Override
	public View createSettingsView(
	           final Activity activity, 
	           VideoInfo videoInfo) {
		View view = null;
		
		if (settingsView != null) 
		{
			settingsView.setVisibility(View.VISIBLE);
			view = settingsView;
		}
		else 
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			settingsView = inflater.inflate(R.layout.video_effect_vignette_settings, null);
			
			seekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_vignette_seekbar);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{				
			   @Override
			   public void onStopTrackingTouch(SeekBar seekBar) 
			   {
				   // callback is notified once per drag, when the finger lifts, rather than on
				   // every progress step.
				   if (callback != null)
				   {
					   callback.onChanged();
				   }
				}

				public void onStartTrackingTouch(SeekBar seekBar) {	}

		    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		    	{
		    		setAngle(progress, false);
				}
			});
			
			flickerCheckBox = (CheckBox) settingsView.findViewById(R.id.video_effect_vignette_flicker_checkbox);
			// Flicker exists only in the video command, so without a VideoInfo the checkbox is
			// hidden and dropped. Apply and cancel then leave m_FlickeringEnabled unchanged.
			if (videoInfo == null)
			{
				flickerCheckBox.setVisibility(View.GONE);
				flickerCheckBox = null;
			}

			// Runs after the listener is attached so angle matches the committed position. A
			// freshly built panel is returned through the superclass.
			setAngle(m_SeekbarProgress, true /*update seekbar*/);	
			view = super.createSettingsView(activity, videoInfo);
		}
		return view;
	}
		
	public void onSettingsCancelled()
	{
		// Restores both the bar and angle to the committed position, discarding unapplied drags.
		setAngle(m_SeekbarProgress, true /*update seekbar*/);
		if (flickerCheckBox != null)
		{
			flickerCheckBox.setChecked(m_FlickeringEnabled);
		}
	}
	
	public void onSettingsApplied()
	{
		m_SeekbarProgress = seekBar.getProgress();
		if (flickerCheckBox != null)
		{
			m_FlickeringEnabled = flickerCheckBox.isChecked();
		}
	}
	

	/**
	 * update seekbar UI control and value from slider position 
	 * @param value slider position
	 */
	private void setAngle(int value, boolean setSeekBar)
	{
		if(settingsView != null) 
		{
			if (setSeekBar)
			{
				seekBar.setProgress(value);
			}
			
			// Linear at PI/200 per step: position 50 gives 0.785 (printed as 0.79), and position
			// 100 gives 1.571 (printed as 1.57).
			angle = (Math.PI / 200) * value;	    		
		}
	}
	
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean previewEnabled) 
	{
		AppLog.debug("VignetteEffect.getFilterCommand," +
				"bForPreview: " + previewEnabled + 
				" trimStart: " + trimStart +
				" trimEnd: " + trimEnd);
				
		List<String> command = new LinkedList<String>();
		command.clear();
		command.add("ffmpeg");
		command.add("-i");
		command.add(videoInfo.fullPath);
		
		String vignetteCommand;
		if (m_FlickeringEnabled == false)
		{
			// Locale.US keeps a '.' decimal separator inside the filter expression whatever the
			// device locale.
			vignetteCommand = String.format(Locale.US, "vignette=angle=%.2f", angle);
		}
		else
		{
			// The flicker amplitude is an eighth of the angle. An angle of 0.785 gives 0.098,
			// producing vignette=0.79+random(1)*0.10:eval=frame. Because of eval=frame, ffmpeg
			// re-evaluates that expression on every frame, so the angle varies between the base
			// value and the base plus the amplitude.
			double flickering = angle / 8.0;
			vignetteCommand = String.format(Locale.US, "vignette=%.2f+random(1)*%.2f:eval=frame", angle, flickering);
		}
		
		if (trimStart < 0)
		{
			// Simple case, process whole video without trimming it.
			command.add("-vf");
			vignetteCommand = EffectUtils.addWatermark(videoInfo, vignetteCommand, watermarkEnabled);
			command.add(vignetteCommand);
		}
		else
		{
			// With a trim range the filter goes to -filter_complex. addWatermarkWithTrim appends
			// the graph arguments to command itself instead of returning a string.
			command.add("-filter_complex");
			EffectUtils.addWatermarkWithTrim(command, videoInfo, vignetteCommand, watermarkEnabled, trimStart, trimEnd);
		} 
		

		// video preview
		if(previewEnabled) 
		{
			// Previews are limited to 3 seconds.
			command.add("-t");
			command.add("3");
		}	
								
		// add video encoding parameters
		command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));
					
		// add output file name
		if (previewEnabled) 
		{
			 // A preview goes to the app output directory. A final render passes null and leaves
			 // the location to buildOutputPath.
			 outputFile = FileNames.buildOutputPath(
					 	videoInfo.fullPath,
					 	AppDirectories.getInstance().getOutputDirectory(),
					 	"mp4");
		}
		else 
		{
			outputFile = FileNames.buildOutputPath(
							videoInfo.fullPath,
							null,
							"mp4");
		}
		command.add("-y");
		// -y makes ffmpeg overwrite an existing file at outputFile.
		command.add(outputFile);

		// convert the list<String> to array<String>
	    return command.toArray(new String[command.size()]);
	}
	
	
	@Override
	public String[] buildCommand(
                    ImageInfo imageInfo)
    {
		List<String> command = new LinkedList<String>();
		command.clear();
		
		command.add("ffmpeg");
		command.add("-i");
		command.add(imageInfo.fullPath);
		command.add("-vf");
		// Images always use the plain angle form; m_FlickeringEnabled has no effect on them.
		String vignetteCommand = String.format(Locale.US, "vignette=angle=%.2f", angle);
		
		vignetteCommand = EffectUtils.addExifRotation(vignetteCommand, imageInfo);
		vignetteCommand = EffectUtils.addImageWatermark(imageInfo, vignetteCommand, watermarkEnabled);
		command.add(vignetteCommand);
		
		// add output file name
		outputFile = FileNames.buildOutputPath(
						imageInfo.fullPath,
						AppDirectories.getInstance().getOutputDirectory(),
						null);
		// The output extension was null, so buildOutputPath picks it, and -y allows overwriting.
		command.add("-y");
		command.add(outputFile);
		
		return command.toArray(new String[command.size()]);
    }

	@Override
	public String getName() {
		return "Vignette";
	}

	@Override
	public boolean hasSettings() {
		return true;
	}
}
