/*
 * Builds ffmpeg commands that brighten a video or an image with lutyuv, doubling each luma sample
 * and leaving the chroma planes as they are. Both builders add input, filter, encode options
 * (video only), overwrite flag and output path in that order, and store the path in the inherited
 * outputFile field. Video commands can be a three-second preview written to the temp directory.
 * Image commands always go to the temp directory and add EXIF rotation.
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

public class LumaEffect extends AbstractVideoEffect {

	@Override
	public String getName() {
		return "Luma";
	}

	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_luma;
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
		String videoEffect = "lutyuv=y=2*val";

		ffmpegCommand.add("-vf");
		// The -vf value is the filter after EffectUtils.addWatermark has processed it using the
		// inherited watermarkEnabled flag.
		ffmpegCommand.add(EffectUtils.addWatermark(videoInfo, videoEffect, watermarkEnabled));

		// Only previews are capped at three seconds of output.
		if (createPreview) {
			ffmpegCommand.add("-t");
			ffmpegCommand.add("3");
		}

		// Encode options must precede the output path to apply to it.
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

		String videoEffect = "lutyuv=y=2*val";
		// Rotation is added to the chain before the watermark step wraps it.
		videoEffect = EffectUtils.addExifRotation(videoEffect, imageInfo);

		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addImageWatermark(imageInfo, videoEffect, watermarkEnabled));

		// Image output always goes to the temp directory.
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);

		// The image output path is passed with a null extension, unlike the "mp4" used for video.
		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

}
