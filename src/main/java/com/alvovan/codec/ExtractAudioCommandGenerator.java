package com.alvovan.codec;

import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.VideoInfo;
import com.alvovan.util.FileNames;
import com.alvovan.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

/** Generates a ffmpeg audio extract command. */
public class ExtractAudioCommandGenerator {

  private List<String> args = null;
  private String outputPath = null;

  public ExtractAudioCommandGenerator() {
    this.args = new LinkedList<String>();
  }

  public String getOutputPath() {
    return outputPath;
  }

  /**
   * Generates the extract audio command.
   *
   * @param videoInfo input video information
   * @param codecName audio codec to use for encoding
   * @param startMsec audio extract start
   * @param endMsec audio extract end
   * @return the ready to execute audio extraction command
   */
  public String[] generateExtractAudioArgs(VideoInfo videoInfo, String codecName,
      int startMsec, int endMsec) {
    this.args.clear();
    this.args.add("ffmpeg");
    // A negative start adds no -ss, so extraction begins at the start of the file.
    if (startMsec >= 0) {
      this.args.add("-ss");
      this.args.add(UiUtils.formatSeconds(startMsec));
    }
    this.args.add("-i");
    this.args.add(videoInfo.fullPath);
    // Discard video and data streams
    this.args.add("-vn");
    this.args.add("-dn");
    AVInfo avInfo = videoInfo.getAvInfo();
    // Default AVInfo stands in when none is available, so the fields below can always be read.
    if (avInfo == null) {
      avInfo = AVInfo.createDefaultAVInfo();
    }
    AudioCodec inputAudioCodec = AudioCodecFactory.createByName(
        CodecNameMapper.fromFFmpegName(avInfo.m_AudioCodecName));
    AudioCodec outputAudioCodec = AudioCodecFactory.createByName(codecName);
    // if the target audio codec is the same as the input audio codec, stream copy the audio
    if (outputAudioCodec.isCompatibleWith(inputAudioCodec)) {
      this.args.add("-acodec");
      this.args.add("copy");
    } else {
      // This container is used only to answer the sample-rate checks below.
      VideoContainer outputFormat = new ContainerDefault();
      this.args.add("-acodec");
      this.args.add(CodecNameMapper.toEncoderName(outputAudioCodec.getName()));
      // select only the first audio stream
      if (avInfo.m_NumOfAudioStreams > 1) {
        this.args.add("-map");
        this.args.add("0:a:0?");
      }
      // fixed sample rate, bitrate and channel count for mp3
      if (outputAudioCodec.getName().equalsIgnoreCase("mp3")) {
        this.args.add("-ar");
        this.args.add("48000");
        this.args.add("-ab");
        this.args.add("128k");
        this.args.add("-ac");
        this.args.add("2");
      } else {
        int inputSampleRate = avInfo.m_AudioSampleRate;
        if (!outputAudioCodec.supportsSampleRate(inputSampleRate, outputFormat,
            avInfo.getAudioChannelCount())) {
          this.args.add("-ar");
          this.args.add(String.valueOf(
              outputAudioCodec.nearestSampleRate(inputSampleRate, outputFormat)));
        } else {
          this.args.add("-ar");
          this.args.add(String.valueOf(inputSampleRate));
        }
        // The quality-flag capability also chooses stereo or mono. Codecs without the flag, such
        // as amr, get one channel.
        if (outputAudioCodec.supportsQualityFlag()) {
          this.args.add("-ac");
          this.args.add("2");
        } else {
          this.args.add("-ac");
          this.args.add("1");
        }
        this.args.add("-q:a");
        this.args.add(String.valueOf(outputAudioCodec.getMaxQuality()));
      }
    }
    // -t is added only when end is after start, so endMsec <= startMsec extracts to the end of the
    // file. For example, start 1000 and end 4000 give 3000 ms.
    final int lengthMs = endMsec - startMsec;
    if (lengthMs > 0) {
      this.args.add("-t");
      this.args.add(UiUtils.formatSeconds(lengthMs));
    }
    // Compressed codecs use their extension without the dot, so ".mp3" becomes "mp3". An
    // uncompressed codec keeps codecName as the extension.
    String outputExt = codecName;
    if (outputAudioCodec != null) {
      if (!outputAudioCodec.isUncompressed()) {
        outputExt = outputAudioCodec.getFileExtension();
        outputExt = outputExt.substring(1);
      }
    }
    this.outputPath = FileNames.buildOutputPath(videoInfo.fullPath, null, outputExt);
    this.args.add("-y");
    this.args.add(this.outputPath);
    return this.args.toArray(new String[this.args.size()]);
  }
}
