package com.alvovan.codec;

/**
 * MPEG Container Format.
 * <p>
 * Supports only MPEG-1 and MPEG-2 video formats.
 * Use VOB format for advanced MPEG files
 */
public class ContainerMPG implements VideoContainer {

    /**
     * Return true, if this codec is supported.
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        // Only MPEG-1 and MPEG-2 video pass, so mpeg4 and h264 streams are rejected here.
        return videoCodec.getName().equals("mpeg2video") ||
                videoCodec.getName().equals("mpeg1video");
    }

    /**
     * Return true, if this audio codec is supported by the MPG container format.
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported by the MPG container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // A null audio codec and any uncompressed one pass. Among compressed codecs only mp2 and
        // mp3 are allowed.
        if (audioCodec == null || audioCodec.isUncompressed()) {
            return true;
        }
        return audioCodec.getName().equals("mp2") || audioCodec.getName().equals("mp3");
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
        // Always mp2, whatever the video codec or channel count.
        return "mp2";
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg2video";
    }

    @Override
    public String getFileExtension() {
        return "mpg";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        // Only "mpg" matches. ContainerFactory sends a "vob" extension to Mpeg2VobFormat instead.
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
        // Frame size is ignored, and the result is always mpeg2video.
        return "mpeg2video";
    }

    /**
     * Return format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "mpg";
    }
}
