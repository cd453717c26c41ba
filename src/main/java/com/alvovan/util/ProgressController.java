/*
 * Converts progress reported for one input file at a time into progress for a whole multi-input
 * action. startControl must run first: it sums the action's per-track values into the total that
 * weights each input and sets the index to the first track. getOutputProgress then treats any drop
 * in reported progress as the start of the next input. It banks the previous input's weighted
 * progress as an offset for the inputs that follow.
 */
package com.alvovan.util;

import android.os.Bundle;

import com.alvovan.action.FileProcessAction;

/**
 * ProgressController
 * <p/>
 * Tracks the output progress across the multiple input files of an action.
 */
public class ProgressController {

    private FileProcessAction action = null;

    private int lastInputProgress = -1;

    private int lastAdjustedProgress = 0;

    private int currentInputIndex = -1;

    private int totalInputDuration = 0;

    private int inputProgressOffset = 0;

    public void saveState(Bundle state) {
        state.putInt("m_LastInputProgress", lastInputProgress);
        state.putInt("m_LastAdjustedInputProgress", lastAdjustedProgress);
        state.putInt("m_CurrentInputIndex", currentInputIndex);
        state.putInt("m_TotalInputDuration", totalInputDuration);
        state.putInt("m_InputProgressOffset", inputProgressOffset);
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            lastInputProgress = state.getInt("m_LastInputProgress", -1);
            lastAdjustedProgress = state.getInt("m_LastAdjustedInputProgress", 0);
            currentInputIndex = state.getInt("m_CurrentInputIndex", -1);
            totalInputDuration = state.getInt("m_TotalInputDuration", 0);
            inputProgressOffset = state.getInt("m_InputProgressOffset", 0);

            state.putInt("m_LastInputProgress", lastInputProgress);
            state.putInt("m_LastAdjustedInputProgress", lastAdjustedProgress);
            state.putInt("m_CurrentInputIndex", currentInputIndex);
            state.putInt("m_TotalInputDuration", totalInputDuration);
            state.putInt("m_InputProgressOffset", inputProgressOffset);
        }
    }

    /**
     * A null action logs an error and leaves the earlier state as it was.
     */
    public void startControl(FileProcessAction action) {
        if (null == action) {
            AppLog.error("FFMPEGProgressController.startControl, action is NULL!");
        }
        else {
            this.action = action;
            this.lastInputProgress = -1;
            this.currentInputIndex = 0;
            this.totalInputDuration = 0;
            this.inputProgressOffset = 0;

            int[] trackIds = this.action.getTrackIds();
            if (null != trackIds) {
                for (int i = 0; i < trackIds.length; ++i) {
                    this.totalInputDuration += trackIds[i];
                }
            }
        }
    }

    /**
     * Each input's progress is scaled by its share of the total. With tracks {30, 70}, input 50
     * gives 30*50/100 = 15 and input 100 gives 30. A following 10 is lower, so the index moves to
     * 1, the offset becomes 30 and the output is 30 + 70*10/100 = 37.
     */
    public int getOutputProgress(int inputProgress, FileProcessAction action) {
        if (null != action && null != action.getTrackIds()) {
            int outputProgress = 0;

            final int[] trackIds = action.getTrackIds();

            if (inputProgress < this.lastInputProgress) {
                // The index stops at the last track, so later drops keep scaling by that track.
                if (this.currentInputIndex < (trackIds.length - 1)) {
                    this.currentInputIndex++;
                    this.inputProgressOffset = (this.inputProgressOffset + this.lastAdjustedProgress);
                    AppLog.debug("FFMPEGProgressController.getOutputProgress, input file change: offset: " + this.inputProgressOffset);
                }
            }
            final int trackDuration = trackIds[this.currentInputIndex];
            final int adjustedInputProgress = (trackDuration * inputProgress) / this.totalInputDuration;
            outputProgress = this.inputProgressOffset + adjustedInputProgress;

            this.lastAdjustedProgress = adjustedInputProgress;
            this.lastInputProgress = inputProgress;

            AppLog.verbose("FFMPEGProgressController.getOutputProgress, input: " + inputProgress
                    + " offset: " + this.inputProgressOffset
                    + " adjusted: " + adjustedInputProgress);
            return outputProgress;
        }
        // Without an action or track values, the input passes through unchanged.
        return inputProgress;
    }
}
