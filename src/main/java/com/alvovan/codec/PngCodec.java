/*
 * Describes the png video codec: any frame size, matched by name, lossless, with fixed quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class PngCodec implements VideoCodec {
    @Override
    public String getName() {
        return "png";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "png".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        return true;
    }

    /**
     * Because it is lossless, re-encoding to png in the trim generator adds no video arguments at
     * all.
     */
    @Override
    public boolean isLossless() { return true; }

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
