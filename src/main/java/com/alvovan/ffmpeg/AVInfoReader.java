package com.alvovan.ffmpeg;

import android.content.Context;

/**
 * Reads media facts and runs ffmpeg actions through the native ffmpeg library, off the UI thread.
 */
public class AVInfoReader {

    private final Context context;

    public AVInfoReader(Context context) {
        this.context = context;
    }
}
