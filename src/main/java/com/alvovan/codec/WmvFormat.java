/*
 * Describes the WMV container. It accepts only video codecs named wmv, plus wma, uncompressed or
 * no audio, and it picks wmv with wma for any size or channel count.
 */
package com.alvovan.codec;

public class WmvFormat implements VideoContainer {
    @Override
    public boolean supportsVideoCodec(final VideoCodec videoCodec) {
        return videoCodec.getName().equals("wmv");
    }

    /**
     * The null check comes first, so a missing audio codec returns true before isUncompressed is
     * called on it.
     */
    @Override
    public boolean supportsAudioCodec(final AudioCodec audioCodec) {
        // audio codecs that are compatible
        return audioCodec == null || audioCodec.isUncompressed() || audioCodec.getName().equals("wma");
    }

    @Override
    public String selectAudioCodec(final VideoCodec videoCodec, final int channelCount) {
        return "wma";
    }

    @Override
    public String getFormatName() {
        return "wmv";
    }

    @Override
    public String getVideoCodecName() {
        return "wmv";
    }

    @Override
    public String getFileExtension() {
        return "wmv";
    }

    @Override
    public boolean isSameContainer(final VideoContainer container) {
        // Identity is decided by file extension alone, ignoring case.
        return "wmv".equalsIgnoreCase(container.getFileExtension());
    }

    @Override
    public String selectVideoCodec(final int videoWidth, final int videoHeight) {
        // WMV (Windows Media Video)
        return "wmv";
    }
}
