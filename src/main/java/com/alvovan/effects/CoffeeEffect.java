/*
 * Applies a fixed per-channel tone curve to a video or an image by building ffmpeg command lines,
 * with no settings panel and no adjustable state. The video builder adds the curve, the watermark,
 * an optional three-second limit, the encoding arguments and an output path. The image builder
 * adds EXIF rotation instead of the time limit and encoding, and it writes to the temp directory.
 * Both builders store the destination in outputFile.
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

public class CoffeeEffect extends AbstractVideoEffect {

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_coffee;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    // Returns null because the effect has nothing to adjust.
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

    // Each of r, g and b lists input/output point pairs on a 0 to 1 scale. The ffmpeg curves
    // filter draws a smooth curve through them and remaps that channel.
    String curves_params = "curves="
        + "r='0/0 .309804/.309804 .698039/.631373 1/1'"
        + ":g='0/0 .356863/.364706 1/.894118'"
        + ":b='0/0 .270588/.427451 .498039/.529412 1/.815686'";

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
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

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

    // Must stay equal to the curve in buildPreviewCommand so that image output matches the video
    // preview.
    String curves_params = "curves="
        + "r='0/0 .309804/.309804 .698039/.631373 1/1'"
        + ":g='0/0 .356863/.364706 1/.894118'"
        + ":b='0/0 .270588/.427451 .498039/.529412 1/.815686'";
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
    return "Coffee";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
