package com.alvovan.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds one file to the media store and tells its listener the file's content Uri. The listener is
 * told on the scanner's thread, not on the UI thread.
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    private final Context context;
    private FileSavedListener listener = null;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void setListener(FileSavedListener listener) {
        this.listener = listener;
    }

    public void scanFile(String path) {
        AppLog.debug("MediaScanner.scanFile: " + path);
        MediaScannerConnection.scanFile(context, new String[] { path }, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (listener != null) {
            listener.onFileSaved(path, uri);
        }
    }
}
