/*
 * Builds FFmpeg argument arrays. One renders a looping still image into a fixed-size, letterboxed
 * MPEG-4 clip in the temp directory. The other joins images listed in a concat file into a slide
 * video in the output directory, optionally with trimmed AAC audio. Both methods clear and reuse
 * the args list and builder fields, so one instance must not build two commands at once.
 * getOutputPath returns the path chosen by the latest build call.
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Generates FFmpeg command for converting a single image to video and a sequence of images to a slide video.
 */
public class ImageToVideoCommandGenerator {
private List<String> args = null;
private String outputPath = null;
private StringBuilder builder;

public ImageToVideoCommandGenerator() {
    args = new LinkedList<>();
    builder = new StringBuilder();
}

public String getOutputPath() {
    return outputPath;
}

public String[] buildSingleImageCommand(final ImageInfo imageInfo,
                                        final int videoResolutionWidth, final int videoResolutionHeight,
                                        final int imageDurationMs,
                                        final int imageQuality, final boolean fadeIn) {
    // ffmpeg -loop 1 -y -i image.png -vf scale="iw*min(1440/iw\,1080/ih):ih*min(1440/iw\,1080/ih),
    //       pad=1440:1080:(1440-iw)/2:(1080-ih)/2,format=yuv420p,setsar=sar=1/1,
    //       fade=t=in:st=0:d=1.0,fade=t=out:st=9.0:d=1.0" -vcodec mpeg4 -r 25 -q:v 2 -t 10.0 -y out.mp4
    args.clear();
    final float fadeInDuration, fadeOutDuration;
    final float durationInSeconds = imageDurationMs / 1000.0f;
    // Fade length grows with clip length: up to 3 s gives 0.5 s, up to 6 s gives 1 s, up to 10 s
    // gives 1.5 s, and longer gives 2 s. For example, 8000 ms becomes 8.0 s with 1.5 s fades.
    if (durationInSeconds <= 3) {
        fadeInDuration = .5f;
        fadeOutDuration = .5f;
    } else if (durationInSeconds <= 6) {
        fadeInDuration = 1.0f;
        fadeOutDuration = 1.0f;
    } else if (durationInSeconds <= 10) {
        fadeInDuration = 1.5f;
        fadeOutDuration = 1.5f;
    } else {
        fadeInDuration = 2.0f;
        fadeOutDuration = 2.0f;
    }

    args.add("ffmpeg");
    // -loop 1 repeats the single image without end, so only the -t below ends the output.
    args.add("-loop");
    args.add("1");

    args.add("-i");
    args.add(imageInfo.fullPath);

    builder.setLength(0);
    // Scale fits the image inside the target box while keeping its aspect ratio, then pad centers
    // it. For example, a 1440x1080 target and a 2000x1000 image scale by min(0.72, 1.08) = 0.72 to
    // 1440x720, with 180 rows of padding above and below. Commas inside min() are escaped so the
    // filter chain does not split there.
    final String scale = String.format(Locale.US,
            "scale=iw*min(%d/iw\\,%d/ih):ih*min(%d/iw\\,%d/ih),pad=%d:%d:(%d-iw)/2:(%d-ih)/2",
            videoResolutionWidth, videoResolutionHeight, videoResolutionWidth, videoResolutionHeight,
            videoResolutionWidth, videoResolutionHeight, videoResolutionWidth, videoResolutionHeight);
    builder.append(scale);
    builder.append(",format=yuv420p,setsar=sar=1/1");
    if (fadeIn) {
        // Fade-out starts at the duration minus the fade length, so an 8.0 s clip fades out from
        // 6.5 s and ends at the clip end.
        builder.append(String.format(Locale.US,",fade=t=in:st=0:d=%.1f,fade=t=out:st=%.1f:d=%.1f ",
                fadeInDuration, (durationInSeconds - fadeOutDuration), fadeOutDuration));
    }
    args.add("-vf");
    args.add(builder.toString());

    args.add("-vcodec");
    args.add("mpeg4");
    args.add("-r");
    args.add("25");
    args.add("-q:v");
    args.add(String.valueOf(imageQuality));

    args.add("-t");
    args.add(UiUtils.formatSeconds(imageDurationMs));

    args.add("-y");
    builder.setLength(0);
    builder
            .append(AppDirectories.getInstance().getTempDirectory()).append("/")
            .append(UiUtils.randomString(4))
            .append(".mp4");
    outputPath = builder.toString();
    args.add(outputPath);

    // The temp clip is registered with CacheCleaner. The slide output below is not registered.
    CacheCleaner.getInstance().addFile(outputPath);
    return args.toArray(new String[args.size()]);
}

public String[] buildSlideMakerCommand(List<String> imagePaths,
                                       MediaInfo audioInfo,
                                       int durationOfEachImageMs,
                                       int audioStartTimeMs,
                                       int audioEndTimeMs) {
    AppLog.debug("ImageToVideoCommandGenerator.generateSlideMakerCommand, audioStartTime: " + audioStartTimeMs + " audioEndTime: " + audioEndTimeMs);
    // Video length is the image count times the per-image duration. For example, 5 images at 3000
    // ms give 15000 ms, which is used for the fades and the final -t.
    int videoDurationMs = imagePaths.size() * durationOfEachImageMs;
    args.clear();
    args.add("ffmpeg");
    args.add("-f");
    args.add("concat");
    args.add("-safe");
    args.add("0");
    String tempList = writeConcatFile(imagePaths);
    args.add("-i");
    args.add(tempList);
    if (audioInfo != null) {
        // ffmpeg -f concat -safe 0 -i list -i audio.mp3 'slideshow.mkv'
        int audioDuration = audioEndTimeMs - audioStartTimeMs;

        // Placed before the audio -i, these -ss and -t trim only that input, not the concat list.
        args.add("-ss");
        args.add(UiUtils.formatSeconds(audioStartTimeMs));
        args.add("-t");
        args.add(UiUtils.formatSeconds(audioDuration));
        args.add("-i");
        args.add(audioInfo.m_FullPath);
        args.add("-acodec");
        args.add("aac");
        args.add("-q:a");
        args.add("255");
        // A 2 s fade in and out is added in two cases. When the audio is shorter than the video
        // but over 5 s, it fades out 2 s before the audio ends. When the audio is longer than the
        // video, it fades out 2 s before the video ends; for example, 20000 ms of audio on a 15000
        // ms video fades out at 13.0 s. Equal lengths, or audio of 5 s or less that is shorter
        // than the video, get no filter.
        if (audioDuration < videoDurationMs && audioDuration > 5000) {
            // apply fade in out
            final String audioFilter = String.format(Locale.US,"afade=t=in:ss=0:d=2.0,afade=t=out:st=%.1f:d=2.0", (audioDuration/1000.0f - 2.0));
            args.add("-af");
            args.add(audioFilter);
        } else if (audioDuration > videoDurationMs) {
            // apply fade in out
            final String audioFilter = String.format(Locale.US,"afade=t=in:ss=0:d=2.0,afade=t=out:st=%.1f:d=2.0", (videoDurationMs/1000.0f - 2.0));
            args.add("-af");
            args.add(audioFilter);
        }
    }

    args.add("-vcodec");
    args.add("copy");
    String tempName = String.valueOf((int) (Math.random() * 10000));
    builder.setLength(0);
    builder
            .append(AppDirectories.getInstance().getOutputDirectory()).append("/")
            .append("AlvoVan_Slide")
            .append(tempName)
            .append(".mp4");
    outputPath = builder.toString();
    // limit the output to the total duration of the images
    args.add("-t");
    args.add(UiUtils.formatSeconds(videoDurationMs));
    args.add("-y");
    args.add(outputPath);
    return args.toArray(new String[args.size()]);
}

/**
 * Writes one line in the form file 'path' per image to a randomly named file in the temp directory
 * and returns that path. Errors are logged and reported, and the path is returned either way.
 */
private String writeConcatFile(List<String> imagePaths) {
    String filename = AppDirectories.getInstance().getTempDirectory() + "/";
    filename += UiUtils.randomString(5);
    File destFile = new File(filename);
    try {
        FileOutputStream outputStream = new FileOutputStream(destFile);
        String line;
        for (int i = 0; i < imagePaths.size(); i++) {
            line = "file '" + escapeQuotes(imagePaths.get(i));
            outputStream.write((line+ "'\n").getBytes());
        }
        outputStream.flush();
        outputStream.close();
    } catch (Throwable x) {
        AppLog.error("MergeUtils.generateConcatFileList, exception: " + x.toString());
        CrashlyticsWrapper.logException(x);
    }
    return filename;
}

private String escapeQuotes(String imgFile) {
    // inside a quoted concat entry a single quote is written as '\''
    Boolean hasQuot = imgFile.contains("'");
    if (hasQuot) {
        // For example, a'b becomes a'\''b: this closes the quote, adds an escaped quote and
        // reopens the quote.
        return imgFile.replace("'", "'\\''");
    }
    return imgFile;
}

}
