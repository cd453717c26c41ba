/*
 * Describes MP3 audio: name "mp3", ".mp3" files, quality ceiling 255 with a quality flag;
 * sample-rate limits apply only when the container's extension is flv, compared without case.
 */
package com.alvovan.codec;

public class Mp3Codec implements AudioCodec {

  @Override
  public String getName() {
    return "mp3";
  }

  @Override
  public boolean supportsSampleRate(int sampleRate, VideoContainer container, int channelCount) {
    // container must be non-null because its extension is read first; outside flv every rate
    // passes.
    if (container.getFileExtension().equalsIgnoreCase("flv")) {
      return ((sampleRate == 11025) || (sampleRate == 22050) || (sampleRate == 44100));
    }
    return true;
  }

  @Override
  public int nearestSampleRate(int sampleRate, VideoContainer container) {
    // For flv the rate rounds up to 11025, 22050 or 44100, so anything above 22050, e.g. 48000,
    // becomes 44100; other containers keep the rate as given.
    if (container.getFileExtension().equalsIgnoreCase("flv")) {
      if (sampleRate <= 11025) {
        sampleRate = 11025;
      } else if (sampleRate <= 22050) {
        sampleRate = 22050;
      } else {
        sampleRate = 44100;
      }
    }
    return sampleRate;
  }

  @Override
  public boolean isCompatibleWith(AudioCodec codec) {
    if (codec == null) {
      return false;
    }
    return "mp3".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return ".mp3";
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
