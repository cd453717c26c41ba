/*
 * Turns an image path and an audio file into an FfmpegAction that muxes the image as MPEG-4 video
 * with AAC audio into a timestamped MP4 in the output directory. The audio can be trimmed to the
 * chosen window, and the output length is capped to that window's length.
 */
package com.alvovan.codec;

import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.MediaInfo;

import java.util.LinkedList;
import java.util.List;

public class ImageAddMusicCommandGenerator {
    public FileProcessAction createAddMusicAction(
            final String videoPath,
            final MediaInfo audioFile,
            final int audioStartTimeMs,
            final int audioEndTimeMs) {
        AppLog.debug("ImageAddMusicCommandGenerator.generateAddMusicAction");
        List<String> localArgv = new LinkedList<>();
        final FfmpegAction action = new FfmpegAction(200);

        // ffmpeg -i audio.mp3 -f image2 -i image-%3d.jpg -map 1:v -map 0:a -q:v 2 -acodec aac -q:a 255 -t 6 "$OUT"

        localArgv.add("ffmpeg");
        // Audio info is loaded first, so the trim check below can read the audio's duration.
        audioFile.loadAvInfo();
        // Trimming is added only when the window starts after zero or ends more than 50 ms before
        // the audio's end. For example, a duration of 10000 ms with start 0 and end 9970 tests
        // 9970 < 9950, which is false, so no -ss or -t is written.
        if (audioStartTimeMs > 0 || audioEndTimeMs < audioFile.getDuration() - 50) {
            // ffmpeg -ss 00:00:00.000 -i input.wav -t 00:00:08.000 output_cut.wav
            localArgv.add("-ss");
            localArgv.add(UiUtils.formatSeconds(audioStartTimeMs));
            localArgv.add("-t");
            localArgv.add(UiUtils.formatSeconds(audioEndTimeMs - audioStartTimeMs));
        }
        localArgv.add("-i");
        localArgv.add(audioFile.m_FullPath);
        localArgv.add("-f");
        localArgv.add("image2");
        localArgv.add("-i");
        localArgv.add(videoPath);
        // The trailing ? makes each map optional, so FFmpeg does not fail when input 1 has no
        // video or input 0 has no audio.
        localArgv.add("-map");
        localArgv.add("1:v?");
        localArgv.add("-map");
        localArgv.add("0:a?");
        localArgv.add("-ac");
        localArgv.add("2");
        localArgv.add("-vcodec");
        localArgv.add("mpeg4");
        localArgv.add("-r");
        localArgv.add("30");
        localArgv.add("-q:v");
        localArgv.add("2");
        localArgv.add("-acodec");
        localArgv.add("aac");
        localArgv.add("-q:a");
        localArgv.add("255");
        // This output -t caps the result at the window length even when no input trim was written
        // above.
        localArgv.add("-t");
        localArgv.add(UiUtils.formatSeconds(audioEndTimeMs - audioStartTimeMs));
        String outputFilename = AppDirectories.getInstance().getOutputDirectory() + "/";
        outputFilename += FileUtils.getFileNameWithoutExtension(videoPath);
        outputFilename += "_";
        outputFilename += UiUtils.getTimestamp();
        outputFilename += ".mp4";
        localArgv.add("-y");
        localArgv.add(outputFilename);
        action.setCancelled(false);
        action.setSourcePath(videoPath);
        action.setDestinationPath(outputFilename);
        action.setCommandArgv(localArgv.toArray(new String[localArgv.size()]));
        return action;
    }
}
