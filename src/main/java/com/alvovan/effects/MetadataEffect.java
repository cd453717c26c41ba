/*
 * Supplies only an icon, a name and a settings flag. createSettingsView and both command builders
 * return null, so no ffmpeg command line is produced here.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.View;

import com.alvovan.R;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

public class MetadataEffect extends AbstractVideoEffect {

  @Override
  public int getIconRes() {
    return R.drawable.ic_metadata;
  }

  @Override
  public View createSettingsView(Activity activity,
      VideoInfo selectedVideoFile) {
    return null;
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo selectedVideoFile, boolean shortPreview) {
    return null;
  }

  @Override
  public String[] buildCommand(ImageInfo imageFileInfo) {
    return null;
  }

  @Override
  public String getName() {
    return "Edit Metadata";
  }

  @Override
  public boolean hasSettings() {
    return true;
  }
}
