/*
 * Foggy color effect: a fixed ffmpeg curves filter is built into a video or image command, wrapped
 * by the EffectUtils watermark helpers, and written to an output path from FileNames; there is no
 * settings view.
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

public class FoggyEffect extends AbstractVideoEffect {

  @Override
  public String getName() {
    return "Foggy";
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // This curves string appears again in buildCommand, so both copies must be edited together to
    // keep video and image results alike.
    String filter = "curves=r='0/0 .400000/.352941 .435294/.423529 1/1':g='0/0 .325490/.286275 .364706/.352941 1/1':b='0/0 .337255/.392157 .474510/.462745 1/1'";
    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);

    command.add("-vf");
    command.add(filter);
    // The 3-second limit and the output directory apply only to previews; the full render runs the
    // whole video and passes null as the directory.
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

    String filter = "curves=r='0/0 .400000/.352941 .435294/.423529 1/1':g='0/0 .325490/.286275 .364706/.352941 1/1':b='0/0 .337255/.392157 .474510/.462745 1/1'";
    // Orientation is applied before the watermark wrap, because addExifRotation appends to the end
    // of the chain and must stay ahead of the final [out] label.
    filter = EffectUtils.addExifRotation(filter, imageInfo);
    filter = EffectUtils.addImageWatermark(imageInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);

    // Image output uses a null extension argument, unlike the mp4 requested for video.
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return command.toArray(new String[command.size()]);
  }

  @Override
  public View createSettingsView(Activity activity, final VideoInfo videoInfo) {
    return null;
  }

  @Override
  public boolean hasSettings() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_foggy_blue;
  }
}
