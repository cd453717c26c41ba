/*
 * Greenery color effect: builds ffmpeg commands that apply one fixed curves filter to a video or
 * an image. EffectUtils adds rotation and a watermark overlay, and there is no settings view.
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

public class GreeneryEffect extends AbstractVideoEffect {

  @Override
  public String getName() {
    return "Greenery";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_greenery;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // The curves string is duplicated in buildCommand, so both copies must be edited together.
    String filter = "curves=r='0/0 .909804/1.000000 1/1':g='0/0 .101961/.188235 1/1':b='0/0 .227451/.070588 1/1'";
    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);

    command.add("-vf");
    command.add(filter);
    // Previews stop after 3 seconds and go to the app output directory; full renders run the whole
    // video and pass null as the directory.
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

    String filter = "curves=r='0/0 .909804/1.000000 1/1':g='0/0 .101961/.188235 1/1':b='0/0 .227451/.070588 1/1'";
    // Rotation is appended before the watermark wrap so that it lands inside the filtered section
    // and not after [out].
    filter = EffectUtils.addExifRotation(filter, imageInfo);
    filter = EffectUtils.addImageWatermark(imageInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);

    // Image output passes a null extension argument, while video output asks for mp4.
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
