/*
 * Applies a fixed ffmpeg curves filter, with set points per color channel, to a video or an image.
 * For video it adds the watermark, limits previews to 3 seconds, appends EffectEncodeArgs and
 * targets an mp4. For images it adds EXIF rotation and an image watermark and targets the temp
 * directory. Each call stores its target in outputFile.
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
 * Rainy video effect
 */
public class RainyVideoEffect extends AbstractVideoEffect {
  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_rainy;
  }

  @Override
  public View createSettingsView(Activity activity, VideoInfo source) {
    return null;
  }

  @Override
  public String getName() {
    return "Rainy";
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo source, boolean preview) {
    // The identical curves string is used again in buildCommand, so keep the two in step.
    String effectCommand = "curves=r='0/0 .207843/.231373 .294118/.301961 .494118/.600000 1/1':g='0/0 .239216/.270588 1/1':b='0/0 .160784/.262745 .356863/.482353 1/1'";

    List<String> cmd = new LinkedList<>();
    cmd.clear();
    cmd.add("ffmpeg");
    cmd.add("-i");
    cmd.add(source.fullPath);
    cmd.add("-vf");

    // The returned string combines the curves filter with the watermark, when it is enabled.
    effectCommand = EffectUtils.addWatermark(source, effectCommand, watermarkEnabled);
    cmd.add(effectCommand);

    // Previews are limited to 3 seconds of output.
    if (preview) {
      cmd.add("-t");
      cmd.add("3");
    }
    // Encode arguments must follow the filter and the time limit and precede the output path.
    cmd.addAll(EffectEncodeArgs.buildEncodeArgs(source, this, true));

    // The preview goes to the temp directory; the final file's location comes from FileNames with
    // a null directory.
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
    String effectCommand = "curves=r='0/0 .207843/.231373 .294118/.301961 .494118/.600000 1/1':g='0/0 .239216/.270588 1/1':b='0/0 .160784/.262745 .356863/.482353 1/1'";

    List<String> cmd = new LinkedList<>();
    cmd.clear();
    cmd.add("ffmpeg");
    cmd.add("-i");
    cmd.add(image.fullPath);
    cmd.add("-vf");
    // The image filter gets EXIF rotation first, then the image watermark.
    effectCommand = EffectUtils.addExifRotation(effectCommand, image);
    effectCommand = EffectUtils.addImageWatermark(image, effectCommand, watermarkEnabled);
    cmd.add(effectCommand);

    // Image output is always placed in the temp directory, with its extension left to FileNames.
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
