/*
 * Callbacks for video change and load, rotation task progress, and preview readiness.
 */
package com.alvovan.videokit;

public interface RotationUiListener {

    void onVideoChanged(VideoInfo videoInfo);

    void onVideoLoaded(VideoInfo videoInfo);

    void onRotationStarted(int taskId);

    void onRotationProgress(int taskId);

    void onPreviewReady();

}
