/*
 * Describes the mpeg4 video codec: any frame size, lossy, matched by name, with fixed quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class Mpeg4Codec implements VideoCodec {

    @Override
    public String getName() {
        return "mpeg4";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        // The trim generator copies a video track only when this returns true for the chosen
        // output codec.
        return "mpeg4".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize  (int width, int height) {
        return true;
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    @Override
    public int getDefaultQuality() {
        return 2;
    }

    @Override
    public int getMaxQuality() {
        return 12;
    }

    @Override
    public int getMinQuality() {
        return 24;
    }
}
