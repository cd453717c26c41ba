/*
 * Builds a one-frame FFmpeg command that seeks to the given time in the video, takes its video
 * stream and writes a single PNG into the app temp directory. The argument list and the output
 * path are kept in fields, so getOutputPath reflects only the most recent buildFrameCommand call.
 */
package com.alvovan.codec;

import com.alvovan.util.FileNames;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;

public class FrameExtractCommandGenerator {
private List<String> args = null;
private String outputPath = null;

public FrameExtractCommandGenerator() {
    args = new LinkedList<>();
}

public String getOutputPath() {
    return outputPath;
}

public String[] buildFrameCommand(final int currentTimeMs, final VideoInfo videoInfo) {
    // ffmpeg -ss 00:12.435 -i input.mp4 -map 0:v -vframes 1 out.png
    args.clear();
    args.add("ffmpeg");
    // -ss comes before -i, so FFmpeg seeks the input before decoding rather than decoding up to
    // that time.
    args.add("-ss");
    args.add(UiUtils.formatSeconds(currentTimeMs));
    args.add("-i");
    args.add(videoInfo.fullPath);
    args.add("-map");
    args.add("0:v");
    args.add("-vframes");
    args.add("1");
    outputPath = FileNames.buildOutputPath(videoInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), "png");
    args.add("-y");
    args.add(outputPath);
    return args.toArray(new String[args.size()]);
}
}
