package com.alvovan.effects2;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.AddMusicCommandGenerator;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.MergeUtils;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Builds an ActionSequence that reverses a clip. The clip is cut into segments, each segment goes
 * through frame extraction and is re-encoded from its JPEG frames, and the segment videos are then
 * joined last-first.
 */
public class ReverseVideoCommandGenerator {
    private List<String> args = null;
    private String outputPath = null;

    public ReverseVideoCommandGenerator() {
        args = new ArrayList<>();
    }

    /**
     * Returns an ActionSequence whose destination is the add-music output when audio is given,
     * otherwise the joined video.
     */
    public ActionSequence createReverseAction(VideoInfo videoInfo,
                                              int startTimeMs,
                                              int endTimeMs,
                                              int requestedFrameSize,
                                              int videoQuality,
                                              int videoFrameRate,
                                              MediaInfo audio,
                                              int audioStartTimeMs,
                                              int audioEndTimeMs) {
        final ActionSequence actionSequence = new ActionSequence();
        actionSequence.setProgress(280);

        // compute number of steps to split video into

        // compute video steps params.
        final int frameStep = getFrameStep(videoQuality);
        // Outside cut mode the whole video is reversed, matching computeSegmentCount.
        if (!(startTimeMs >= 0 && endTimeMs > startTimeMs)) {
            startTimeMs = 0;
            endTimeMs = videoInfo.getDuration();
        }
        int clipLengthMs = endTimeMs - startTimeMs;
        int numSteps = computeSegmentCount(videoInfo, startTimeMs, endTimeMs, requestedFrameSize);
        // A zero-length clip gives 0 segments. Forcing one keeps the integer division below from
        // throwing ArithmeticException.
        if (numSteps == 0) {
            numSteps = 1;
        }
        // Integer division; the remainder goes to the last segment. Example: 10001 ms in 3 steps
        // gives 3333 ms steps, and the last one runs from 6666 to 10001.
        int stepLength = clipLengthMs / numSteps;
        // Each segment adds two actions, so together they share 0.9 of the sequence. Example: 3
        // segments give 0.9 / 3 / 2 = 0.15 per action.
        double stepProgress = 0.9 / numSteps / 2;

        final ArrayList<String> list = new ArrayList<>();
        // Running offset in hundredths, rounded per action. With 3 segments it takes the values 0,
        // 15, 30, 45, 60, 75, and the join starts at 90. Rounding can leave the sum short of 90.
        int progressOffset = 0;
        for (int i = 0; i < numSteps; i++) {
            int stepStartTime = startTimeMs + i * stepLength;
            // The last segment ends exactly at endTimeMs so the division remainder is not dropped.
            int stepEndTime = (i == numSteps - 1) ? endTimeMs : (stepStartTime + stepLength);

            // Fresh random names per segment keep one segment's frames from overwriting another's.
            // The extract command writes frames prefixed with tempVideoFilename, and the merge
            // command reads frames prefixed with tempFramesDirectory; both names go to
            // FrameExtractAction.
            final String tempFramesDirectory = UiUtils.randomString(4);
            final String tempVideoFilename = UiUtils.randomString(4);

            // generating frames
            final FrameExtractAction frameExtractAction =
                    buildFrameExtractAction(tempVideoFilename, tempFramesDirectory, videoInfo, requestedFrameSize, frameStep, stepStartTime, stepEndTime);
            frameExtractAction.setVolume(stepProgress);
            frameExtractAction.setPauseDuration(progressOffset);
            actionSequence.addAction(frameExtractAction);
            progressOffset += Math.round(stepProgress * 100);

            // generating video back from frames
            final FfmpegAction v = buildFrameMergeCommand(tempFramesDirectory, frameStep, videoFrameRate);
            v.setVolume(stepProgress);
            v.setPauseDuration(progressOffset);
            // Paths are collected in time order; the reverse below puts the last segment first.
            list.add(v.getDestinationPath());
            actionSequence.addAction(v);
            progressOffset += Math.round(stepProgress * 100);
        }

        // reverse video parts in the list so all videos are later linked in reversed order
        Collections.reverse(list);
        final FfmpegAction mergeCommand = buildConcatCommand(list, audio, audioStartTimeMs, audioEndTimeMs, FileUtils.getFileNameWithoutExtension(videoInfo.fullPath) + "-Reversed");
        // With audio, the joined video is only an intermediate: it is queued for cache cleanup,
        // and the add-music output becomes the result. Progress runs 90 to 95 for the join and 95
        // to 100 for the music.
        if (audio != null) {
            mergeCommand.setVolume(0.05);
            mergeCommand.setPauseDuration(90);
            actionSequence.addAction(mergeCommand);
            // remember to delete the mergeCommand output file
            CacheCleaner.getInstance().addFile(mergeCommand.getDestinationPath());
            final FileProcessAction addMusic = createAddMusicAction(audio, audioStartTimeMs, audioEndTimeMs);
            addMusic.setVolume(0.05);
            addMusic.setPauseDuration(95);
            actionSequence.addAction(addMusic);
            actionSequence.setDestinationPath(addMusic.getDestinationPath());
        } else {
            mergeCommand.setVolume(0.1);
            mergeCommand.setPauseDuration(90);
            actionSequence.addAction(mergeCommand);
            actionSequence.setDestinationPath(mergeCommand.getDestinationPath());
        }
        return actionSequence;
    }

    /**
     * Builds FFmpeg command to extract frames from the source video to the temp directory.
     *
     * @param tempVideoFilename     Name prefix of the extracted frame files.
     * @param tempFramesDirectory   Second name prefix handed to the action.
     * @param videoInfo             Video information.
     * @param requestedFrameSize    Requested frame size.
     * @param frameStep             Value passed to the -q:v option.
     * @param stepStartTime         Start time of the reverse video step in milliseconds.
     * @param stepEndTime           End time of the reverse video step in milliseconds.
     * @return                      FrameExtractAction which extracts frames from the source video.
     */
    private FrameExtractAction buildFrameExtractAction(
            String tempVideoFilename,
            String tempFramesDirectory,
            VideoInfo videoInfo,
            int requestedFrameSize,
            int frameStep,
            int stepStartTime,
            int stepEndTime) {
        // -ss and -to come after -i, so they apply to decoding of this input and cut the segment
        // to the requested range.
        List<String> localArgv = new LinkedList<>();
        final FrameExtractAction frameExtractAction = new FrameExtractAction(tempVideoFilename, tempFramesDirectory);
        frameExtractAction.setSourcePath(videoInfo.fullPath);

        localArgv.clear();
        localArgv.add("ffmpeg");
        localArgv.add("-i");
        localArgv.add(videoInfo.fullPath);
        localArgv.add("-ss");
        localArgv.add(UiUtils.formatTime(stepStartTime, true));
        localArgv.add("-to");
        localArgv.add(UiUtils.formatTime(stepEndTime, true));
        localArgv.add("-vf");
        // A negative size means no scaling; frames are only resampled to 25 fps.
        if (requestedFrameSize < 0) {
            // unsupported
            localArgv.add("fps=25");
        } else {
            // supported
            if (videoInfo.getAvInfo() != null) {
                // -1 keeps the aspect ratio. At 90 or 270 degrees the requested size is applied to
                // width instead of height. Any other angle, such as 180, leaves frames unscaled.
                if (videoInfo.getAvInfo().m_RotationAngle == 0) {
                    // example: -vf "fps=25,scale=-1:1024"
                    localArgv.add(String.format(Locale.US, "fps=25,scale=-1:%d", requestedFrameSize));
                } else if (videoInfo.getAvInfo().m_RotationAngle == 90 ||
                        videoInfo.getAvInfo().m_RotationAngle == 270) {
                    // example: -vf "fps=25,scale=1024:-1"
                    localArgv.add(String.format(Locale.US, "fps=25,scale=%d:-1", requestedFrameSize));
                } else {
                    // output frames are not resized
                    localArgv.add("fps=25");
                }
            } else {
                // output frames are not resized
                localArgv.add("fps=25");
            }
        }
        localArgv.add("-q:v");
        localArgv.add(String.format(Locale.US, "%d", frameStep));

        // Example: <temp directory>/qUpWv%04d.jpg
        String out = AppDirectories.getInstance().getTempDirectory() + "/";
        out += tempVideoFilename;
        out += "%04d.jpg";
        localArgv.add("-y");
        localArgv.add(out);

        // Example argv: ffmpeg -i in.mp4 -ss 00:00:05.000 -to 00:00:10.000 -vf fps=25,scale=-1:720
        // -q:v 24 -y <temp>/abcd%04d.jpg.
        frameExtractAction.setCommandArgv(localArgv.toArray(new String[localArgv.size()]));
        frameExtractAction.setProgress(260);
        return frameExtractAction;
    }

    /**
     * Builds FFmpeg command which encodes the frames of the temp directory back into a video.
     *
     * @param tempFramesDirectory   Name prefix of the frames to encode.
     * @param videoQuality          Value passed to the -q:v option.
     * @param videoFrameRate        Input frame rate of the frame sequence.
     * @return                      Returns FFmpeg command which builds a video from the frames.
     */
    private FfmpegAction buildFrameMergeCommand(String tempFramesDirectory, int videoQuality, int videoFrameRate) {
        // Encodes the image sequence to mpeg4 without audio. The output is a temporary file
        // registered with CacheCleaner.
        List<String> localArgv = new LinkedList<>();
        final FfmpegAction action = new FfmpegAction();
        localArgv.clear();
        localArgv.add("ffmpeg");
        // -framerate sits before -i so it sets the input rate of the image sequence.
        localArgv.add("-framerate");
        localArgv.add(String.format(Locale.US, "%d", videoFrameRate));
        String out = AppDirectories.getInstance().getTempDirectory() + "/";
        out += tempFramesDirectory;
        out += "%04d.jpg";
        localArgv.add("-i");
        localArgv.add(out);
        localArgv.add("-vcodec");
        localArgv.add("mpeg4");
        localArgv.add("-q:v");
        localArgv.add(String.format(Locale.US, "%d", videoQuality));
        localArgv.add("-an");
        String outputFilename = AppDirectories.getInstance().getTempDirectory() + "/";
        String tempFileName = UiUtils.randomString(4);
        outputFilename += tempFileName;
        outputFilename += ".mp4";
        localArgv.add("-y");
        localArgv.add(outputFilename);
        action.setCommandArgv(localArgv.toArray(new String[localArgv.size()]));
        action.setDestinationPath(outputFilename);
        action.setProgress(270);
        CacheCleaner.getInstance().addFile(outputFilename);
        return action;
    }

    /**
     * Builds FFmpeg command which joins the provided clips into one output video.
     *
     * @param sourcePaths               List of source clips which should be joined together.
     * @param audio                     Source audio file.
     * @param outputVideoFilename       Output video filename.
     * @return                          Returns FFmpeg command to join provided list of clips into one output video.
     */
    private FfmpegAction buildConcatCommand(ArrayList<String> sourcePaths, MediaInfo audio, int audioStartMs, int audioEndMs, String outputVideoFilename) {
        // The audio parameters are not read here; music is added by a separate action.
        List<String> localArgv = new LinkedList<>();

        final FfmpegAction action = new FfmpegAction(40);

        localArgv.add("ffmpeg");
        String outFile = AppDirectories.getInstance().getOutputDirectory() + "/";
        outFile += outputVideoFilename;

        // build output file path
        outFile = FileNames.buildOutputPath(outFile + ".mp4", null, null);

        // build ArrayList<VideoInfo>
        ArrayList<VideoInfo> sourceVideoInfos = new ArrayList<>();
        for (String name : sourcePaths) {
            VideoInfo item = new VideoInfo();
            item.fullPath = name;
            sourceVideoInfos.add(item);
        }

        String tempList = MergeUtils.writeConcatFileList(sourceVideoInfos);
        // -safe 0 lets the list hold absolute paths. -c copy joins without re-encoding, which
        // relies on every segment coming from the same merge settings.
        localArgv.add("-f");
        localArgv.add("concat");
        localArgv.add("-safe");
        localArgv.add("0");
        localArgv.add("-i");
        localArgv.add(tempList);
        localArgv.add("-c");
        localArgv.add("copy");
        localArgv.add("-y");
        localArgv.add(outFile);
        action.setCancelled(false);
        // get(0) throws on an empty list. createReverseAction always passes at least one path.
        action.setSourcePath(sourceVideoInfos.get(0).fullPath);
        action.setDestinationPath(outFile);
        action.setProgress(280);
        action.setCommandArgv(localArgv.toArray(new String[localArgv.size()]));
        return action;
    }

    /**
     * Sets no ffmpeg argv. The audio, two 1.0f factors and the trim range travel in the extras
     * bundle.
     */
    public FileProcessAction createAddMusicAction(MediaInfo audio, int audioStartMs, int audioEndMs) {
        final FfmpegAction action = new FfmpegAction();
        action.setRunOnUiThread(true);
        action.setName("FFMPEGAddMusicCommandGenerator");
        action.setCancelled(false);
        action.setSuppressOutput(false);
        action.setExtras(AddMusicCommandGenerator.createBundle(audio, 1.0f, 1.0f, audioStartMs, audioEndMs));
        return action;
    }

    /**
     * Cut mode needs start >= 0 and end > start; otherwise the full duration is used. Example: a
     * 25000 ms cut at size 1080 is not above 1080, so it uses 10000 and gives ceil(2.5) = 3
     * segments.
     */
    private int computeSegmentCount(VideoInfo videoInfo, int videoStartMillis, int videoEndMillis, int videoWidth) {
        final int videoDurationMillis = videoInfo.getDuration();
        final boolean isCutMode = videoStartMillis >= 0 && videoEndMillis > videoStartMillis;
        final int clipLength = isCutMode ? (videoEndMillis - videoStartMillis) : videoDurationMillis;
        final int frameSize;
        if (videoWidth <= 0) {
            // fall back to the video's own size
            frameSize = getEffectiveSize(videoInfo);
        } else {
            frameSize = videoWidth;
        }
        // bigger frames get shorter segments
        int framesPerOperation;
        if (frameSize > 1080) {
            framesPerOperation = 8000;
        } else if (frameSize > 720) {
            framesPerOperation = 10000;
        } else if (frameSize > 480) {
            framesPerOperation = 12000;
        } else {
            framesPerOperation = 20000;
        }
        return (int) Math.ceil(clipLength / (double) framesPerOperation);
    }

    /**
     * Only 2 and 12 are passed through; any other value becomes 24.
     */
    private int getFrameStep(int videoQuality) {
        int frameStep;
        switch (videoQuality) {
            case 2:
                frameStep = 2;
                break;
            case 12:
                frameStep = 12;
                break;
            default:
                frameStep = 24;
                break;
        }
        return frameStep;
    }

    /**
     * Returns the width, or the height for 90 and 270 degree rotation. Without AV info the width
     * is used.
     */
    private int getEffectiveSize(VideoInfo videoInfo) {
        // rotated videos use the height instead of the width
        int r = videoInfo.getWidth();
        if (videoInfo.getAvInfo() != null) {
            if (videoInfo.getAvInfo().m_RotationAngle == 90 ||
                    videoInfo.getAvInfo().m_RotationAngle == 270) {
                r = videoInfo.getHeight();
            }
        }
        return r;
    }
}
