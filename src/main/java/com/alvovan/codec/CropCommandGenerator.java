/*
 * Builds an FfmpegAction that cuts a rectangle out of a video over a time window and writes it as
 * an mp4 file with mpeg4 video and aac audio. The argument list is built in the order ffmpeg reads
 * it: seek and input, crop filter, video encoder settings, audio copy or re-encode, sync,
 * duration, and output path. The probed input audio codec name is mapped through CodecNameMapper
 * and AudioCodecFactory, so the aac codec object decides between stream copy and a sample-rate
 * choice.
 */
package com.alvovan.codec;

import android.app.Activity;
import android.graphics.Rect;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileNames;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/** Generates an ffmpeg command to crop an area from a video file. */
public class CropCommandGenerator {

  /**
   * Generates the crop command arguments list.
   *
   * @param context activity used to load the progress message
   * @param videoInfo input video file
   * @param area selected area to crop
   * @param startMs start of the output video
   * @param endMs end of the output video
   * @return FFmpeg action that performs video cropping
   */
  public static FileProcessAction generateCropAction(Activity context, VideoInfo videoInfo,
      Rect area, int startMs, int endMs) {
    AppLog.debug("VideoCropCommandGenerator.generateCropAction");
    List<String> args = new LinkedList<String>();
    args.clear();

    args.add("ffmpeg");
    // With -ss placed before -i, ffmpeg seeks the input before decoding, so the later -t span is
    // counted from startMs.
    args.add("-ss");
    args.add(UiUtils.formatSeconds(startMs));
    args.add("-i");
    args.add(videoInfo.fullPath);
    args.add("-vf");

    // Rect width and height become the crop size and left/top its origin, e.g. Rect(10, 20, 330,
    // 260) gives crop=320:240:10:20; Locale.US keeps the digits ASCII.
    String cropRectParam = String.format(Locale.US, "crop=%d:%d:%d:%d", area.width(),
        area.height(), area.left, area.top);
    args.add(cropRectParam);

    AudioCodec inAudioCodec = AudioCodecFactory.createByName(
        CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName));

    VideoContainer outContainer = ContainerFactory.create("mp4", null);
    VideoCodec outVideoCodec = VideoCodecFactory.createByName("mpeg4");
    AudioCodec outAudioCodec = AudioCodecFactory.createByName("aac");

    // The video encoder arguments are skipped only when the factory hands back its null video
    // codec.
    if (!outVideoCodec.getName().equals("VideoCodecNull")) {
      args.add("-vcodec");
      args.add(CodecNameMapper.toEncoderName(outVideoCodec.getName()));
      args.add("-q:v");
      args.add(String.valueOf(outVideoCodec.getDefaultQuality()));
      args.add("-r");
      // The probed rate is truncated, so 29.97 gives 29, and anything that truncates to 0 or
      // below, such as 0.5, falls back to 30.
      int frameRate = (int) videoInfo.getAvInfo().m_FrameRate;
      if (frameRate > 0) {
        args.add(String.valueOf(frameRate));
      } else {
        args.add("30");
      }
    }

    // Audio that is already aac is copied untouched; otherwise it is re-encoded unless the factory
    // returned the null audio codec.
    if (outAudioCodec.isCompatibleWith(inAudioCodec)) {
      args.add("-acodec");
      args.add("copy");
    } else {
      if (!outAudioCodec.getName().equals("AudioCodecNull")) {
        args.add("-acodec");
        args.add(CodecNameMapper.toEncoderName(outAudioCodec.getName()));
        int inSampleRate = videoInfo.getAvInfo().m_AudioSampleRate;
        // The input rate is kept when aac accepts it for this container and channel count;
        // otherwise the codec's nearest rate is used.
        if (!outAudioCodec.supportsSampleRate(inSampleRate, outContainer,
            videoInfo.getAvInfo().getAudioChannelCount())) {
          args.add("-ar");
          args.add(String.valueOf(outAudioCodec.nearestSampleRate(inSampleRate, outContainer)));
        } else {
          args.add("-ar");
          args.add(String.valueOf(inSampleRate));
        }
        args.add("-q:a");
        args.add(String.valueOf(outAudioCodec.getMaxQuality()));
        args.add("-async");
        args.add("1");
      }
    }

    args.add("-vsync");
    args.add("2");

    // output duration
    args.add("-t");
    // The span is endMs minus startMs, e.g. 5000 to 12000 gives 7000 ms.
    args.add(UiUtils.formatSeconds(endMs-startMs));

    // The output name comes from the source path with an mp4 extension, and -y lets ffmpeg
    // overwrite an existing file there.
    String outputPath = FileNames.buildOutputPath(videoInfo.fullPath, null, "mp4");
    args.add("-y");
    args.add(outputPath);

    FfmpegAction action = new FfmpegAction();
    action.setCommandArgv(args.toArray(new String[args.size()]));
    action.setSourcePath(videoInfo.fullPath);
    action.setOutputPath(outputPath);
    action.setOverwriteSource(false);
    action.setAddToMediaStore(false);
    action.setNotificationEnabled(false);
    action.setFileType(13);
    action.setProgressMessage(context.getString(R.string.PREPARING));
    return action;
  }
}
