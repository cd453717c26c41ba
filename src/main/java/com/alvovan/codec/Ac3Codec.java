/*
 * Describes the ac3 audio codec for command building: it accepts every sample rate, keeps the rate
 * it is given, matches other codecs by name and reports itself as compressed.
 */
package com.alvovan.codec;

public class Ac3Codec implements AudioCodec {

    @Override
    public String getName() {
        return "ac3";
    }

    @Override
    public boolean supportsSampleRate(int sampleRate, VideoContainer videoContainer, int audioChannels) {
        // Always true, so the trim generator never adds an -ar option when it re-encodes to this
        // codec.
        return true;
    }

    @Override
    public int nearestSampleRate(int sampleRate, VideoContainer videoContainer) {
        return sampleRate;
    }

    @Override
    public boolean isCompatibleWith(AudioCodec codec) {
        if ( codec == null ) return false;
        return "ac3".equals(codec.getName());
    }

    @Override
    public boolean isUncompressed() {
        return false;
    }

    @Override
    public String getFileExtension() {
        return ".ac3";
    }
    
    @Override
    public int getMaxQuality() {
        return 255;
    }

	@Override
	public boolean supportsQualityFlag() {
		return true;
	}
}
