/*
 * Stands for the absence of an audio codec: it accepts and keeps any sample rate, reports itself
 * uncompressed with a ".wav" extension, and matches only another codec named "AudioCodecNull", the
 * name the crop and rotate generators check before skipping their audio encoding arguments.
 */
package com.alvovan.codec;

public class NullAudioCodec implements AudioCodec {

  @Override
  public String getName() {
    return "AudioCodecNull";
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
    return "AudioCodecNull".equals(codec.getName());
  }

  @Override
  public boolean isUncompressed() {
    return true;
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
    return false;
  }
}
