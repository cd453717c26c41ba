/*
 * Describes 16-bit signed little-endian PCM under the name "pcm_s16le": any sample rate is
 * accepted, output files use ".wav", a quality flag is supported with a ceiling of 255, and stream
 * copy happens only from another "pcm_s16le" codec.
 */
package com.alvovan.codec;

public class Pcm16Codec implements AudioCodec {

  @Override
  public String getName() {
    return "pcm_s16le";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    return true;
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    // Rounds up to the next of eight rates, e.g. 12000 gives 16000 and 44100 stays 44100; anything
    // above 64000, such as 88200, becomes 96000.
    if (sampleRate <= 11025) {
      sampleRate = 11025;
    } else if (sampleRate <= 16000) {
      sampleRate = 16000;
    } else if (sampleRate <= 22050) {
      sampleRate = 22050;
    } else if (sampleRate <= 32000) {
      sampleRate = 32000;
    } else if (sampleRate <= 44100) {
      sampleRate = 44100;
    } else if (sampleRate <= 48000) {
      sampleRate = 48000;
    } else if (sampleRate <= 64000) {
      sampleRate = 64000;
    } else if (sampleRate > 64000) {
      sampleRate = 96000;
    }
    return sampleRate;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "pcm_s16le".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".wav";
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
