package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

/**
 * Matroska Container Format.
 */
public class ContainerMKV implements VideoContainer {

    /**
     * Return true, if this codec is supported in the MKV container format.
     * We support everything possible, do not verify anything like in MP4
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        // Any video codec passes, including null, so no codec is verified here as MP4 does.
        return true;
    }

    /**
     * Return true, if this audio codec is supported in the MKV container format.
     * We support everything possible, do not verify anything like in MP4
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported in the MKV container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // Any audio codec passes too, so an MKV detection in ContainerFactory never fails the
        // codec checks.
        return true;
    }

    /**
     * Select a correct audio codec for the given video codec and channel count.
     *
     * @param videoCodec   video codec
     * @param channelCount channel count
     * @return suitable audio codec compatible with given video codec
     */
    @Override
    public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
        // more than two channels are encoded with AC3
        String codecName = "aac";
        // Example: a 6-channel input gets "ac3", while 1 or 2 channels get "aac". The video codec
        // is not considered.
        if (channelCount > 2) {
            if (AppConfig.DEBUG_LOGGING) AppLog.debug("ContainerMKV.getSuitableAudioCodecName, channel count: " + channelCount + " changing to AC3");
            codecName = "ac3";
        }

        return codecName;
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg4";
    }

    @Override
    public String getFileExtension() {
        return "mkv";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        return getFileExtension().equalsIgnoreCase(container.getFileExtension());
    }

    /**
     * Find a suitable video codec name for the given frame size.
     *
     * @param frameWidth  frame width
     * @param frameHeight frame height
     * @return name of the video codec to use
     */
    @Override
    public String selectVideoCodec(int frameWidth, int frameHeight) {
        // Frame size is ignored, and the result is always mpeg4.
        return "mpeg4";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "mkv";
    }


}
