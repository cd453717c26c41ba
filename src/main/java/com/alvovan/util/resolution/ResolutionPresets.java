package com.alvovan.util.resolution;

import com.alvovan.videokit.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The output resolutions offered in the settings dialogs: the usual heights from 320 up to the
 * source height (plus the source height itself when it is not one of them), smallest first. The
 * width follows the source aspect ratio (16:9 when no video is set), rounded to an even number.
 * A dialog sets the source first, then reads the names and looks up the chosen preset by its
 * list position.
 */
public class ResolutionPresets {

    private static final int[] HEIGHTS = {320, 480, 720, 1080};

    private static ResolutionPresets instance = null;

    private final List<ResolutionPreset> presets = new ArrayList<>();

    public static synchronized ResolutionPresets getInstance() {
        if (instance == null) {
            instance = new ResolutionPresets();
            instance.build(1080, 16, 9);
        }
        return instance;
    }

    /**
     * Presets up to the given height, 16:9.
     */
    public void setMaxHeight(int maxHeight) {
        build(maxHeight, 16, 9);
    }

    /**
     * Presets up to the height of the video as shown (turned when rotated by 90 or 270 degrees),
     * in its aspect ratio.
     */
    public void setSourceVideo(VideoInfo video) {
        int width = video.getWidth();
        int height = video.getHeight();
        if (video.getRotation() == 90 || video.getRotation() == 270) {
            width = video.getHeight();
            height = video.getWidth();
        }
        if (width > 0 && height > 0) {
            build(height, width, height);
        } else {
            build(0, 16, 9);
        }
    }

    public String[] getResolutionNames() {
        String[] names = new String[presets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = presets.get(i).getWidth() + "x" + presets.get(i).getHeight();
        }
        return names;
    }

    public ResolutionPreset getPreset(int index) {
        return presets.get(index);
    }

    /**
     * The preset of the given height; null when there is none.
     */
    public ResolutionPreset getPresetForSize(int height) {
        for (ResolutionPreset preset : presets) {
            if (preset.getHeight() == height) {
                return preset;
            }
        }
        return null;
    }

    /**
     * An unknown (0) height gives all the usual heights.
     */
    private synchronized void build(int maxHeight, int aspectWidth, int aspectHeight) {
        if (maxHeight <= 0) {
            maxHeight = HEIGHTS[HEIGHTS.length - 1];
        }
        presets.clear();
        for (int height : HEIGHTS) {
            if (height < maxHeight) {
                add(height, aspectWidth, aspectHeight);
            }
        }
        add(maxHeight, aspectWidth, aspectHeight);
    }

    private void add(int height, int aspectWidth, int aspectHeight) {
        int width = Math.round((float) height * aspectWidth / aspectHeight / 2) * 2;
        presets.add(new ResolutionPreset(presets.size(), width, height - height % 2));
    }
}
