/*
 * Describes WMA audio under the name "wma", with ".wma" files, a quality flag and a ceiling of
 * 255; stream copy happens only from another "wma" codec.
 */
package com.alvovan.codec;

public class WmaCodec implements AudioCodec {

  @Override
  public String getName() {
    return "wma";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    // Seven fixed rates from 8000 to 48000 pass; the container and channel count are ignored.
    return ((sampleRate == 8000) ||
        (sampleRate == 11025) ||
        (sampleRate == 22050) ||
        (sampleRate == 44100) ||
        (sampleRate == 16000) ||
        (sampleRate == 32000) ||
        (sampleRate == 48000));
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    // Rounds up to the next accepted rate, e.g. 12000 gives 16000 and 5000 gives 8000; rates above
    // 48000, such as 96000, drop to 44100.
    if (sampleRate <= 8000) {
      sampleRate = 8000;
    } else if (sampleRate <= 11025) {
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
    } else if (sampleRate > 48000) {
      sampleRate = 44100;
    }

    return sampleRate;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "wma".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".wma";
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
