/*
 * Applies ffmpeg's built-in vintage curves preset to video or images and has no settings panel, so
 * createSettingsView returns null. Both command builders keep the filter in a local named scale,
 * pass it through the EffectUtils watermark helpers and return the ffmpeg argument array,
 * recording the output path in outputFile. Video is re-encoded with EffectEncodeArgs into an mp4
 * and cut to 3 seconds for previews, while images get EXIF rotation before the watermark.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.View;

import com.alvovan.R;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * VintageEffect
 * 
 *  - Applies the vintage color curves preset
 *
 */
public class VintageEffect 
extends AbstractVideoEffect
{
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_vintage;
	}

	@Override
	
	public View createSettingsView(
	           final Activity activity, 
	           VideoInfo videoInfo) 
	{
		return null;
	}

	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean previewEnabled) 
	{
		List<String> command = new LinkedList<String>();
		command.clear();
		
		command.add("ffmpeg");
		command.add("-i");
		command.add(videoInfo.fullPath);
		// preset=vintage selects a curve set built into ffmpeg's curves filter, so no control
		// points are spelled out here.
		String scale = "curves=preset=vintage";
		command.add("-vf");

		scale = EffectUtils.addWatermark(videoInfo, scale, watermarkEnabled);
		
		command.add(scale);
		
		// Create a video preview
		if(previewEnabled) 
		{
			command.add("-t");
			command.add("3");
		}		

		// add video encoding parameters
		command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));
		
		// add output file name
		if (previewEnabled) 
		{
			 // A preview goes to the app output directory, while a final render passes null and
			 // leaves the location to buildOutputPath.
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
		// -y makes ffmpeg overwrite any earlier output at that path.
		command.add("-y");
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
		command.add("-vf");
		
		// This is the same filter string as the video path and must stay identical to it.
		String scale = "curves=preset=vintage";
		
		scale = EffectUtils.addExifRotation(scale, imageInfo);
	    scale = EffectUtils.addImageWatermark(imageInfo, scale, watermarkEnabled);
		
		command.add(scale);	
		
		// add output file name
		outputFile = FileNames.buildOutputPath(
						imageInfo.fullPath,
						AppDirectories.getInstance().getOutputDirectory(),
						null);
		// The output extension was null, so buildOutputPath decides it.
		command.add("-y");
		command.add(outputFile);
		
		return command.toArray(new String[command.size()]);
    }

	
	@Override
	public String getName() {
		return "Vintage";
	}

	@Override
	public boolean hasSettings() {
		return true;
	}
}
