/*
 * Applies a fixed color curve to a video or an image through ffmpeg command lines, and offers no
 * adjustable settings. The video builder chains the curve and watermark, an optional three-second
 * cut, encoding arguments and an output path. The image builder adds EXIF rotation and writes to
 * the temp directory. Both builders set outputFile to the path they chose.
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

public class DiamondEffect extends AbstractVideoEffect {

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_diamond;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    // No settings view, because the curve is fixed.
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

    // The red curve has six points and green and blue have four each, all ending at 1/1. The image
    // builder repeats the same points.
    String curves_params = "curves="
        + "r='0/0 .082353/.250980 .349020/.372549 .541176/.556863 .619608/.584314 1/1'"
        + ":g='0/0 .396078/.380392 .533333/.494118 1/1'"
        + ":b='0/0 .207843/.235294 .450980/.494118 1/1'";

    String waterMarkFilter = EffectUtils.addWatermark(selectedVideoFile, curves_params,
        watermarkEnabled);
    command.add(waterMarkFilter);

    // preview only
    if (shortPreview) {
      // Placed among the output options, -t cuts only the short preview to three seconds.
      command.add("-t");
      command.add("3");
    }

    // audio and video encoding
    List<String> encodeArgs = EffectEncodeArgs.buildEncodeArgs(selectedVideoFile,
        this, true);
    command.addAll(encodeArgs);

    // output file
    if ( shortPreview ) {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

    // -y overwrites an existing output without asking.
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

    String curves_params = "curves="
        + "r='0/0 .082353/.250980 .349020/.372549 .541176/.556863 .619608/.584314 1/1'"
        + ":g='0/0 .396078/.380392 .533333/.494118 1/1'"
        + ":b='0/0 .207843/.235294 .450980/.494118 1/1'";

    // Only the image builder adds EXIF rotation, and it does so before the watermark.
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
    return "Diamond";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
