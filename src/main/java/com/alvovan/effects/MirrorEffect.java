/*
 * Builds ffmpeg commands that replace the right half of each frame of a video or image with a
 * mirror image of the left half. Both builders add input, filter, encode options (video only),
 * overwrite flag and output path in that order. Each stores the path in the inherited outputFile
 * field. Video commands can be a three-second preview in the temp directory; image commands always
 * write there.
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

public class MirrorEffect extends AbstractVideoEffect {

	@Override
	public String getName() {
		return "Mirror";
	}

	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_mirror;
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public View createSettingsView(Activity activity, VideoInfo videoInfo) {
		return null;
	}

	@Override
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean createPreview) {
		List<String> ffmpegCommand = new LinkedList<String>();

		ffmpegCommand.clear();

		ffmpegCommand.add("ffmpeg");

		ffmpegCommand.add("-i");
		ffmpegCommand.add(videoInfo.fullPath);

		// Setup the filter
		String videoEffect = "crop=iw/2:ih:0:0,split[tmp],pad=2*iw[left]; [tmp]hflip[right]; [left][right] overlay=W/2";

		ffmpegCommand.add("-vf");
		// The filter graph is passed to EffectUtils.addWatermark along with the watermarkEnabled
		// flag, and the resulting string is used as the -vf value.
		ffmpegCommand.add(EffectUtils.addWatermark(videoInfo, videoEffect, watermarkEnabled));

		// Only previews are limited to three seconds of output.
		if (createPreview) {
			ffmpegCommand.add("-t");
			ffmpegCommand.add("3");
		}

		// Encode options must come before the output path to apply to it.
		ffmpegCommand.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

		// Previews are written to the temp directory; a final render passes null as the
		// directory.
		if (createPreview) {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
		} else {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
		}

		// -y overwrites an existing output file without prompting.
		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

	@Override
	public String[] buildCommand(ImageInfo imageInfo) {
		List<String> ffmpegCommand = new LinkedList<String>();

		ffmpegCommand.clear();

		ffmpegCommand.add("ffmpeg");
		ffmpegCommand.add("-i");
		ffmpegCommand.add(imageInfo.fullPath);

		// This is the same graph as the video builder; it goes straight to the image watermark
		// step.
		String videoEffect = "crop=iw/2:ih:0:0,split[tmp],pad=2*iw[left]; [tmp]hflip[right]; [left][right] overlay=W/2";

		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addImageWatermark(imageInfo, videoEffect, watermarkEnabled));

		// Image output always goes to the temp directory, with a null extension rather than "mp4".
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);

		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

}
