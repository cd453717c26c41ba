/*
 * Describes a placeholder video codec that VideoCodecFactory returns for null or unknown names; it
 * accepts every size, counts as lossless and uses quality 1 throughout.
 */
package com.alvovan.codec;

public class NullVideoCodec implements VideoCodec {

    @Override
    public String getName() {
        return "VideoCodecNull";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "VideoCodecNull".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        // well, everything supported!
        return true;
    }

    @Override
    public boolean isLossless() {
        // Lossless, so the trim generator's addVideoCodecArgs adds no video encoder arguments for
        // it.
        return true;
    }

    @Override
    public int getDefaultQuality() { return 1; }

    @Override
    public int getMaxQuality() {
        return 1;
    }

    @Override
    public int getMinQuality() {
        return 1;
    }
}
