package com.alvovan.util.resolution;

/**
 * One output resolution offered to the user, at its place in the ResolutionPresets list.
 */
public class ResolutionPreset {

    private final int index;
    private final int width;
    private final int height;

    ResolutionPreset(int index, int width, int height) {
        this.index = index;
        this.width = width;
        this.height = height;
    }

    /**
     * Position in the list, the same as in ResolutionPresets.getResolutionNames().
     */
    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
