/*
 * Builds the ffmpeg filter text that the effect classes share. It wraps a filter chain with a
 * watermark overlay for videos or images, builds a trimmed filter graph with its -map and -t
 * arguments, and appends transpose steps for image orientation. Each watermark path asks
 * WatermarkUtil for an overlay image based on the smaller side of the frame. If no image comes
 * back, the filter is left unchanged. The effects call addExifRotation before addImageWatermark,
 * because rotation is appended to the end of the chain and must land inside the wrapped section,
 * not after the final [out] label.
 */
package com.alvovan.effects;

import java.io.File;
import java.util.List;
import java.util.Locale;

import com.alvovan.gui.ImageSize;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.util.WatermarkUtil;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

public class EffectUtils {

  /**
   * adds video watermark to filter if it gets enabled in AppConfig.
   */
  public static String addWatermark(
          final VideoInfo videoInfo,
          String extFilter,
          boolean bWatermarkEnabled
  ) {
    AppLog.debug("EffectUtils.generateFilterCmdWithWatermarkWith, bWatermarkEnabled: " + bWatermarkEnabled);
    // if watermark is enabled and required
    if (AppConfig.isFeatureEnabled() == false && bWatermarkEnabled &&
        (videoInfo.isWatermarkBlocked() == false)) {
      // first we find out, for which resolution the watermark should be prepared
      int size = Math.min(videoInfo.getWidth(), videoInfo.getHeight());
      // For a 1920x1080 video, size is 1080. A null result means no watermark image is available
      // for that size, and the filter is returned untouched.
      String watermarkImageFile = WatermarkUtil.getWatermarkImage(size);

      if (null != watermarkImageFile) {
        StringBuilder sb = new StringBuilder();
        // The result has two chains. movie= loads the image as the [watermark] input, the effect
        // chain runs from [in] to [filteredImg], and overlay places the watermark 10 pixels in
        // from the right and bottom edges, ending at [out]. For extFilter "lutyuv=u=128:v=128" the
        // middle part reads "[in] lutyuv=u=128:v=128[filteredImg]".
        sb.append("movie=")
          .append(watermarkImageFile)
          .append(" [watermark]; [in] ");
        sb.append(extFilter);
        sb.append("[filteredImg], [filteredImg][watermark] overlay=main_w-overlay_w-10:main_h-overlay_h-10 [out]");
        extFilter = sb.toString();
      }
    }
    return extFilter;
  }

  /**
   * adds video watermark to filter if it gets enabled in AppConfig.
   */
  public static void addWatermarkWithTrim(
          List<String> commandList,
          final VideoInfo videoInfo,
          String extFilter,
          boolean watermarkIsEnabled,
          int startPosMs,
          int endPosMs) {

    AppLog.debug("EffectUtils.generateFilterCmdWithWatermarkWithTrim, start: " + startPosMs + " end: " + endPosMs);

    String filter = null;

    // The flag is forced off when the feature is enabled, the caller disabled it, or the video is
    // blocked, so the branch below only has to check the flag and the watermark file.
    if (AppConfig.sFeatureEnabled ||
        watermarkIsEnabled == false  ||
        videoInfo.isWatermarkBlocked()) {
      // watermark disabled from AppConfig or user or Blocked
      watermarkIsEnabled = false;
    }

    float startSec = startPosMs / 1000.0F;
    float endSec = endPosMs / 1000.0F;

    // Both trim bounds are formatted from milliseconds by UiUtils.formatSeconds and quoted inside
    // the trim and atrim arguments.
    final String trimStart = UiUtils.formatSeconds(startPosMs);
    final String trimEnd = UiUtils.formatSeconds(endPosMs);

    StringBuilder filterCmdBuilder = new StringBuilder();

    int size = Math.min(videoInfo.getWidth(), videoInfo.getHeight());
    String watermarkFile = WatermarkUtil.getWatermarkImage(size);

    // Both branches cut video from stream 0:v and, when the file has audio streams, audio from
    // 0:a, using the same start and end. setpts and asetpts reset timestamps so the cut starts at
    // zero. Video ends at [vout] and audio at [aout], and these labels must match the -map
    // arguments added after the filter.
    if (watermarkIsEnabled && watermarkFile != null) {
      filterCmdBuilder.append("movie=");
      filterCmdBuilder.append(watermarkFile);
      filterCmdBuilder.append(String.format(Locale.US, " [watermark]; [0:v] trim=start='%s':end='%s', fifo, setpts=PTS-STARTPTS, ",
              trimStart,
              trimEnd
      ));
      filterCmdBuilder.append(extFilter);
      filterCmdBuilder.append("[filteredImg] ; [filteredImg][watermark] overlay=main_w-overlay_w-10:main_h-overlay_h-10 [vout] ");

      if (videoInfo.getAvInfo().m_NumOfAudioStreams > 0) {
        filterCmdBuilder.append(String.format(Locale.US, " ; [0:a]atrim=start='%s':end='%s', afifo, asetpts=PTS-STARTPTS [aout] ",
                trimStart,
                trimEnd)
        );
      }

      filter = filterCmdBuilder.toString();

      // The whole graph goes in as one list element, followed by -map for [vout] and, only when
      // there is audio, -map for [aout]; without an audio stream no [aout] label exists, so that
      // mapping is skipped.
      commandList.add(filter);

      commandList.add("-map");
      commandList.add("[vout]?");
      if (videoInfo.getAvInfo().m_NumOfAudioStreams > 0) {
        commandList.add("-map");
        commandList.add("[aout]?");
      }
    } else {
      filterCmdBuilder.append(String.format(Locale.US, " [0:v] trim=start='%s':end='%s', setpts=PTS-STARTPTS, ",
              trimStart,
              trimEnd
      ));
      filterCmdBuilder.append(extFilter);
      filterCmdBuilder.append(" [vout] ");

      if (videoInfo.getAvInfo().m_NumOfAudioStreams > 0) {
        filterCmdBuilder.append(String.format(Locale.US, " ; [0:a]atrim=start='%s':end='%s', asetpts=PTS-STARTPTS [aout] ",
                trimStart,
                trimEnd)
        );
      }

      filter = filterCmdBuilder.toString();

      commandList.add(filter);

      commandList.add("-map");
      commandList.add("[vout]?");

      if (videoInfo.getAvInfo().m_NumOfAudioStreams > 0) {
        commandList.add("-map");
        commandList.add("[aout]?");
      }
    }

    // The output length is the trimmed span; for startPosMs 2000 and endPosMs 7000 the value
    // passed to formatSeconds is 5000.
    commandList.add("-t");
    commandList.add(UiUtils.formatSeconds(endPosMs - startPosMs));
  }

  /**
   * adds image watermark to filter if it gets enabled in AppConfig.
   */
  public static String addImageWatermark(
          final ImageInfo imageInfo,
          String extFilter,
          boolean watermarkIsEnabled
  ) {
    // if watermark is enabled and required
    if (AppConfig.sFeatureEnabled == false &&
        watermarkIsEnabled &&
        imageInfo.isAlvoVanImage() == false) {
      ImageSize imageSize = new ImageSize();
      imageSize.height = 512;
      imageSize.width = 512;
      // The size starts at 512x512. It is replaced by ImageInfo's dimensions when both are
      // positive, otherwise by the dimensions read from the file. If those are not positive
      // either, the 512 fallback decides which watermark image is used.
      if (imageInfo.getHeight() > 0 && imageInfo.getWidth() > 0) {
        imageSize.height = imageInfo.getHeight();
        imageSize.width = imageInfo.getWidth();
      } else {
        ImageSize tempSize = UiUtils.getImageSize(new File(imageInfo.fullPath));
        if (tempSize.height > 0 && tempSize.width > 0) {
          imageSize = tempSize;
        }
      }
      // the watermark image is chosen by the smaller side of the image
      int size = Math.min((int) imageSize.width, (int) imageSize.height);
      final String watermarkFile = WatermarkUtil.getWatermarkImage(size);

      // Same graph shape as addWatermark: the movie input becomes [watermark], the effect chain
      // runs from [in] to [filteredImg], and the overlay sits 10 pixels from the bottom-right
      // corner before [out].
      if (null != watermarkFile) {
        StringBuilder sb = new StringBuilder();
        sb.append("movie=")
          .append(watermarkFile)
          .append(" [watermark]; [in] ");
        sb.append(extFilter);
        sb.append("[filteredImg], [filteredImg][watermark] overlay=main_w-overlay_w-10:main_h-overlay_h-10 [out]");
        extFilter = sb.toString();
      }
    }
    return extFilter;
  }

  /**
   * Appends transpose steps for the effective orientation. 90 adds one transpose=1 (a clockwise
   * quarter turn in ffmpeg), 180 adds two of them, and 270 adds transpose=2 (counterclockwise).
   * Zero leaves the filter as is, and any other value is logged and ignored. The leading comma
   * assumes extFilter already holds at least one filter.
   */
  public static String addExifRotation(
          String extFilter,
          final ImageInfo imageInfo
  ) {
    final int orientation = imageInfo.getEffectiveOrientation();
    if (0 != orientation) {
      if (90 == orientation) {
        extFilter += ",transpose=1";
      } else if (180 == orientation) {
        extFilter += ",transpose=1,transpose=1";
      } else if (270 == orientation) {
        extFilter += ",transpose=2";
      } else {
        AppLog.error("EffectUtil.addExifRotationToFFMPEGCommand, orientation not processed: " + orientation);
      }
    }
    return extFilter;
  }
}
