/*
 * Describes the h264 video codec: any frame size, lossy, matched by name, with fixed quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class H264Codec implements VideoCodec {

    @Override
    public String getName() {
        return "h264";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        // Matching compares names, so any instance reporting h264 counts, and null gives false.
        return "h264".equals(codec.getName());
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
