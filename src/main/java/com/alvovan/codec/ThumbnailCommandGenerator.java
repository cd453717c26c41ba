package com.alvovan.codec;

import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the ffmpeg command that saves one still frame from the middle of a video as a jpg in the
 * cache folder. The output name depends only on the video path and the sample size, so a
 * thumbnail made earlier can be found again through getOutputPath().
 */
public class ThumbnailCommandGenerator {
    private List<String> args = null;
    private String outputPath = null;

    public ThumbnailCommandGenerator() {
        args = new LinkedList<>();
    }

    /**
     * Returns null until buildThumbnailCommand has run, and then the path from the latest call.
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * @param videoInfo      input video
     * @param sampleSize     the frame is scaled down by this factor; 1 or less keeps its size
     * @param applyRotation  turn the frame by the video's rotation angle, as FrameGrabCommandGenerator
     *                       does; ffmpeg already turns frames of rotated videos by itself, so the
     *                       effects screen passes false
     */
    public String[] buildThumbnailCommand(VideoInfo videoInfo, int sampleSize, boolean applyRotation) {
        args.clear();
        args.add("ffmpeg");
        // -ss before -i seeks the input; e.g. a 3000 ms video gives "-ss 1.500".
        args.add("-ss");
        args.add(UiUtils.formatSeconds(Math.max(videoInfo.getDuration() / 2, 0)));
        args.add("-i");
        args.add(videoInfo.fullPath);
        args.add("-map");
        args.add("0:v");

        String filter = "";
        if (sampleSize > 1) {
            // e.g. 2 turns 1920x1080 into 960x540
            filter = String.format(Locale.US, "scale=iw/%d:ih/%d", sampleSize, sampleSize);
        }
        if (applyRotation) {
            String rotation = "";
            if (videoInfo.getRotation() == 90) {
                rotation = "transpose=1";
            } else if (videoInfo.getRotation() == 270) {
                rotation = "transpose=2";
            } else if (videoInfo.getRotation() == 180) {
                rotation = "hflip,vflip";
            }
            if (!rotation.isEmpty()) {
                filter = filter.isEmpty() ? rotation : filter + "," + rotation;
            }
        }
        if (!filter.isEmpty()) {
            args.add("-vf");
            args.add(filter);
        }
        args.add("-vframes");
        args.add("1");
        args.add("-q:v");
        args.add("2");

        // e.g. "/a/clip.mp4" with sample size 2 gives "<cache>/clip_<path hash>_2.jpg"
        outputPath = String.format(Locale.US, "%s/%s_%x_%d.jpg",
                AppDirectories.getInstance().getTempDirectory(),
                FileUtils.getFileNameWithoutExtension(videoInfo.fullPath),
                videoInfo.fullPath.hashCode(), sampleSize);
        args.add("-y");
        args.add(outputPath);
        return args.toArray(new String[args.size()]);
    }
}
