/*
 * Describes the theora video codec: accepts every frame size, is lossy and is matched by the exact
 * name theora.
 */
package com.alvovan.codec;

public class TheoraCodec implements VideoCodec {
    @Override
    public String getName() {
        return "theora";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "theora".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        return true;
    }

    @Override
    public boolean isLossless() { return false; }

    @Override
    public int getDefaultQuality() {
        // Default quality 2 becomes the -q:v value when the trim generator re-encodes video to
        // this codec.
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
