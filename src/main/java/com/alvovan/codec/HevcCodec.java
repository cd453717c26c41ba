/*
 * Describes the hevc video codec: accepts every frame size, is lossy, and returns fixed quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class HevcCodec implements VideoCodec {

    @Override
    public String getName() {
        return "hevc";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "hevc".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize (int width, int height) {
        return true;
    }

    @Override
    public boolean isLossless() {
        // Lossy, so a trim re-encode to it gets -vcodec, -q:v 2 and -r 30.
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
