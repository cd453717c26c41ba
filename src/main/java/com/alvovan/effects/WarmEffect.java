/*
 * Recolours video or images with a fixed per-channel ffmpeg curves filter and offers no settings
 * panel, so createSettingsView returns null. The video path adds the watermark, a 3-second limit
 * for previews and the shared EffectEncodeArgs encoding into an mp4. The image path adds EXIF
 * rotation, the image watermark and a fixed pixel format. Both record their destination in
 * outputFile before returning the argument array.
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
 * WarmEffect
 *
 */
public class WarmEffect 
extends AbstractVideoEffect
{
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_warm;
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
		// These are control points for the red, green and blue curves as input/output pairs. The
		// same literal is repeated in buildCommand and must be kept in sync.
		String effect = "curves=r='0/0 .34/.81 1/1':g='0/0 .55/.73 1/1':b='0/0 .60/.56 1/1'";
		command.add("-vf");

		effect = EffectUtils.addWatermark(videoInfo, effect, watermarkEnabled);
		
		command.add(effect);	

		// video preview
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
		command.add("-vf");
		
		String effect = "curves=r='0/0 .34/.81 1/1':g='0/0 .55/.73 1/1':b='0/0 .60/.56 1/1'";
		
		effect = EffectUtils.addExifRotation(effect, imageInfo);
	    effect = EffectUtils.addImageWatermark(imageInfo, effect, watermarkEnabled);
		
		command.add(effect);
        // Unlike the Blueish, Blur, Vignette and Vintage image commands, this one forces -pix_fmt
        // yuvj422p, a full-range YUV 4:2:2 format, on the output image.
        command.add("-pix_fmt");
        command.add("yuvj422p");
		
		// add output file name
		outputFile = FileNames.buildOutputPath(
						imageInfo.fullPath,
						AppDirectories.getInstance().getOutputDirectory(),
						null);
		// The output extension was null, so buildOutputPath decides it, and -y allows overwriting.
		command.add("-y");
		command.add(outputFile);
		
		return command.toArray(new String[command.size()]);
    }

	@Override
	public String getName() {
		return "Warm";
	}

	@Override
	public boolean hasSettings() {
		return true;
	}
}
