/*
 * The unaltered-video entry in the effect gallery: it supplies an icon and a name but no settings
 * panel, and both command builders return null, so no command is built for a video or an image.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.View;

import com.alvovan.R;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

/**
 * Original video version
 */
public class OriginalVideoEffect extends AbstractVideoEffect {
  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back;
  }

  @Override
  public View createSettingsView(Activity activity, VideoInfo source) {
    return null;
  }

  @Override
  public String getName() {
    return "Original";
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo source, boolean preview) {
    return null;
  }

  @Override
  public String[] buildCommand(ImageInfo image) {
    return null;
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
