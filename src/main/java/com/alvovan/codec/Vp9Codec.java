/*
 * Describes the vp9 video codec: accepts every frame size, is lossy, and uses quality values 2, 12
 * and 24.
 */
package com.alvovan.codec;

public class Vp9Codec implements VideoCodec {
    @Override
    public String getName() {
        return "vp9";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        // A vp8 codec does not match here, since only the exact name vp9 counts.
        return "vp9".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        return true;
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    @Override
    public int getDefaultQuality() {
        return 2; }

    @Override
    public int getMaxQuality() {
        return 12;
    }

    @Override
    public int getMinQuality() {
        return 24;
    }
}
