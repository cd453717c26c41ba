/*
 * Describes the VOB container. It accepts MPEG-1 or MPEG-2 video and mp2, mp3 or uncompressed
 * audio, and it picks mpeg2video for video with mp2 audio, or ac3 when there are more than two
 * channels.
 */
package com.alvovan.codec;

public class Mpeg2VobFormat implements VideoContainer {
    @Override
    public boolean supportsVideoCodec(final VideoCodec videoCodec) {
        return videoCodec.getName().equals("mpeg2video") || videoCodec.getName().equals("mpeg1video");
    }

    /**
     * The null check comes first, so a missing audio codec returns true before isUncompressed or
     * getName is called on it.
     */
    @Override
    public boolean supportsAudioCodec(final AudioCodec audioCodec) {
        // audio codecs that are compatible
        return audioCodec == null || audioCodec.isUncompressed() || audioCodec.getName().equals("mp2") || audioCodec.getName().equals("mp3");
    }

    @Override
    public String selectAudioCodec(final VideoCodec videoCodec, final int channelCount) {
        // For example, 6 channels give ac3, while 1 or 2 channels give mp2.
        if (channelCount > 2) {
            return "ac3";
        }
        return "mp2";
    }

    @Override
    public String getFormatName() {
        return "vob";
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg2video";
    }

    @Override
    public String getFileExtension() {
        return "vob";
    }

    @Override
    public boolean isSameContainer(final VideoContainer container) {
        // Matching uses only the other container's file extension, ignoring case.
        return "vob".equalsIgnoreCase(container.getFileExtension());
    }

    @Override
    public String selectVideoCodec(final int videoWidth, final int videoHeight) {
        // use MPEG-2 video codec for VOB container
        return "mpeg2video";
    }
}
