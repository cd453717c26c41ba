/*
 * Deletes the output file of a file-processing action, and logs either the deleted path or an
 * error when the action is null.
 */
package com.alvovan.action2;

import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileUtils;

public class ActionUtils {

    public static void deleteOutput(FileProcessAction action) {
        if (action != null) {
            String sourcePath = action.getSourcePath();
            String destPath = action.getDestinationPath();

            // Skipping the delete when the destination equals the source keeps an in-place action
            // from deleting its only file.
            if ((destPath != null) && (!destPath.equals(sourcePath))) {
                FileUtils.deleteFile(destPath);
                AppLog.debug("ActionUtils.deleteOutput, file: " + destPath);
            }
        } else {
            AppLog.error("ActionUtils.deleteOutput, action is null!");
        }
    }
}
