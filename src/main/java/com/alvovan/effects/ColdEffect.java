/*
 * Recolors a video or an image with a fixed ffmpeg curves filter and has no settings of its own.
 * For video, the curve passes through the watermark helper, then an optional three-second cut,
 * encoding arguments and an output path are added. For images, EXIF rotation is added before the
 * image watermark and the result goes to the temp directory. Each builder leaves its output path
 * in outputFile.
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

public class ColdEffect extends AbstractVideoEffect {

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_cold;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    // No settings view is created, since the curve below is fixed.
    return null;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo selectedVideoFile, boolean shortPreview) {
    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(selectedVideoFile.fullPath);

    // video filters
    command.add("-vf");

    // The quoted point lists keep their spaces inside a single -vf argument, and the colons
    // separate the filter's per-channel options.
    String curves_params = "curves="
        + "r='0/0 .286275/.286275 .533333/.556863 .701961/.698039 .772549/.803922 1/1'"
        + ":g='0/0 .113725/.074510 .168627/.125490 .403922/.352941 1/1'"
        + ":b='0/0 .121569/.145098 .176471/.305882 .450980/.619608 .717647/.709804 .807843/.972549 1/1'";

    String waterMarkFilter = EffectUtils.addWatermark(selectedVideoFile, curves_params,
        watermarkEnabled);
    command.add(waterMarkFilter);

    // preview only
    if (shortPreview) {
      command.add("-t");
      command.add("3");
    }

    // audio and video encoding
    List<String> encodeArgs = EffectEncodeArgs.buildEncodeArgs(selectedVideoFile,
        this, true);
    command.addAll(encodeArgs);

    // output file
    if ( shortPreview ) {
      // Previews are written to the temp directory, while final renders pass no directory.
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

    // -y makes ffmpeg replace an existing file at outputFile without prompting.
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo imageInfo) {
    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(imageInfo.fullPath);

    // video filters
    command.add("-vf");

    // Copy of the preview curve, so a change must be made in both places.
    String curves_params = "curves="
        + "r='0/0 .286275/.286275 .533333/.556863 .701961/.698039 .772549/.803922 1/1'"
        + ":g='0/0 .113725/.074510 .168627/.125490 .403922/.352941 1/1'"
        + ":b='0/0 .121569/.145098 .176471/.305882 .450980/.619608 .717647/.709804 .807843/.972549 1/1'";
    // The rotation step runs before the watermark step. Each takes the filter string built so far
    // and returns an extended one.
    curves_params = EffectUtils.addExifRotation(curves_params, imageInfo);
    String waterMarkFilter = EffectUtils.addImageWatermark(imageInfo, curves_params, watermarkEnabled);
    command.add(waterMarkFilter);

    // output file
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String getName() {
    return "Cold";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
