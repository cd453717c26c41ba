package com.alvovan.codec;

public interface AudioCodec {
    String getName();

    /**
     * Checks if media container supports provided sample rate.
     *
     * @param sr           Sample rate
     * @param container    Container format to be checked
     * @param channelCount Number of audio channels
     * @return True if media container supports specified sample rate
     */
    boolean supportsSampleRate(final int sr, final VideoContainer container, final int channelCount);

    /**
     * Searches for a nearest sample rate supported by media container.
     *
     * @param sr        Sample rate that should be adjusted to the nearest that is supported by media container.
     * @param container Media container of interest.
     * @return Nearest supported sample rate of the source sample rate parameter.
     */
    int nearestSampleRate(final int sr, final VideoContainer container);

    /**
     * AacAudioCodec compares by name and rejects null.
     */
    boolean isCompatibleWith(final AudioCodec otherCodec);

    /**
     * Every container shown accepts an uncompressed codec whatever its name.
     */
    boolean isUncompressed();

    String getFileExtension();

    int getMaxQuality();

    boolean supportsQualityFlag();
}
