/*
 * Describes Vorbis audio under the name "vorbis": every sample rate is accepted and kept as given,
 * output files use ".ogg", a quality flag is supported with a ceiling of 255, and stream copy
 * happens only from another codec named "vorbis".
 */
package com.alvovan.codec;

public class VorbisCodec implements AudioCodec {

  @Override
  public String getName() {
    return "vorbis";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    return true;
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    return sampleRate;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "vorbis".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".ogg";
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
