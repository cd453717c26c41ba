/*
 * Describes the 3G2 container. It accepts h263, mpeg4 or h264 video and AMR or AAC audio.
 * selectVideoCodec builds codecs through VideoCodecFactory and probes them in the order h263,
 * h264, mpeg4, keeping the first one that supports the frame size. The audio choice depends only
 * on the video codec name; channelCount is not read.
 */
package com.alvovan.codec;

public class Container3G2 implements VideoContainer {

    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        return videoCodec.getName().equals("h263") ||
                videoCodec.getName().equals("mpeg4") ||
                videoCodec.getName().equals("h264");
    }

    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // A missing or uncompressed audio track is treated as acceptable, so only compressed
        // codecs are checked by name.
        if (audioCodec == null || audioCodec.isUncompressed()) {
            return true;
        }
        return audioCodec.getName().equals("amr") || audioCodec.getName().equals("aac");
    }

    @Override
    public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
        // "amr" is also the result for any video codec outside the three named ones.
        String suitable = "amr";
        if (videoCodec.getName().equals("h263")) {
            suitable = "amr";
        } else if (videoCodec.getName().equals("h264")) {
            suitable = "aac";
        } else if (videoCodec.getName().equals("mpeg4")) {
            suitable = "aac";
        }
        return suitable;
    }

    @Override
    public String getVideoCodecName() {
        return "h263";
    }

    @Override
    public String getFileExtension() {
        return "3g2";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        // Two containers match only when their file extensions are equal, ignoring case.
        return getFileExtension().equalsIgnoreCase(container.getFileExtension());
    }

    @Override
    public String selectVideoCodec(int frameWidth, int frameHeight) {
        // If none of the three codecs supports the size, this initial "h263" is returned
        // unchanged.
        String suitable = "h263";

        boolean found = false;
        VideoCodec codec = VideoCodecFactory.createByName("h263");
        if (codec.supportsFrameSize(frameWidth, frameHeight)) {
            suitable = codec.getName();
            found = true;
        }

        // The found flag skips later probes once an earlier codec accepts the size.
        if (!found) {
            codec = VideoCodecFactory.createByName("h264");
            if (codec.supportsFrameSize(frameWidth, frameHeight)) {
                suitable = codec.getName();
                found = true;
            }
        }

        if (!found) {
            codec = VideoCodecFactory.createByName("mpeg4");
            if (codec.supportsFrameSize(frameWidth, frameHeight)) {
                suitable = codec.getName();
            }
        }

        return suitable;
    }

    @Override
    public String getFormatName() {
        return "3g2";
    }
}
