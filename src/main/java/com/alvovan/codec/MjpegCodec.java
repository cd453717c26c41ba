/*
 * Describes the mjpeg video codec: any frame size, lossy, matched by name, with fixed quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class MjpegCodec implements VideoCodec {
    @Override
    public String getName() {
        return "mjpeg";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "mjpeg".equals(codec.getName());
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
        // The trim generator passes this value as the -q:v argument when it re-encodes to this
        // codec.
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
