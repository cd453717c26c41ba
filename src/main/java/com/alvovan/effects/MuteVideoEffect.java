/*
 * Removes the audio track from a video by building an ffmpeg command that copies the video stream
 * and drops audio, writing to a file whose extension comes from the source container. Image
 * sources produce no command, and there is no settings panel.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.View;

import com.alvovan.R;
import com.alvovan.codec.ContainerFactory;
import com.alvovan.codec.VideoContainer;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Remove audio track from the source video
 */
public class MuteVideoEffect extends AbstractVideoEffect {
  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_mute;
  }

  @Override
  public View createSettingsView(Activity activity, VideoInfo source) {
    return null;
  }

  @Override
  public String getName() {
    return "Mute";
  }

  /**
   * Preview runs are cut to 3 seconds and written to the temp directory, while full runs pass null
   * as the directory to FileNames.buildOutputPath; outputFile is replaced on each call.
   */
  @Override
  public String[] buildPreviewCommand(VideoInfo source, boolean preview) {
    List<String> cmd = new LinkedList<>();
    cmd.clear();
    cmd.add("ffmpeg");
    cmd.add("-i");
    cmd.add(source.fullPath);
    // Stream copy means no re-encode, so unlike the filter effects no encode arguments or
    // watermark are added.
    cmd.add("-vcodec");
    cmd.add("copy");
    cmd.add("-an");
    if (preview) {
      cmd.add("-t");
      cmd.add("3");
    }

    // build the correct output video container, or file extension
    VideoContainer outputVideoContainer = ContainerFactory
        .create(FileUtils.getExtension(source.fullPath), source.getAvInfo());
    if (preview) {
      outputFile = FileNames.buildOutputPath(source.fullPath, AppDirectories.getInstance().getTempDirectory(), outputVideoContainer.getFileExtension());
    } else {
      outputFile = FileNames.buildOutputPath(source.fullPath, null, outputVideoContainer.getFileExtension());
    }
    // -y lets ffmpeg overwrite an existing file at the output path.
    cmd.add("-y");
    cmd.add(outputFile);

    return cmd.toArray(new String[cmd.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo image) {
    // no CLI commands for an image source
    return null;
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
