/*
 * Builds ffmpeg commands that give a video or an image an underwater colour cast through
 * per-channel curves, with no settings panel. The video path adds the watermark to the filter,
 * limits previews to three seconds, appends shared encode arguments and writes either to the
 * output directory for previews or to the default location. The image path adds EXIF rotation
 * first and then the image watermark. Each build stores its path in the inherited outputFile
 * field.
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
 * underwater - Give underwater feel to video.
 */
public class UnderwaterEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_underwater;
	}

	@Override
	public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
		// nothing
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
		// Blue starts at 0/.160784, so black gains a blue floor of .160784. Green shadows are
		// raised, with .082353 becoming .2, while red mid-tones are pulled down, with .384314
		// becoming .309804.
		final String effectString = "curves=r='0/0 .125490/.105882 .384314/.309804 .835294/.780392 1/1':" +
								  			   "g='0/0 .082353/.200000 .313725/.388235 .596078/.662745 1/1':" +
								  			   "b='0/.160784 .301961/.392157 .839216/.839216 1/1'";
		String effect = EffectUtils.addWatermark(videoInfo, effectString, watermarkEnabled);
		ffmpegCommands.add(effect);
		
		// The -t 3 output limit appears only in preview commands.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // Previews go into the app output directory, and the full render passes null as the
        // directory. -y replaces any existing file at either path.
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
		final String effectStr = "curves=r='0/0 .125490/.105882 .384314/.309804 .835294/.780392 1/1':" +
				  			   "g='0/0 .082353/.200000 .313725/.388235 .596078/.662745 1/1':" +
				  			   "b='0/.160784 .301961/.392157 .839216/.839216 1/1'";
		// The image filter repeats the video curves, and rotation is added before the watermark so
		// the watermark helper receives the rotated chain.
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
	public String getName() { return "Underwater"; }
	
}
