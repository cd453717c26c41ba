/*
 * Describes the AVI container. It accepts mpeg4 or mjpeg video and any audio, and always proposes
 * mpeg4 for video regardless of frame size. The audio choice depends on the video codec and, for
 * mpeg4, on the channel count.
 */
package com.alvovan.codec;

public class ContainerAVI implements VideoContainer {

    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        return videoCodec.getName().equals("mpeg4") || videoCodec.getName().equals("mjpeg");
    }

    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // Every audio codec is accepted, including null, without inspecting it.
        return true;
    }

    @Override
    public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
        String suitable = "mp2";
        // The channel test must come before the plain mpeg4 branch. With mpeg4, 6 channels yields
        // "ac3" and 2 channels yields "mp2". mjpeg yields "pcm_u8" for any channel count.
        if (videoCodec.getName().equals("mpeg4") && channelCount > 2) {
            suitable = "ac3";
        } else if (videoCodec.getName().equals("mpeg4")) {
            suitable = "mp2";
        } else if (videoCodec.getName().equals("mjpeg")) {
            suitable = "pcm_u8";
        }
        return suitable;
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg4";
    }

    @Override
    public String getFileExtension() {
        return "avi";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        return getFileExtension().equalsIgnoreCase(container.getFileExtension());
    }

    @Override
    public String selectVideoCodec(int frameWidth, int frameHeight) {
        return "mpeg4";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "avi";
    }
}
