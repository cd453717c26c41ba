package com.alvovan.ffmpeg;

import com.alvovan.action.FileProcessAction;

/**
 * Told on the UI thread how the action AVInfoReader runs goes on. The action given back is the one
 * that ran.
 */
public interface FfmpegListener {
    void onProgressUpdate(int percentComplete);

    void onActionCompleted(FileProcessAction action);

    void onActionFailed(FileProcessAction action);

    void onActionCancelled(FileProcessAction action);
}
