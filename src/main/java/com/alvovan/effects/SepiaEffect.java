/*
 * Builds ffmpeg argument arrays that tint a video or an image sepia with a colorchannelmixer
 * filter, and offers no settings panel. For video, the filter goes either through -vf with the
 * watermark added, or, when a trim start is set, through -filter_complex by way of a helper that
 * also applies the trim. Each build writes its target path into the inherited outputFile field, so
 * that field holds the path of the most recently built command.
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
 * sepia - Produce a sepia tone effect with a colour channel mixer.
 * No configurable settings.
 */
public class SepiaEffect extends AbstractVideoEffect {
	
	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_sepia;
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
		// With a negative trimStart the simple -vf chain is used. Any other value hands the list
		// itself to the trim helper, which appends to it directly instead of returning a string.
		if (trimStart < 0) {
			ffmpegCommands.add("-vf");
			// Mixer order is rr:rg:rb:ra:gr:gg:gb:ga:br:bg:bb, so output red is .393R + .769G +
			// .189B, green .349R + .686G + .168B and blue .272R + .534G + .131B.
			final String effectString = "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
			String effect = EffectUtils.addWatermark(videoInfo, effectString, watermarkEnabled);
			ffmpegCommands.add(effect);
		}
		else {
			ffmpegCommands.add("-filter_complex");
			final String effectString = "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
			EffectUtils.addWatermarkWithTrim(ffmpegCommands, videoInfo, effectString, watermarkEnabled, trimStart, trimEnd);
		}
		
		// Placed before the output path, -t 3 caps the written preview at three seconds.
		if (addTimelimit) {
			ffmpegCommands.add("-t");
			ffmpegCommands.add("3");	
		}
		
        // encoding params
        ffmpegCommands.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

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
		final String effectStr = "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
		// Rotation is added to the filter string first, so the watermark helper receives the
		// already rotated chain.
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
	public String getName() { return "Sepia"; }
	
}
