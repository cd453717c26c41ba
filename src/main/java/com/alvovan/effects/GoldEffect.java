/*
 * Gold color effect: builds ffmpeg commands that run one fixed curves filter over a video or an
 * image. The EffectUtils helpers handle image rotation and the watermark overlay, and the effect
 * has no settings view.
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

public class GoldEffect extends AbstractVideoEffect {

  @Override
  public String getName() {
    return "Gold";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_gold;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // The identical curves string is used for images in buildCommand, so any change has to be
    // copied there too.
    String filter = "curves=r='0/0 .062745/.035294 .431373/.537255 1/1':g='0/0 .070588/.000000 .376471/.341176 .729412/.721569 1/1':b='0/0 .180392/.066667 .450980/.321569 1/1'";
    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);

    command.add("-vf");
    command.add(filter);
    // A preview is capped at 3 seconds and saved under the app output directory, while the full
    // render keeps the whole length and passes null as the directory.
    if (preview) {
      // show preview only for 3 seconds at most
      command.add("-t");
      command.add("3");
    }
    command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));
    if (preview) {
      outputFile = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
    }
    command.add("-y");
    command.add(outputFile);
    return command.toArray(new String[command.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo imageInfo) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(imageInfo.fullPath);

    String filter = "curves=r='0/0 .062745/.035294 .431373/.537255 1/1':g='0/0 .070588/.000000 .376471/.341176 .729412/.721569 1/1':b='0/0 .180392/.066667 .450980/.321569 1/1'";
    // addExifRotation runs first so the transpose steps end up inside the wrapped part of the
    // graph, ahead of the watermark overlay.
    filter = EffectUtils.addExifRotation(filter, imageInfo);
    filter = EffectUtils.addImageWatermark(imageInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);

    // Images are written to the output directory with a null extension argument rather than the
    // mp4 used for video.
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return command.toArray(new String[command.size()]);
  }

  @Override
  public View createSettingsView(Activity activity, final VideoInfo videoInfo) {
    return null;
  }
}
