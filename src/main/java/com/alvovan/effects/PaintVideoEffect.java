/*
 * Applies an ffmpeg edgedetect filter in colormix mode to a video or an image, adding a watermark
 * through EffectUtils when it is enabled. Video commands re-encode with EffectEncodeArgs into an
 * mp4 and are cut to 3 seconds for previews. Image commands also apply EXIF rotation and write to
 * the temp directory.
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

/**
 * Paint video effect
 */
public class PaintVideoEffect extends AbstractVideoEffect {
  private int intensity = 20;
  private int offset = 0;

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_paint;
  }

  @Override
  public View createSettingsView(Activity activity, VideoInfo source) {
    return null;
  }

  @Override
  public String getName() {
    return "Paint";
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo source, boolean preview) {
    String effectCommand = "edgedetect=mode=colormix:high=0";

    List<String> cmd = new LinkedList<>();
    cmd.clear();
    cmd.add("ffmpeg");
    cmd.add("-i");
    cmd.add(source.fullPath);
    cmd.add("-vf");
    // The helper returns the filter string with the watermark combined in, so both go into the
    // single -vf argument.
    effectCommand = EffectUtils.addWatermark(source, effectCommand, watermarkEnabled);
    cmd.add(effectCommand);
    if (preview) {
      cmd.add("-t");
      cmd.add("3");
    }
    // Encode arguments sit after -t and before the output path, since ffmpeg applies output
    // options to the file that follows them.
    cmd.addAll(EffectEncodeArgs.buildEncodeArgs(source, this, true));

    // Both paths use the mp4 extension whatever the source container is; only the preview sets a
    // temp directory.
    if (preview) {
      outputFile = FileNames.buildOutputPath(source.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(source.fullPath, null, "mp4");
    }
    cmd.add("-y");
    cmd.add(outputFile);

    return cmd.toArray(new String[cmd.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo image) {
    String effectCommand = "edgedetect=mode=colormix:high=0";

    List<String> cmd = new LinkedList<>();
    cmd.clear();
    cmd.add("ffmpeg");
    cmd.add("-i");
    cmd.add(image.fullPath);
    cmd.add("-vf");
    // Rotation is added to the filter string first, and the image watermark helper then receives
    // that result.
    effectCommand = EffectUtils.addExifRotation(effectCommand, image);
    effectCommand = EffectUtils.addImageWatermark(image, effectCommand, watermarkEnabled);
    cmd.add(effectCommand);

    // Image output always goes to the temp directory, with a null extension left for FileNames to
    // resolve.
    outputFile = FileNames.buildOutputPath(image.fullPath, AppDirectories.getInstance().getTempDirectory(), null);
    cmd.add("-y");
    cmd.add(outputFile);

    return cmd.toArray(new String[cmd.size()]);
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
