package com.alvovan.ffmpeg;

import com.alvovan.videokit.AVInfo;

/**
 * Told on the UI thread when AVInfoReader.readAVInfo has read a file. cached is true for a fresh
 * read, which the caches store; info is null when the file could not be read.
 */
public interface AVInfoListener {
    void onAVInfoRead(int id, AVInfo info, boolean cached);
}
