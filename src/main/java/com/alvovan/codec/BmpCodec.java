/*
 * Describes the bmp video codec: any frame size, matched by name, flagged lossless, with fixed
 * quality values 2, 12 and 24.
 */
package com.alvovan.codec;

public class BmpCodec implements VideoCodec {
    @Override
    public String getName() {
        return "bmp";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "bmp".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        return true;
    }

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
