/*
 * Describes the WebM container. It accepts vp8 or vp9 video with vorbis, uncompressed or no audio,
 * and it picks vp8 and vorbis whatever the frame size or channel count.
 */
package com.alvovan.codec;

public class WebmFormat implements VideoContainer {
    @Override
    public boolean supportsVideoCodec(final VideoCodec videoCodec) {
        return videoCodec.getName().equals("vp8") || videoCodec.getName().equals("vp9");
    }

    /**
     * Null is checked first and accepted, so isUncompressed is never called on a missing codec.
     */
    @Override
    public boolean supportsAudioCodec(final AudioCodec audioCodec) {
        // audio codecs that are compatible
        return audioCodec == null || audioCodec.isUncompressed() || audioCodec.getName().equals("vorbis");

    }

    @Override
    public String selectAudioCodec(final VideoCodec videoCodec, final int channelCount) {
        return "vorbis";
    }

    @Override
    public String getFormatName() {
        return "webm";
    }

    @Override
    public String getVideoCodecName() {
        return "vp8";
    }

    @Override
    public String getFileExtension() {
        return "webm";
    }

    @Override
    public boolean isSameContainer(final VideoContainer container) {
        // Two containers count as the same when the other's extension equals webm, ignoring case.
        return "webm".equalsIgnoreCase(container.getFileExtension());
    }

    @Override
    public String selectVideoCodec(final int videoWidth, final int videoHeight) {
        return "vp8";
    }
}
