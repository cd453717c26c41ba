/*
 * Describes MP2 audio to the command generators: the name "mp2", ".mp2" files, a quality ceiling
 * of 255 and a quality flag; stream copy happens only from another "mp2" codec.
 */
package com.alvovan.codec;

public class Mp2Codec implements AudioCodec {

  @Override
  public String getName() {
    return "mp2";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    // Five fixed rates pass whatever the container or channel count; 8000 and 11025 are not among
    // them.
    return ((sampleRate == 16000) ||
        (sampleRate == 22050) ||
        (sampleRate == 44100) ||
        (sampleRate == 32000) ||
        (sampleRate == 48000));
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    // Rounds up to the next accepted rate, e.g. 8000 gives 16000 and 40000 gives 44100; anything
    // above 44100 becomes 48000.
    if (sampleRate <= 16000) {
      sampleRate = 16000;
    } else if (sampleRate <= 22050) {
      sampleRate = 22050;
    } else if (sampleRate <= 32000) {
      sampleRate = 32000;
    } else if (sampleRate <= 44100) {
      sampleRate = 44100;
    } else if (sampleRate > 44100) {
      sampleRate = 48000;
    }
    return sampleRate;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "mp2".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".mp2";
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
