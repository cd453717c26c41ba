/*
 * Gray effect: desaturates a video or an image with a lutyuv filter that fixes both chroma planes
 * at 128, the neutral value in 8-bit YUV, so only brightness remains. The EffectUtils helpers wrap
 * it with rotation and watermark steps, and there are no settings.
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

public class GrayEffect extends AbstractVideoEffect {
  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_gray;
  }

  @Override
  public String getName() {
    return "Gray";
  }

  @Override
  public boolean hasSettings() {
    return false;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // buildCommand uses the same filter text, so the two must change together.
    String filter = "lutyuv=u=128:v=128";
    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);

    command.add("-vf");
    command.add(filter);
    // Only the preview is capped at 3 seconds and written to the app output directory; the full
    // render passes null as the directory.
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

    String filter = "lutyuv=u=128:v=128";
    // Rotation goes in before the watermark wrap so the transpose steps stay inside the [in] to
    // [filteredImg] section.
    filter = EffectUtils.addExifRotation(filter, imageInfo);
    filter = EffectUtils.addImageWatermark(imageInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);

    // Images are written with a null extension argument, unlike the mp4 used for video.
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
