/*
 * Describes AMR audio to the command generators: a compressed codec named "amr" with ".amr" files,
 * a quality ceiling of 255 and no quality flag.
 */
package com.alvovan.codec;

public class AmrCodec implements AudioCodec {

  @Override
  public String getName() {
    return "amr";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    // Both conditions must hold, so 8000 Hz stereo and 16000 Hz mono are both rejected.
    return (sampleRate == 8000) && (channelCount == 1);
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    // Both arguments are ignored; any rate, e.g. 44100, maps to 8000.
    return 8000;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "amr".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".amr";
  }

  @Override
  public int getMaxQuality() {
    return 255;
  }

  @Override
  public boolean supportsQualityFlag() {
    return false;
  }
}
