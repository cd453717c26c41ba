/*
 * Describes what an output container must report: the video and audio codecs it accepts, the ones
 * it picks for given dimensions or channel count, its names, and its identity by file extension.
 */
package com.alvovan.codec;

public interface VideoContainer {
    String getVideoCodecName();

    String getFormatName();

    boolean supportsVideoCodec(final VideoCodec videoCodec);

    boolean supportsAudioCodec(final AudioCodec audioCodec);

    String selectVideoCodec(final int videoWidth, final int videoHeight);

    String selectAudioCodec(final VideoCodec videoCodec, final int channelCount);

    String getFileExtension();

    boolean isSameContainer(final VideoContainer container);
}
