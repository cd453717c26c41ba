package com.alvovan.codec;

/**
 * Ogg Container Format.
 * Video codec: theora
 * Audio codec: vorbis
 */
public class ContainerOGG implements VideoContainer {

    /**
     * Return true, if this codec is supported.
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        // Only theora video passes.
        return videoCodec.getName().equals("theora");
    }

    /**
     * Return true, if this audio codec is supported by the Ogg container format.
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported by the Ogg container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // A null audio codec and any uncompressed one pass. Otherwise only vorbis is allowed.
        if (audioCodec == null || audioCodec.isUncompressed()) {
            return true;
        }
        return audioCodec.getName().equals("vorbis");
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
        // Always vorbis, whatever the video codec or channel count.
        return "vorbis";
    }

    @Override
    public String getVideoCodecName() {
        return "theora";
    }

    @Override
    public String getFileExtension() {
        return "ogg";
    }

    @Override
    public boolean isSameContainer(VideoContainer container) {
        // "ogv" also counts as this container, matching createByExtension, which maps both "ogg"
        // and "ogv" here.
        return getFileExtension().equalsIgnoreCase(container.getFileExtension())
                ||
                "ogv".equalsIgnoreCase(container.getFileExtension());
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
        // Frame size is ignored, and the result is always theora.
        return "theora";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "ogg";
    }
}
