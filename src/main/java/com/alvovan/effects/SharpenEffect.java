/*
 * Builds ffmpeg commands that sharpen a video or an image with the unsharp filter on the luma
 * plane. The effect has no settings panel. Video uses -vf with the watermark added and an optional
 * three-second preview cap, and chooses the output location by preview or full render. Images have
 * EXIF rotation and then the image watermark added to the same filter. Each build overwrites the
 * inherited outputFile field with the path it targets.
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
Sharpen Effect
 */
public class SharpenEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_sharpen;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
		return null;
	}

	@Override
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean addTimelimit) {
		List<String> ffmpegCommands = new LinkedList<String>();
		ffmpegCommands.clear();
		
		ffmpegCommands.add("ffmpeg");
		ffmpegCommands.add("-i");
		ffmpegCommands.add(videoInfo.fullPath);
		ffmpegCommands.add("-vf");
		// A 7x7 luma matrix with a positive amount of 2.5 sharpens, because in unsharp a negative
		// amount would blur instead.
		final String effectString = "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5";
		String effect = EffectUtils.addWatermark(videoInfo, effectString, watermarkEnabled);
		ffmpegCommands.add(effect);
		
		// The cap is an output option, so only the first three seconds of the result are written.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // Previews go to the app output directory, while the full render passes null as the
        // directory to buildOutputPath. In both cases -y replaces an existing file without
        // prompting.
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
		List<String> ffmpegCommands = new LinkedList<String>();
		ffmpegCommands.clear();

		ffmpegCommands.add("ffmpeg");
		// Input File
		ffmpegCommands.add("-i");
		ffmpegCommands.add(imageInfo.fullPath);
		ffmpegCommands.add("-vf");
		final String effectStr = "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5";
		// The watermark is added after rotation, so it is placed on the rotated frame chain.
		String effectStrWithRotation = EffectUtils.addExifRotation(effectStr, imageInfo);
		ffmpegCommands.add(EffectUtils.addImageWatermark(imageInfo, effectStrWithRotation, watermarkEnabled));

		// Output File
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), null);

		ffmpegCommands.add("-y");
		ffmpegCommands.add(outputFile);

		String[] commands = new String[ffmpegCommands.size()];
		commands = ffmpegCommands.toArray(commands);		
		return commands;
	}

	@Override
	public boolean hasSettings() { return true; }

	@Override
	public String getName() { return "Sharpen"; }
	
}
