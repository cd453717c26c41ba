package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * 3GP Container Format.
 * It usually stores video data compressed with an MPEG-4 Part 2 or H.263 codec,
 * and audio data compressed with AMR-NB or AAC-LC codec.
 */
public class Container3GP implements VideoContainer {

    /**
     * Return true, if this codec is supported.
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        return videoCodec.getName().equals("h263") ||
                videoCodec.getName().equals("mpeg4") ||
                videoCodec.getName().equals("h264");
    }

    /**
     * Return true, if this audio codec is supported by the 3GP container format.
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported by the 3GP container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // A null audio codec and any uncompressed one are accepted outright. Among compressed
        // codecs only amr and aac pass.
        if (audioCodec == null || audioCodec.isUncompressed()) {
            return true;
        }
        return audioCodec.getName().equals("amr") || audioCodec.getName().equals("aac");
    }

    /**
     * Select a correct audio codec for the given video codec.
     * Selecting correct means without errors due to wrong combination.
     *
     * @param videoCodec   video codec
     * @param channelCount channel count
     * @return suitable audio codec compatible with given video codec
     */
    @Override
    public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
        // "aac" is the default. For h263, mono gets "amr" and more than one channel gets "aac". A
        // channel count of zero or below keeps "aac".
        String suitable = "aac";
        if (videoCodec.getName().equals("h263")) {
            if (channelCount == 1) {
                suitable = "amr";
            } else if (channelCount > 1) {
                suitable = "aac";
            }
        } else if (videoCodec.getName().equals("h264")) {
            suitable = "aac";
        } else if (videoCodec.getName().equals("mpeg4")) {
            suitable = "aac";
        }

        return suitable;
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg4";
    }

    @Override
    public String getFileExtension() {
        return "3gp";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "3gp";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        // A "3gpp" extension also counts as this container, matching createByExtension, which maps
        // both "3gp" and "3gpp" here.
        return getFileExtension().equalsIgnoreCase(container.getFileExtension())
                ||
                "3gpp".equalsIgnoreCase(container.getFileExtension());
    }

    /**
     * Find a suitable video codec name for the given frame size.
     *
     * @param frameWidth  frame width
     * @param frameHeight frame height
     * @return name of the first codec supporting the frame size, "mpeg4" if none does
     */
    @Override
    public String selectVideoCodec(int frameWidth, int frameHeight) {
        // The order here is h263, mpeg4, h264, unlike Container3G2, and the first codec whose
        // frame size check passes wins. If none passes, the result is "mpeg4". Example: a size
        // h263 rejects but mpeg4 accepts gives "mpeg4".
        String suitable = "mpeg4";

        boolean found = false;
        VideoCodec codec = VideoCodecFactory.createByName("h263");
        if (codec.supportsFrameSize(frameWidth, frameHeight)) {
            suitable = codec.getName();
            found = true;
        }
        if (!found) {
            if (AppConfig.DEBUG_LOGGING) AppLog.debug("Container3GP.getSuitableVideoCodecNameForSize - MPEG4");
            codec = VideoCodecFactory.createByName("mpeg4");
            if (codec.supportsFrameSize(frameWidth, frameHeight)) {
                suitable = codec.getName();
                found = true;
            }
        }
        if (!found) {
            if (AppConfig.DEBUG_LOGGING) AppLog.debug("Container3GP.getSuitableVideoCodecNameForSize - H264");
            codec = VideoCodecFactory.createByName("h264");
            if (codec.supportsFrameSize(frameWidth, frameHeight)) {
                suitable = codec.getName();
            }
        }
        return suitable;
    }
}
