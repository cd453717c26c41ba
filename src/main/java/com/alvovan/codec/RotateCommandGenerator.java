package com.alvovan.codec;

import com.alvovan.util.FileNames;

import java.util.LinkedList;
import java.util.List;

/**
 * args and outputPath are reused across calls; getOutputPath returns the last output.
 */
public class RotateCommandGenerator {
private List<String> args = null;
private String outputPath = null;

public RotateCommandGenerator() {
    args = new LinkedList<>();
}

public String getOutputPath() {
    return outputPath;
}

/**
 * Rotate source video by additional 90 degrees to the right.
 *
 * @param sourcePath Video to be rotated.
 * @return Returns FFmpeg command array which rotates source video by additional 90 degrees to the right.
 */
public String[] buildRotateCommand(final String sourcePath) {
    // ffmpeg -i input.mp4 -vf transpose=1 output.mp4
    args.clear();
    args.add("ffmpeg");
    args.add("-i");
    args.add(sourcePath);
    args.add("-vf");
    // transpose=1 turns the frame 90 degrees clockwise, so each run adds a quarter turn on top of
    // any earlier rotation.
    args.add("transpose=1");
    args.add("-q:v");
    args.add("2");
    outputPath = FileNames.buildOutputPath(sourcePath, null, null);
    args.add("-y");
    args.add(outputPath);
    return args.toArray(new String[args.size()]);
}
}
