package com.alvovan.codec;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.VideoInfo;

import java.util.Vector;

/**
 * The SplitCommandGenerator splits one video file into two video files, at the time which is
 * specified.
 */
public class SplitCommandGenerator {
  /**
   * Returns an action sequence that splits the input video file into two pieces.
   *
   * @param splitTime Time at which split process will occur
   * @param videoInfo Video file to split
   * @param outputPath Progress message set on the actions
   * @return a FileProcessAction which is responsible for carrying out the split
   */
  public static FileProcessAction generateSplitAction(int splitTime, VideoInfo videoInfo,
      String outputPath) {
    // A single trim generator builds both commands.
    final TrimOutCommandGenerator trimCmdGen = new TrimOutCommandGenerator();
    final VideoContainer format = ContainerFactory.create(FileUtils.getExtension(videoInfo.fullPath),
        videoInfo.getAvInfo());
    // Both paths are generated together, so the two pieces get distinct names. They use the source
    // container's extension.
    final Vector<String> outFiles = FileNames.generateOutputPaths(videoInfo.fullPath, 2, null,
        format.getFileExtension());
    final int beforeSplit = 0;
    // generate the command which extracts the video before the split point
    final String[] beforeSplitCmd = trimCmdGen
        .generateTrimOutCommand(beforeSplit, splitTime, videoInfo, outFiles.get(0));
    final int afterSplit = videoInfo.getAvInfo().m_Duration;
    // generate the command which extracts video after the split point
    final String[] afterSplitCmd = trimCmdGen
        .generateTrimOutCommand(splitTime, afterSplit, videoInfo, outFiles.get(1));
    final FfmpegAction beforeSplitAction = new FfmpegAction();
    beforeSplitAction.setCommandArgv(beforeSplitCmd);
    beforeSplitAction.setSourcePath(videoInfo.fullPath);
    beforeSplitAction.setAddToMediaStore(false);
    beforeSplitAction.setNotificationEnabled(false);
    beforeSplitAction.setOverwriteSource(false);
    // The outputPath parameter is used only as the progress message. The real files come from
    // outFiles.
    beforeSplitAction.setProgressMessage(outputPath);
    beforeSplitAction.setOutputPath(outFiles.get(0));
    // Each action is weighted 0.5. With the offsets 0 and 50, overall progress runs through the
    // first half and then the second half.
    beforeSplitAction.setVolume(0.5);
    beforeSplitAction.setPauseDuration(0);
    beforeSplitAction.setProgress(220);
    final FfmpegAction afterSplitAction = new FfmpegAction();
    afterSplitAction.setCommandArgv(afterSplitCmd);
    afterSplitAction.setSourcePath(videoInfo.fullPath);
    afterSplitAction.setAddToMediaStore(false);
    afterSplitAction.setNotificationEnabled(false);
    afterSplitAction.setOverwriteSource(false);
    afterSplitAction.setProgressMessage(outputPath);
    afterSplitAction.setOutputPath(outFiles.get(1));
    afterSplitAction.setVolume(0.5);
    // the second action starts at the middle of the progress
    afterSplitAction.setPauseDuration(50);
    afterSplitAction.setProgress(220);
    // The sequence runs the two actions in order. It reports the first piece as its output path
    // and the second piece as its temp path. All three share action code 220.
    final ActionSequence splitAction = new ActionSequence();
    splitAction.addAction(beforeSplitAction);
    splitAction.addAction(afterSplitAction);
    splitAction.setOutputPath(beforeSplitAction.getOutputPath());
    splitAction.setTempPath(afterSplitAction.getOutputPath());
    splitAction.setAddToMediaStore(false);
    splitAction.setNotificationEnabled(false);
    splitAction.setOverwriteSource(false);
    splitAction.setProgressMessage(outputPath);
    splitAction.setProgress(220);
    return splitAction;
  }
}
