/*
 * Builds ffmpeg commands that give a video or an image a soft, muted tone with per-channel curves,
 * and has no settings panel. Video commands add the watermark to the filter, cap previews at three
 * seconds, append shared encode arguments and choose the output location by preview mode. Image
 * commands run the same curves through EXIF rotation and then the image watermark. Each build
 * writes its target into the inherited outputFile field.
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
 * soft - Apply a soft focus effect to your video.
 */
public class SoftEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_soft;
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
		// Blue ends at 1/.905882, so full blue input tops out at .905882, while blue shadows are
		// lifted, with .066667 becoming .184314. Red input .031373 is pulled to 0.
		final String effectString = "curves=r='0/0 .031373/.000000 .537255/.505882 .803922/.811765 1/1':g='0/0 .101961/.109804 .619608/.619608 1/1':b='0/0 .066667/.184314 .756863/.717647 1/.905882'";
		String effect = EffectUtils.addWatermark(videoInfo, effectString, watermarkEnabled);
		ffmpegCommands.add(effect);
		
		// Limiting only previews to three seconds keeps full renders at their natural length.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // Previews land in the app output directory, while the full render passes null as the
        // directory. -y lets either run replace an existing file.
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
		// Identical to the video curves, split across lines.
		final String effectStr = "curves=r='0/0 .031373/.000000 .537255/.505882 .803922/.811765 1/1':" +
								"g='0/0 .101961/.109804 .619608/.619608 1/1':" +
								"b='0/0 .066667/.184314 .756863/.717647 1/.905882'";
		// Rotation is applied before the watermark is chained on.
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
	public String getName() { return "Soft"; }
	
}
