/*
 * Describes the mpeg2video video codec: all frame sizes, lossy, matched by name, with quality
 * values 2, 12 and 24.
 */
package com.alvovan.codec;

public class Mpeg2VideoCodec implements VideoCodec {

    @Override
    public String getName() {
        return "mpeg2video";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        // Name comparison is case-sensitive, so a codec reporting MPEG2VIDEO in capitals would not
        // match.
        return "mpeg2video".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize (int width, int height) {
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
