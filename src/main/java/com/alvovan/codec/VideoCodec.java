/*
 * Describes what a video codec must report: its name, the frame sizes it allows, compatibility
 * with another codec and its quality bounds.
 */
package com.alvovan.codec;

public interface VideoCodec {
    String getName();

    boolean supportsFrameSize(final int frameWidth, final int frameHeight);

    boolean isCompatibleWith(final VideoCodec otherCodec);

    boolean isLossless();

    int getDefaultQuality();

    int getMaxQuality();

    int getMinQuality();
}
