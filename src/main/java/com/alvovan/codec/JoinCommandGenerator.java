/*
 * Builds a join action for a list of videos by deriving the codecs and container from the first
 * video only and passing them, with the list and the name "AlvoVan_join", to MergeUtils. Before
 * that it sums the list's durations into totalDuration.
 */
package com.alvovan.codec;

import com.alvovan.action.FileProcessAction;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.List;

public class JoinCommandGenerator {

  /**
   * Kept in step by hand: the text form is seconds, the int form is the same limit in
   * milliseconds.
   */
  public static String maxDurationText = "60";
  public static int maxDurationMs = 60 * 1000;

  private String joinOutputName = null;
  private VideoContainer format = null;
  private VideoCodec videoCodec = null;
  private AudioCodec audioCodec = null;
  private int totalDuration = 0;
  private boolean limitDuration = false;

  private void setupCodecs(VideoInfo videoInfo, MediaInfo mediaInfo) {
    String videoCodecName = CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_VideoCodecName);
    videoCodec = VideoCodecFactory.createByName(videoCodecName);
    String audioCodecName = CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName);
    audioCodec = AudioCodecFactory.createByName(audioCodecName);
    format = ContainerFactory.create(FileUtils.getExtension(videoInfo.fullPath), videoInfo.getAvInfo());
  }

  public FileProcessAction generateJoinAction(List<VideoInfo> videoList) {
    // The list must be non-empty, since get(0) throws on an empty list and only that entry decides
    // codecs and container.
    setupCodecs(videoList.get(0), null);
    computeTotalDuration(videoList);
    return MergeUtils.generateJoinAction(videoList, format, videoCodec, audioCodec,
        "AlvoVan_join");
  }

  private void computeTotalDuration(List<VideoInfo> videoList) {
    totalDuration = 0;
    for (int i = 0; i < videoList.size(); i++) {
      totalDuration += videoList.get(i).getDuration();
    }

    // A single clip longer than maxDurationMs, e.g. 90000 ms, is counted as 60000 ms when
    // limitDuration is true.
    if (videoList.size() == 1 && limitDuration) {
      if (videoList.get(0).getDuration() > maxDurationMs) {
        totalDuration = maxDurationMs;
      }
    }
  }
}
