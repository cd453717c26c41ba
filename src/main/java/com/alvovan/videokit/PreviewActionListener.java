/*
 * Callback receiving an integer code for an action chosen from a preview.
 */
package com.alvovan.videokit;

public interface PreviewActionListener {

    void onPreviewAction(int action);

}
