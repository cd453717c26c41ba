/*
 * Fall color effect: applies one fixed ffmpeg curves filter to a video or an image, lets the
 * EffectUtils watermark helpers wrap it, and provides no settings view.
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

public class FallEffect extends AbstractVideoEffect {

  @Override
  public String getName() {
    return "Fall";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_fall;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo videoInfo, boolean preview) {
    List<String> command = new LinkedList<String>();
    command.clear();
    command.add("ffmpeg");
    command.add("-i");
    command.add(videoInfo.fullPath);

    // The same curves string is repeated in buildCommand, so a change to the look must be made in
    // both places.
    String filter = "curves=r='0/0 .250980/.247059 .462745/.525490':g='0/0 1/1':b='0/0 .274510/.031373 .384314/.250980 .721569/.600000 .913725/.803922 1/1'";
    filter = EffectUtils.addWatermark(videoInfo, filter, watermarkEnabled);

    command.add("-vf");
    command.add(filter);
    // Preview output is limited to 3 seconds and written to the app output directory; the full
    // render has no time limit and passes null as the directory.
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

    String filter = "curves=r='0/0 .250980/.247059 .462745/.525490':g='0/0 1/1':b='0/0 .274510/.031373 .384314/.250980 .721569/.600000 .913725/.803922 1/1'";
    // Rotation is appended before the watermark wrap, so the transpose steps stay inside the [in]
    // to [filteredImg] section of the graph.
    filter = EffectUtils.addExifRotation(filter, imageInfo);
    filter = EffectUtils.addImageWatermark(imageInfo, filter, watermarkEnabled);
    command.add("-vf");
    command.add(filter);

    // Images go to the output directory with a null extension argument, while the video paths ask
    // for mp4.
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return command.toArray(new String[command.size()]);
  }

  @Override
  public View createSettingsView(final Activity activity, final VideoInfo videoInfo) {
    return null;
  }
}
