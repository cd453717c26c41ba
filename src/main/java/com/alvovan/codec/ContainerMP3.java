package com.alvovan.codec;

/**
 * MP3 Container Format.
 * It contains only audio data. No video codec here.
 */
public class ContainerMP3 implements VideoContainer {

    /**
     * Return true, if this codec is supported.
     *
     * @param videoCodec Video codec to be tested.
     * @return True, if this codec is supported.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        // Audio-only format, so no video codec is ever accepted.
        return false;
    }

    /**
     * Return true, if this audio codec is supported by the MP3 container format.
     *
     * @param audioCodec audio codec to be tested
     * @return true, if this audio codec is supported by the MP3 container format.
     */
    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        // The audio codec must not be null here, unlike the other containers that accept null.
        // Only mp3 passes.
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
        // "VideoCodecNull" is the name returned both here and from selectVideoCodec, whatever the
        // frame size.
        return "VideoCodecNull";
    }

    @Override
    public String getFileExtension() {
        return "mp3";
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
        return "VideoCodecNull";
    }

    /**
     * Return a format name in terms of a muxer used for encoding.
     *
     * @return name of the muxer.
     */
    @Override
    public String getFormatName() {
        return "mp3";
    }
}
