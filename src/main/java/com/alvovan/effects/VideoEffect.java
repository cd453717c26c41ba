/*
 * Contract for an effect: name, icon and description; main and settings views; building ffmpeg
 * arguments for an image or a video; enabled, visible and progress state; saving to and restoring
 * from a Bundle; and two listener hooks.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

public interface VideoEffect {

    /**
     * Nested callback that receives the changed effect itself, unlike ChangeListener's no-argument
     * onChanged.
     */
    public interface EffectListener {
        public void onEffectChanged(VideoEffect effect);
    }
    
	public String getName();

	public int getIconRes();	
	
	public View createView(Activity activity, boolean first);

	public View createSettingsView(Activity activity, VideoInfo videoInfo);

	public String getDescription();

	public String[] buildCommand(ImageInfo imageInfo);

	/**
	 * In the implementations shown, a true createPreview limits output to three seconds and writes
	 * it to the temp directory.
	 */
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean createPreview);

	public void setEnabled(boolean enabled);
	
	public void setVisible(boolean visible, Activity activity);

	public boolean hasSettings();

	public void setProgress(int progress, int max);

	public void saveState(Bundle outState);

	public void restoreState(Bundle savedInstanceState);

	public void setListener(EffectListener listener);

	public void setChangeListener(ChangeListener listener);

    public void hideSettings();	
}
