package com.alvovan.codec;

/**
 * Default output container format, using MP4, a very common format with
 * similar behavior compared to MP4 format.
 */
public class ContainerDefault implements VideoContainer {
    /**
     * Fallback container that accepts every codec and picks mpeg4 with aac. It compares by the
     * "mp4" extension but reports the muxer name "default". ContainerFactory returns it when
     * neither detection fits the stream codecs.
     */
    @Override
    public boolean supportsVideoCodec(VideoCodec videoCodec) {
        return true;
    }

    @Override
    public boolean supportsAudioCodec(AudioCodec audioCodec) {
        return true;
    }

    @Override
    public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
        return "aac";
    }

    @Override
    public String getVideoCodecName() {
        return "mpeg4";
    }

    @Override
    public String getFileExtension() {
        return "mp4";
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
        return "default";
    }
}
