package com.alvovan.codec;

/**
 * FLV Container Format.
 */
public class ContainerFLV implements VideoContainer {

    /**
     * Return true, if this codec is supported.
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        // Only "flv" video fits. CodecNameMapper turns ffmpeg's "flv1" into "flv", so streams
        // reported that way pass.
        return videoCodec.getName().equals("flv");
    }

    /**
     * Return true, if this audio codec is supported by the FLV container format.
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported by the FLV container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // A null audio codec and any uncompressed one are accepted. Otherwise only mp3 passes.
        if (audioCodec == null || audioCodec.isUncompressed())
            return true;
        return audioCodec.getName().equals("mp3");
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
        // Always mp3, whatever the video codec or channel count.
        return "mp3";
    }

    @Override
    public String getVideoCodecName() {
        return "flv";
    }

    @Override
    public String getFileExtension() {
        return "flv";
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
        // Frame size is ignored, and FLV always writes "flv" video.
        return "flv";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "flv";
    }
}
