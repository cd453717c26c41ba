/*
 * Builds an ffmpeg argument array that overlays an image on a video only between two times,
 * re-encodes the video to mpeg4 at 30 fps into an mp4 container, and either copies or re-encodes
 * the audio. generateOverlayCommand refills the shared commandArgs list and sets outputPath, so
 * getOutputPath reflects only the most recent call. The image path goes through escapeFilterValue
 * before it is placed in the filter string.
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class OverlayCommandGenerator {

  /**
   * Reused across calls and cleared at the start of each generation; the returned array is a
   * separate copy.
   */
  private List<String> commandArgs = null;
  /**
   * Stays null until generateOverlayCommand has run once.
   */
  private String outputPath = null;

  public OverlayCommandGenerator() {
    commandArgs = new LinkedList<>();
  }

  public String getOutputPath() {
    return outputPath;
  }

  public String[] generateOverlayCommand(
      final int startTime,
      final int endTime,
      final VideoInfo videoInfo,
      final String imageFilePath,
      final int xPos,
      final int yPos) {
    AppLog.debug("OverlayCommandGenerator.generateOverlayCommand, W=" + videoInfo.getWidth() + " H=" + videoInfo.getHeight() + " xPos=" + xPos + " yPos=" + yPos);

    final boolean hasAudio = videoInfo.getAvInfo().m_NumOfAudioStreams > 0;

    // The path sits inside a filter string, so characters such as ':' or ',' must be escaped or
    // ffmpeg would split the value at them.
    String movieOption = "movie=" + escapeFilterValue(imageFilePath);
    String main = movieOption + " [watermark]; ";
    String filterComplex = "";
    if (filterComplex.isEmpty()) {
      // Produces "movie=<path> [watermark];  [in] [watermark] ", feeding the input and the image
      // into the overlay filter.
      filterComplex = main + " [in] [watermark] ";
    } else {
      filterComplex = filterComplex + main + " [in] ";
      filterComplex += " [rotatedVideo], [rotatedVideo] [watermark] ";
    }

    // With xPos=10, yPos=20, startTime=5 and endTime=15 this appends
    // "overlay=x=10:y=20:enable='between(t,5,15)'"; Locale.US keeps the digits ASCII.
    filterComplex += String.format(Locale.US, "overlay=x=%d:y=%d:enable='between(t,%d,%d)'", xPos, yPos, startTime, endTime);

    commandArgs.clear();
    commandArgs.add("ffmpeg");
    commandArgs.add("-i");
    commandArgs.add(videoInfo.fullPath);

    commandArgs.add("-vf");
    commandArgs.add(filterComplex);

    // map streams to output
    commandArgs.add("-map");
    commandArgs.add("0:v");

    if (hasAudio) {
      commandArgs.add("-map");
      // The trailing '?' tells ffmpeg the audio mapping is optional.
      commandArgs.add("0:a?");
    }

    AudioCodecFactory.createByName(CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName));
    VideoContainer sourceContainer = ContainerFactory.create(FileUtils.getExtension(videoInfo.fullPath), videoInfo.getAvInfo());
    // A NullAudioCodec stands in when there is no audio stream, so sourceAudioCodec is never null.
    AudioCodec sourceAudioCodec = videoInfo.getAvInfo().m_NumOfAudioStreams < 1
        ? new NullAudioCodec()
        : AudioCodecFactory.createByName(CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName));
    VideoContainer outputContainer = ContainerFactory.create("mp4", null);
    AudioCodecFactory.createByName("aac");
    VideoCodec videoCodec = VideoCodecFactory.createByName("mpeg4");

    commandArgs.add("-vcodec");
    commandArgs.add(CodecNameMapper.toEncoderName(videoCodec.getName()));
    commandArgs.add("-r");
    commandArgs.add("30");
    commandArgs.add("-q:v");
    commandArgs.add(String.format(Locale.US, "%d", videoCodec.getDefaultQuality()));

    if (hasAudio) {
      // The mp4 container picks the audio codec from the chosen video codec and the source channel
      // count.
      AudioCodec outputAudioCodec = AudioCodecFactory.createByName(
          outputContainer.selectAudioCodec(videoCodec, videoInfo.getAvInfo().getAudioChannelCount()));
      if (outputAudioCodec.isCompatibleWith(sourceAudioCodec)) {
        // source audio can be kept without re-encoding
        commandArgs.add("-acodec");
        commandArgs.add("copy");
      } else {
        commandArgs.add("-acodec");
        commandArgs.add(CodecNameMapper.toEncoderName(outputAudioCodec.getName()));
        commandArgs.add("-q:a");
        commandArgs.add(String.format(Locale.US, "%d", outputAudioCodec.getMaxQuality()));
        int m_AudioSampleRate = videoInfo.getAvInfo().m_AudioSampleRate;
        // If the encoder cannot use the source rate, the audio is resampled to the nearest rate it
        // supports.
        if (!outputAudioCodec.supportsSampleRate(m_AudioSampleRate, sourceContainer, videoInfo.getAvInfo().getAudioChannelCount())) {
          commandArgs.add("-ar");
          commandArgs.add(String.valueOf(outputAudioCodec.nearestSampleRate(m_AudioSampleRate, sourceContainer)));
        }
      }
    }

    outputPath = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getOutputDirectory(), outputContainer.getFormatName());
    // "-y" lets ffmpeg overwrite an existing output file without prompting.
    commandArgs.add("-y");
    commandArgs.add(outputPath);
    return commandArgs.toArray(new String[commandArgs.size()]);
  }

  /**
   * Escapes a filter option value for the option parser and then for the filter-graph parser.
   */
  private static String escapeFilterValue(String value) {
    // Two passes are needed: for "a:b" the option pass gives "a\:b", then the graph pass escapes
    // that backslash, giving "a\\:b".
    StringBuilder optionLevel = new StringBuilder();
    for (char c : value.toCharArray()) {
      if (c == '\\' || c == ':' || c == '\'') {
        optionLevel.append('\\');
      }
      optionLevel.append(c);
    }
    StringBuilder graphLevel = new StringBuilder();
    for (char c : optionLevel.toString().toCharArray()) {
      // The graph pass escapes the backslash, the quote, the brackets, the comma and the
      // semicolon.
      if ("\\'[],;".indexOf(c) >= 0) {
        graphLevel.append('\\');
      }
      graphLevel.append(c);
    }
    return graphLevel.toString();
  }
}
