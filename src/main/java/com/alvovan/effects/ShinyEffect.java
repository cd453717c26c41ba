/*
 * Builds ffmpeg commands that give a video or an image a shiny look through per-channel curves,
 * with no adjustable settings. Video commands add the watermark to the filter, optionally cap the
 * preview at three seconds, append shared encode arguments, and pick an output path that depends
 * on preview mode. Image commands chain the curves through EXIF rotation and then the image
 * watermark. The inherited outputFile field is reset on every build.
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
 * shiny - Apply a shiny effect to video.
 */
public class ShinyEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_shine;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
		// Nothing to do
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
		// Each channel lists input/output points that curves interpolates between. Ending at 0/0
		// and 1/1 keeps black and white fixed, while red input .403922 is lifted to .517647.
		final String effectStr = "curves=r='0/0 .290196/.258824 .403922/.517647 1/1':" +
								 "g='0/0 .325490/.298039 .368627/.407843 1/1':" +
								 "b='0/0 .156863/.207843 .313725/.325490 1/1'";
		String effect = EffectUtils.addWatermark(videoInfo, effectStr, watermarkEnabled);
		ffmpegCommands.add(effect);
		
		// The three-second limit appears only for previews, ahead of the encode arguments and
		// output path.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // A preview path lies in the app output directory. The full render passes null for the
        // directory instead.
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
		final String effectStr = "curves=r='0/0 .290196/.258824 .403922/.517647 1/1':" +
				 "g='0/0 .325490/.298039 .368627/.407843 1/1':" +
				 "b='0/0 .156863/.207843 .313725/.325490 1/1'";
		// Image filters reuse the video curve string unchanged, split over three literals.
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
	public String getName() { return "Shiny"; }
	
}
