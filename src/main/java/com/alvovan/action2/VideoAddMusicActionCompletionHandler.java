/*
 * Finishes a video action that leaves two output files. After the base completion event it
 * media-scans the destination file, and from that scan's callback it scans the temp file. After
 * the second scan it returns to the UI thread, reports both file names in a toast and closes the
 * activity. scanStep is the state shared by onActionCompleted and onFileSaved that tells which
 * scan just ended.
 */
package com.alvovan.action2;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileSavedListener;
import com.alvovan.util.FileUtils;
import com.alvovan.util.MediaScanner;
import com.alvovan.videokit.MediaScannerHelper;

public class VideoAddMusicActionCompletionHandler
        extends CommonActionCompletionHandler
        implements FileSavedListener {

    private FileProcessAction sourceAction = null;
    /**
     * 0 while the destination scan runs, 1 while the temp-file scan runs.
     */
    private int scanStep = 0;

    public VideoAddMusicActionCompletionHandler(
            FileProcessAction action,
            FragmentActivity activity) {
        super();
        this.action = action;
        this.activity = activity;
        sourceAction = action;
    }

    @Override
    public void onActionCompleted(FileProcessAction action) {
        AppLog.info("VideoAddMusicActionCompletionHandler.onActionCompleted");
        super.onActionCompleted(action);

        // scan the first output file; the second one is scanned once this scan completes
        MediaScanner mediaScanner = new MediaScanner(activity.getApplicationContext());
        mediaScanner.setListener(this);
        // Reset before scanning so that a repeated completion starts again from the destination
        // file rather than treating the first callback as the last.
        scanStep = 0;
        mediaScanner.scanFile(sourceAction.getDestinationPath());
    }

    @Override
    public void onFileSaved(String path, Uri uri) {
        AppLog.info("VideoAddMusicActionCompletionHandler.onScanCompleted");

        if (scanStep == 0) {
            MediaScanner mediaScanner = new MediaScanner(activity.getApplicationContext());
            mediaScanner.setListener(this);
            // Set before starting the second scan so its callback takes the else branch, which
            // ends the sequence after exactly two scans.
            scanStep = 1;
            mediaScanner.scanFile(sourceAction.getTempPath());
        } else {
            // activities can be updated only from the main/UI thread
            this.activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // we finished multi file scanning
                            MediaScannerHelper.getInstance(activity).onScanFinished();
                            Toast.makeText(activity, "Video splitted as : " + FileUtils.getFileName(sourceAction.getDestinationPath()) +
                                            " and " + FileUtils.getFileName(sourceAction.getTempPath()),
                                    Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
            );
        }
    }
}
