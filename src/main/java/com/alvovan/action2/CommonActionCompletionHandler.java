/*
 * Base completion handler: on completion it logs a file-processed event against the activity held
 * in the protected fields, which subclasses fill in. The confirmation-dialog callbacks here only
 * write debug logs, and subclasses can override them to act on the user's choice.
 */
package com.alvovan.action2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.events.EventManager;
import com.alvovan.util.events.EventType;

public class CommonActionCompletionHandler {


    private int pendingCount = 0;

    protected FileProcessAction action = null;
    protected FragmentActivity activity = null;
    protected Bundle extras = null;

    /**
     * Subclasses that override this should call super so the event is still logged, as the video
     * handler does.
     */
    public void onActionCompleted(FileProcessAction action) {
        // notify the rest of the application that a file has been processed
        EventManager.getInstance().logEvent(EventType.EVENT_FILE_PROCESSED, activity);
    }

    public void onConfirmationPositiveButtonClicked() {
        AppLog.debug("CommonActionCompletionHandler.onConfirmationPositiveButtonClicked");
    }

    public void onConfirmationNegativeButtonClicked() {
        AppLog.debug("CommonActionCompletionHandler.onConfirmationNegativeButtonClicked");
    }

    public void onConfirmationDialogCanceled() {
        AppLog.debug("CommonActionCompletionHandler.onConfirmationDialogCanceled");
    }
}
