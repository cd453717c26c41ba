package com.alvovan.codec;

/**
 * MP4 Container Format.
 */
public class ContainerMP4 implements VideoContainer {

  /**
   * Return true, if this codec is supported.
   *
   * @param videoCodec Video codec to be tested.
   * @return True, if this codec is supported.
   */
  @Override
  public boolean supportsVideoCodec(VideoCodec videoCodec) {
    // A null video codec returns false here instead of being dereferenced. Only mpeg4 and h264
    // pass.
    return videoCodec != null && (videoCodec.getName().equals("mpeg4") ||
            videoCodec.getName().equals("h264"));
  }

  /**
   * Return true, if this audio codec is supported by the MP4 container format.
   *
   * @param audioCodec audio codec to be tested
   * @return true, if this audio codec is supported by the MP4 container format.
   */
  @Override
  public boolean supportsAudioCodec(AudioCodec audioCodec) {
    // A null audio codec and any uncompressed one pass before the name check. Among compressed
    // codecs aac and mp3 are allowed.
    if (audioCodec == null || audioCodec.isUncompressed()) {
      return true;
    }
    return (audioCodec.getName().equals("aac")
            || audioCodec.getName().equals("mp3"));
  }

  /**
   * Select a correct audio codec for the given video codec.
   * Selecting correct means without errors due to wrong combination.
   *
   * @param videoCodec   video codec
   * @param channelCount channel count
   * @return suitable audio codec compatible with given video codec
   */
  @Override
  public String selectAudioCodec(VideoCodec videoCodec, int channelCount) {
    if (!videoCodec.getName().equals("h264") && videoCodec.getName().equals("mpeg4")) {
      // every video codec gets AAC
    }
    // "aac" is returned for every video codec and channel count.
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
    // "m4v" also counts as this container, matching createByExtension, which maps both "mp4" and
    // "m4v" here.
    return getFileExtension().equalsIgnoreCase(container.getFileExtension()) ||
        "m4v".equalsIgnoreCase(container.getFileExtension()) ;
  }

  /**
   * Find a suitable video codec name for the given frame size.
   *
   * @param frameWidth  frame width
   * @param frameHeight frame height
   * @return name of the video codec to use
   */
  @Override
  public String selectVideoCodec(int frameWidth, int frameHeight) {
    // Frame size is ignored, and the result is always mpeg4.
    return "mpeg4";
  }

  /**
   * Return a format name in terms of a muxer used for encoding.
   *
   * @return name of the muxer.
   */
  @Override
  public String getFormatName() {
    return "mp4";
  }
}
