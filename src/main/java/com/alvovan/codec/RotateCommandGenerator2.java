/*
 * Builds ffmpeg argument arrays that rotate or flip a video, either by re-encoding through a
 * filter graph into mp4 with mpeg4 video and aac audio, or quickly by copying both streams and
 * only writing a rotate tag on the first video stream. Both paths start from addInputArgs, which
 * clears the shared args list, so one instance builds one command at a time and getOutputPath
 * reports the path of the latest call. When the app feature flag is off, the filter graph also
 * overlays a watermark image near the bottom-right corner.
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.FileNames;
import com.alvovan.util.MediaInfoUtil;
import com.alvovan.util.WatermarkUtil;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class RotateCommandGenerator2 {

  /**
   * Reused across calls and cleared at the start of each build; arrays already returned by toArray
   * are separate copies and are not affected.
   */
  private List<String> args = null;
  private String outputPath = null;

  public RotateCommandGenerator2() {
    args = new LinkedList<String>();
  }

  public String getOutputPath() {
    return outputPath;
  }

  private void addInputArgs(VideoInfo videoInfo) {
    args.clear();
    args.add("ffmpeg");
    args.add("-i");
    args.add(videoInfo.fullPath);
  }

  /**
   * For 90-degree turns outW takes the input height, while outH takes the input width. wSize
   * below is the smaller of the two.
   */
  private void addFilterArgs(VideoRotation rotateRequest, VideoInfo videoInfo) {
    String filterGraph = "";
    int outW = videoInfo.getWidth();
    int outH = videoInfo.getHeight();
    if (rotateRequest == VideoRotation.ROTATE_90CW) {
      // transpose=1 turns the frame clockwise and transpose=2 counter-clockwise; a request
      // matching none of the five cases leaves the graph empty.
      filterGraph = "transpose=1";
      outW = videoInfo.getHeight();
      outH = videoInfo.getWidth();
    } else if (rotateRequest == VideoRotation.ROTATE_90CCW) {
      filterGraph = "transpose=2";
      outW = videoInfo.getHeight();
      outH = videoInfo.getWidth();
    } else if (rotateRequest == VideoRotation.ROTATE_180) {
      filterGraph = "hflip,vflip";
    } else if (rotateRequest == VideoRotation.FLIP_HORIZONTAL) {
      filterGraph = "hflip";
    } else if (rotateRequest == VideoRotation.FLIP_VERTICAL) {
      filterGraph = "vflip";
    }

    if (AppConfig.isFeatureEnabled()) {
      args.add("-vf");
      args.add(filterGraph);
    } else {
      // The watermark image is chosen by the shorter output side, e.g. 1920x1080 turned 90 degrees
      // gives outW 1080, outH 1920 and wSize 1080.
      int wSize = Math.min(outH, outW);
      String watermarkPath = WatermarkUtil.getWatermarkImage(wSize);
      if (watermarkPath != null) {
        // The movie source is labelled [watermark], the input is rotated into [rotated], and
        // overlay places the image 10 pixels from the right and bottom edges, e.g. movie=<path>
        // [watermark]; [in] transpose=1[rotated], [rotated][watermark] overlay=... [out].
        String watermarkFilter = "movie=" + watermarkPath;
        watermarkFilter += " [watermark]; [in] ";
        filterGraph = filterGraph + "[rotated]";
        watermarkFilter += filterGraph;
        watermarkFilter += ", [rotated][watermark] overlay=main_w-overlay_w-10:main_h-overlay_h-10 "
            + "[out]";
        args.add("-vf");
        args.add(watermarkFilter);
      } else {
        // Without an image the plain rotation graph is used, so the output still turns but carries
        // no watermark.
        AppLog.error("TranscodeCommandGenerator.generateTranscodeCommand, watermarkPath is " +
            "NULL!");
        args.add("-vf");
        args.add(filterGraph);
      }
    }
  }

  public String[] generateTranscodeCommand(VideoInfo videoInfo, VideoRotation rotateRequest, boolean transcodeOnly) {
    addInputArgs(videoInfo);
    addFilterArgs(rotateRequest, videoInfo);

    AudioCodec inAudioCodec = null;
    if (videoInfo.getAvInfo() != null) {
      inAudioCodec = AudioCodecFactory.createByName(
          CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName));
    }

    VideoContainer outContainer = ContainerFactory.create("mp4", null);
    VideoCodec outVideoCodec = VideoCodecFactory.createByName("mpeg4");
    AudioCodec outAudioCodec = AudioCodecFactory.createByName("aac");

    // Returns null at this point with args already holding the input and filter parts; the next
    // build clears them.
    if ((outContainer == null) || (outVideoCodec == null)) {
      AppLog.error("RotateCommandGenerator.generateRotateCommand - Format not supported error!");
      return null;
    }

    if (!outVideoCodec.getName().equals("VideoCodecNull")) {
      args.add("-vcodec");
      args.add(CodecNameMapper.toEncoderName(outVideoCodec.getName()));
      args.add("-q:v");
      args.add(String.valueOf(outVideoCodec.getDefaultQuality()));
      args.add("-r");
      // The probed rate is truncated, e.g. 29.97 becomes 29; 30 is used when MediaInfoUtil rejects
      // the rate.
      if (MediaInfoUtil.hasValidFrameRate(videoInfo.getAvInfo())) {
        args.add(String.valueOf((int) videoInfo.getAvInfo().m_FrameRate));
      } else {
        args.add("30");
      }
    }

    if (outAudioCodec.isCompatibleWith(inAudioCodec)) {
      args.add("-acodec");
      args.add("copy");
    } else {
      if (!outAudioCodec.getName().equals("AudioCodecNull")) {
        args.add("-acodec");
        args.add(CodecNameMapper.toEncoderName(outAudioCodec.getName()));
        // Without probe info no -ar is written, but the encoder and quality arguments still are.
        if (videoInfo.getAvInfo() != null) {
          int inSampleRate = videoInfo.getAvInfo().m_AudioSampleRate;
          if (!outAudioCodec.supportsSampleRate(inSampleRate, outContainer,
              videoInfo.getAvInfo().getAudioChannelCount())) {
            args.add("-ar");
            args.add(String.valueOf(outAudioCodec.nearestSampleRate(inSampleRate, outContainer)));
          } else {
            args.add("-ar");
            args.add(String.valueOf(inSampleRate));
          }
        }
        args.add("-q:a");
        args.add(String.valueOf(outAudioCodec.getMaxQuality()));
        args.add("-async");
        args.add("1");
      }
    }

    args.add("-vsync");
    args.add("2");

    outputPath = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
    args.add("-y");
    args.add(outputPath);

    return args.toArray(new String[args.size()]);
  }

  public String[] generateQuickRotateCommand(VideoInfo videoInfo,
      VideoRotation rotateRequest, boolean autoSuffix) {
    addInputArgs(videoInfo);
    // The rotate tag has to sit after the input and before the output path, which is why it is
    // added between them.
    addQuickRotateMetadata(videoInfo, rotateRequest);

    args.add("-vcodec");
    args.add("copy");

    args.add("-acodec");
    args.add("copy");

    outputPath = FileNames.buildOutputPath(videoInfo.fullPath, null, null);

    args.add(outputPath);
    return args.toArray(new String[args.size()]);
  }

  private void addQuickRotateMetadata(VideoInfo videoInfo, VideoRotation rotateRequest) {
    int rotationAngle = 0;
    // With no stored angle the tag is set directly: clockwise gives 90, counter-clockwise 270 and
    // 180 stays 180; flips only log a warning and add no tag, so the command just copies.
    if (videoInfo.getAvInfo() == null || videoInfo.getAvInfo().m_RotationAngle == 0) {
      if (rotateRequest == VideoRotation.ROTATE_90CW) {
        args.add("-metadata:s:v:0");
        args.add("rotate=90");
      } else if (rotateRequest == VideoRotation.ROTATE_90CCW) {
        args.add("-metadata:s:v:0");
        args.add("rotate=270");
      } else if (rotateRequest == VideoRotation.ROTATE_180) {
        args.add("-metadata:s:v:0");
        args.add("rotate=180");
      } else {
        AppLog.warn("RotateCommandGenerator.addQuickRotateAction, unknown rotate action!");
      }
    } else {
      // A stored angle is combined modulo 360, e.g. 270 plus a clockwise turn gives 360 % 360 = 0,
      // written as rotate=0; a flip rewrites the stored angle unchanged.
      rotationAngle = videoInfo.getAvInfo().m_RotationAngle;
      if (rotateRequest == VideoRotation.ROTATE_90CW) {
        rotationAngle += 90;
      } else if (rotateRequest == VideoRotation.ROTATE_90CCW) {
        rotationAngle += 270;
      } else if (rotateRequest == VideoRotation.ROTATE_180) {
        rotationAngle += 180;
      }
      rotationAngle %= 360;
      args.add("-metadata:s:v:0");
      args.add(String.format(Locale.US, "rotate=%d", rotationAngle));
    }
  }
}
