package com.alvovan.effects2;

import android.os.Bundle;

import com.alvovan.action.FfmpegAction;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.util.AppLog;

import java.io.File;
import java.util.Locale;

/**
 * Extracts the frames of a clip and renumbers them backwards for the reverse merge: the command
 * writes extractPrefix0001.jpg ... extractPrefixN.jpg, which become mergePrefix0001.jpg (the last
 * frame) ... mergePrefixN.jpg (the first frame) in the same folder.
 */
public class FrameExtractAction extends FfmpegAction {

    private String extractPrefix = null;
    private String mergePrefix = null;

    public FrameExtractAction(String extractPrefix, String mergePrefix) {
        this.extractPrefix = extractPrefix;
        this.mergePrefix = mergePrefix;
    }

    @Override
    public void execute(FfmpegListener listener) {
        super.execute(listener);
        if (!isFailed() && !isCancelled()) {
            reverseFrames();
        }
    }

    /**
     * The frames are named by the command's output pattern, its last argument (e.g.
     * <temp>/abcd%04d.jpg).
     */
    private void reverseFrames() {
        String extractPattern = mCommandArgv[mCommandArgv.length - 1];
        String mergePattern = extractPattern.replace(extractPrefix + "%04d", mergePrefix + "%04d");
        int count = 0;
        while (new File(String.format(Locale.US, extractPattern, count + 1)).exists()) {
            count++;
        }
        for (int i = 1; i <= count; i++) {
            File frame = new File(String.format(Locale.US, extractPattern, i));
            if (!frame.renameTo(new File(String.format(Locale.US, mergePattern, count + 1 - i)))) {
                AppLog.error("FrameExtractAction.reverseFrames, cannot rename: " + frame);
            }
        }
        AppLog.debug("FrameExtractAction.reverseFrames, frames: " + count);
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putString("FrameExtractAction.m_ExtractPrefix", extractPrefix);
        bundle.putString("FrameExtractAction.m_MergePrefix", mergePrefix);
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        extractPrefix = bundle.getString("FrameExtractAction.m_ExtractPrefix");
        mergePrefix = bundle.getString("FrameExtractAction.m_MergePrefix");
    }
}
