package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.VideoInfo;

import java.util.Locale;

/**
 * Builds a scale and pad filter chain that fits the input into the output size while keeping the
 * input ratio.
 */
public class ScaleRotateUtil {

  private String outputLabel = null;
  private String filterChain = null;

  /**
   * @return The output video label of the scale function.
   */
  public String getOutputLabel() {
    return outputLabel;
  }

  /**
   * Return the filter chain responsible for scaling up or down a video and adding letterbox or
   * pillarbox borders to the output.
   *
   * @return The filter chain responsible for scaling.
   */
  public String getFilterChain() {
    return filterChain;
  }

  /**
   * Generates a filter string, that enables a video to be resized.
   * When scaling up or down, the video ratio is retained and a letterbox or pillarbox border is
   * added to the output.
   *
   * @param info input video information
   * @param inputVideoLabel text the filter chain starts with
   * @param outputWidth output video width
   * @param outputHeight output video height
   */
  public void generateScaleRotateString(VideoInfo info, String inputVideoLabel,
      int outputWidth, int outputHeight) {
    // outputLabel is reset so a stale label is never returned alongside a new chain.
    outputLabel = null;
    filterChain = inputVideoLabel;
    final int inputWidth = info.getAvInfo().m_Width;
    final int inputHeight = info.getAvInfo().m_Height;

    AppLog.debug(
        "VideoScaleRotateUtil.generateScaleRotateString, Input [W] [H] [ROTATE] Output [W] [H]: "
            + inputWidth + " " + inputHeight + " "
            + info.getAvInfo().m_RotationAngle + " "
            + outputWidth + " " + outputHeight + " ");

    final float heightRatio = (float) outputHeight / inputHeight;
    int overlayX = 0, overlayY = 0;
    int heightAfterCropAndScale = outputHeight;
    int widthAfterCropAndScale = outputWidth;

    float ratioScale = heightRatio;
    // The input is first scaled to the output height. If the width then overflows, it is fitted to
    // the width and padded top and bottom. For example, 1920x1080 into 720x720 gives 720x405 with
    // y=157.
    int newWidth = Math.round(inputWidth * ratioScale);

    if (newWidth > outputWidth) {
      heightAfterCropAndScale = Math.round((float) outputWidth / inputWidth * inputHeight);
      overlayY = (outputHeight - heightAfterCropAndScale) / 2;
    } else {
      // Pillarbox case: 720x1280 into 1280x720 scales to 405x720 with x=437.
      widthAfterCropAndScale = Math.round(inputWidth * ratioScale);
      overlayX = (outputWidth - widthAfterCropAndScale) / 2;
    }

    // scale
    if ((overlayX == 0) && (overlayY == 0)) {
      filterChain += String.format(Locale.US, "scale=%d:%d", outputWidth, outputHeight);
    } else {
      // there are some black borders appearing after the scaling, add "pad"
      filterChain += String.format(Locale.US, "scale=%d:%d", widthAfterCropAndScale,
          heightAfterCropAndScale);
      filterChain += String.format(Locale.US,
          ",pad=width=%d:height=%d:x=%d:y=%d:color=black", outputWidth,
          outputHeight, overlayX, overlayY);
    }

    // fix Sample Aspect Ratio
    filterChain += ",setsar=sar=1/1";

    // add output label to the filter graph
    {
      outputLabel = " [";
      outputLabel += UiUtils.randomString(3);
      // The stream index is appended only when it is above 0, which keeps labels for different
      // inputs distinct. The label carries spaces on both sides.
      if (info.streamIndex > 0) {
        outputLabel += String.valueOf(info.streamIndex);
      }
      outputLabel += "] ";
      filterChain = filterChain + outputLabel;
    }
  }
}
