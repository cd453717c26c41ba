/*
 * Applies ffmpeg's boxblur to video or images, with the blur radius chosen on a seek bar. radius
 * is the live value that both command builders read, while savedRadius is the committed value that
 * saveState/restoreState persist and that the panel's cancel button rolls back to.
 * createSettingsView inflates the panel once and wires its own OK and cancel buttons. The seek bar
 * updates radius on every step and notifies callback when a drag ends. Video commands add the
 * EffectEncodeArgs encoding and write mp4, while image commands add EXIF rotation and the image
 * watermark.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * BlurEffect
 * 
 * 	- Blur video frames with boxblur
 *
 */
public class BlurEffect 
extends AbstractVideoEffect
{

	/** 
	 * blur radius 
	 */
	private int radius = 5;
	
	private SeekBar seekBar = null;

	/**
	 * Last committed radius; the seek bar position is used as the radius directly, with no
	 * scaling.
	 */
	private int savedRadius = 5;
	
	public void saveState(Bundle state)
	{
		// The value is stored under the key m_SeekbarProgress, so restoreState must read it back
		// with that exact key.
		state.putInt("m_SeekbarProgress", savedRadius);
		super.saveState(state);
	}
	
	public void restoreState(Bundle state)
	{
		savedRadius = state.getInt("m_SeekbarProgress");
		// radius is reset as well, because setRadius is ignored until the panel exists and the
		// command builders read radius directly.
		radius = savedRadius;
		super.restoreState(state);
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_blur;
	}

	@Override
	public View createSettingsView(
	           final Activity activity, 
	           VideoInfo videoInfo) {
		
		View view = null;
		
		// An existing panel is shown again and reused along with its listeners and bar position.
		if(settingsView != null) {
			settingsView.setVisibility(View.VISIBLE);
			view = settingsView;
		}
		else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			settingsView = inflater.inflate(R.layout.video_effect_blur_settings, null);

			ImageButton cancelButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// Cancel puts the bar and radius back to the committed value, hides the panel,
					// and then notifies callback so it sees the reverted radius.
					setRadius(savedRadius, true);
			    	hideSettings(activity);
			    	
				    if(callback != null) {
						 callback.onChanged();
					 }
				}
			});

			ImageButton okButton = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// OK only commits the bar position as savedRadius. It does not call callback,
					// because a drag already reported its change when it ended.
					savedRadius = seekBar.getProgress();
			    	hideSettings(activity);
				}
			});

			seekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_blur_seekbar);
			
			// init seekbar with default value
			seekBar.setProgress(radius);
			
			// The listener is attached after the initial setProgress, so that first update does
			// not go through setRadius.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{				
			   @Override
			   public void onStopTrackingTouch(SeekBar seekBar) {
				   if(callback != null) {
					   callback.onChanged();
				   }
				}

			   public void onStartTrackingTouch(SeekBar seekBar) {
				}

		    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    		// Every step updates radius, but callback is only notified in
		    		// onStopTrackingTouch, once per drag.
		    		setRadius(progress, false);
				}
			});

			// This moves both the bar and radius to the committed value; it runs after the
			// listener is attached, so the listener may repeat the same assignment.
			setRadius(savedRadius, true);
			// Unlike the other effects with panels, this one returns its panel directly rather
			// than through super.createSettingsView.
			view = settingsView;
		}

		return view;
	}
	
	/**
	 * update seekbar UI control and value from slider position  
	 * @param value slider position
	 */
	private void setRadius(int value, boolean setSeekbar)
	{
		// Before the panel exists the call is ignored, which is why restoreState assigns radius
		// itself.
		if(settingsView != null) {
			
			if (setSeekbar)
			{
				seekBar.setProgress(value);
			}
			
			radius = value;
		}
	}
	
	/**
	 * build blur effect video encoding command
	 */
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean bForPreview) 
	{
		List<String> command = new LinkedList<String>();
		command.clear();
		
		command.add("ffmpeg");
		command.add("-i");
		command.add(videoInfo.fullPath);

		// boxblur's first two positional values are the luma radius and the luma power, and both
		// are set to radius: radius 5 gives boxblur=5:5, a 5-pixel box applied five times.
		// Locale.US keeps the digits ASCII.
		String blurStr = String.format(Locale.US, "boxblur=%d:%d", radius, radius);
		
		command.add("-vf");

		blurStr = EffectUtils.addWatermark(videoInfo, blurStr, watermarkEnabled);
		
		command.add(blurStr);

		// Create a video preview
		if(bForPreview) {
			// duration of preview video is 3 secs
			command.add("-t");
			command.add("3");
		}

		// add video encoding parameters
		command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));
		
		// add output file name
		if(bForPreview) {
			 // A preview goes to the app output directory, while a final render passes null and
			 // leaves the location to buildOutputPath.
			 outputFile = FileNames.buildOutputPath(
					 	videoInfo.fullPath,
					 	AppDirectories.getInstance().getOutputDirectory(),
					 	"mp4");
		}
		else {
			outputFile = FileNames.buildOutputPath(
							videoInfo.fullPath,
							null,
							"mp4");
		}
		
		command.add("-y");
		// -y makes ffmpeg overwrite an existing file at outputFile.
		command.add(outputFile);
		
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
		// This is the same filter string as the video path and must be kept in step with it.
		String blurStr = String.format(Locale.US, "boxblur=%d:%d", radius, radius);
		command.add("-vf");
		
		blurStr = EffectUtils.addExifRotation(blurStr, imageInfo);
		blurStr = EffectUtils.addImageWatermark(imageInfo, blurStr, watermarkEnabled);
		command.add(blurStr);
		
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
		return "Blur";
	}
	
	@Override
    public boolean hasSettings() 
    {
	    return true;
    }
}
