/*
 * Callback receiving media info for the video at the given index.
 */
package com.alvovan.util;

import com.alvovan.videokit.AVInfo;

public interface VideoInfoListener {

    void onInfoAvailable(int videoIndex, AVInfo info);
}
