/*
 * Builds ffmpeg argument arrays that apply a fixed per-channel curves colour grade to a video or
 * to an image. Both builders add arguments in the same order: input, filter, encode options (video
 * only), then overwrite flag and output path. Each builder stores its chosen path in the inherited
 * outputFile field, so that field reflects the most recent build. Video commands can be limited to
 * a three-second preview written to the temp directory. Image commands always write to the temp
 * directory and add EXIF rotation to the filter.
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

public class BlueNatureEffect extends AbstractVideoEffect {

	@Override
	public String getName() {
		return "Blue Nature";
	}

	@Override
	public int getIconRes() {
		return R.drawable.effect_icon_back_for_nature;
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
		String videoEffect = "curves=r='0/0 .160784/.176471 .286275/.286275 .643137/.588235 .854902/.847059 1/1':";
		videoEffect += "g='.000000/.105882 .435294/.513725 .858824/.917647 1/1':";
		videoEffect += "b='0/0 .027451/.109804 .929412/.956863 1/1'";

		ffmpegCommand.add("-vf");
		// The raw curves string is not used directly as the -vf value; it is passed through
		// EffectUtils.addWatermark with the inherited watermarkEnabled flag, and that result is
		// used.
		ffmpegCommand.add(EffectUtils.addWatermark(videoInfo, videoEffect, watermarkEnabled));

		// Only previews are capped at three seconds of output; a final render keeps the full
		// length.
		if (createPreview) {
			ffmpegCommand.add("-t");
			ffmpegCommand.add("3");
		}

		// Encode options must come before the output path, because ffmpeg applies options to the
		// output file that follows them.
		ffmpegCommand.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

		// Previews are written to the temp directory; a final render passes null as the
		// directory.
		if (createPreview) {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
		} else {
			outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
		}

		// -y lets ffmpeg overwrite an existing file at the output path without prompting.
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

		// This curves string repeats the one in the video builder, so a change to the grade must
		// be made in both builders to keep image and video results matching.
		String videoEffect = "curves=r='0/0 .160784/.176471 .286275/.286275 .643137/.588235 .854902/.847059 1/1':";
		videoEffect += "g='.000000/.105882 .435294/.513725 .858824/.917647 1/1':";
		videoEffect += "b='0/0 .027451/.109804 .929412/.956863 1/1'";
		// Rotation is added to the chain before the watermark step wraps it.
		videoEffect = EffectUtils.addExifRotation(videoEffect, imageInfo);

		ffmpegCommand.add("-vf");
		ffmpegCommand.add(EffectUtils.addImageWatermark(imageInfo, videoEffect, watermarkEnabled));

		// Image output always goes to the temp directory.
		outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);

		ffmpegCommand.add("-y");
		ffmpegCommand.add(outputFile);

		return ffmpegCommand.toArray(new String[ffmpegCommand.size()]);
	}

}
