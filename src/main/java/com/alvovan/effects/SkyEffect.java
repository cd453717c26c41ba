/*
 * Builds ffmpeg commands that push colours toward a brighter blue with a curves filter, for a
 * video or a single image, and offers no settings panel. The video path adds the watermark,
 * applies an optional three-second preview limit and shared encode arguments, then writes to the
 * output directory for previews or the default location for full renders. The image path adds EXIF
 * rotation before the image watermark. Every build updates the inherited outputFile field.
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
 * sky - Enhance blue colors to make the sky bluer. Generates a bright blue boost. 
 * No adjustable params. 
 */
public class SkyEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_sky;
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
		// Red input .027451 maps to 0, which pulls the darkest reds to black. Blue input .192157
		// is raised to .258824, and the green points stay close to the diagonal.
		final String effectString = "curves=r='0/0 .027451/.000000 .294118/.231373 .568627/.498039 .858824/.792157 1/1' " +
										   ":g='0/0 .274510/.278431 .870588/.866667 1/1'" +
										   ":b='0/0 .192157/.258824 .772549/.847059 1/1'";
		String effect = EffectUtils.addWatermark(videoInfo, effectString, watermarkEnabled);
		ffmpegCommands.add(effect);
		
		// The -t 3 cap follows the filter, so it limits the output rather than the input.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // Only the preview is routed to the app output directory. The full render hands null as
        // the directory to buildOutputPath, and -y overwrites any existing file in both cases.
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
		final String effectStr = 
				"curves=r='0/0 .027451/.000000 .294118/.231373 .568627/.498039 .858824/.792157 1/1' " +
				 				   ":g='0/0 .274510/.278431 .870588/.866667 1/1'" +
				 				   ":b='0/0 .192157/.258824 .772549/.847059 1/1'";
		// The same three curves as the video filter, with rotation applied before the watermark is
		// added.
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
	public String getName() { return "Sky"; }
	
}
