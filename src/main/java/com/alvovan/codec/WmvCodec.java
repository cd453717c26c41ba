/*
 * Describes the wmv video codec: any frame size, lossy, matched by name, with fixed quality values
 * 2, 12 and 24.
 */
package com.alvovan.codec;

public class WmvCodec implements VideoCodec {
    @Override
    public String getName() {
        return "wmv";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        // VideoCodecFactory caches this object under wmv, so repeated lookups return an instance
        // that matches itself.
        return "wmv".equals(codec.getName());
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
