package com.alvovan.ffmpeg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads media facts and runs ffmpeg actions through the native ffmpeg library, off the UI thread.
 * Actions run one at a time, in the order they were given; what comes back is posted to the UI
 * thread.
 */
public class AVInfoReader {

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService actionWorker = newWorker("ffmpeg-action");
    private final ExecutorService infoWorker = newWorker("ffmpeg-info");
    private FfmpegListener listener = null;
    /**
     * The action last started from a Bundle, for the runner screen that shows it.
     */
    private FfmpegAction bundleAction = null;

    public AVInfoReader(Context context) {
        this.context = context;
    }

    /**
     * Reads the facts of info.fullPath and reports onAVInfoRead(info.id, facts, true), or
     * (info.id, null, false) when the file cannot be read.
     */
    public void readAVInfo(Context context, VideoInfo info, final AVInfoListener avInfoListener) {
        final int id = info.id;
        final String path = info.fullPath;
        infoWorker.execute(new Runnable() {
            @Override
            public void run() {
                final AVInfo avInfo = NativeWrapper.getInstance().getAvInfo(path);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        avInfoListener.onAVInfoRead(id, avInfo, avInfo != null);
                    }
                });
            }
        });
    }

    /**
     * One listener at a time; a new one replaces the last.
     */
    public void setListener(FfmpegListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only while it is the given one: a screen that stops after the next one
     * has started leaves that one listening.
     */
    public void removeListener(FfmpegListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Rebuilds the action that FileProcessAction.saveState wrote into the bundle and runs it.
     */
    public void runAction(Bundle bundle) {
        bundleAction = FfmpegAction.createFromBundle(bundle);
        runAction(context, bundleAction);
    }

    public void runAction(Context context, final FfmpegAction action) {
        action.setFinished(false);
        actionWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    action.execute(new ProgressPoster());
                } catch (Throwable t) {
                    AppLog.error("AVInfoReader.runAction, " + t);
                    action.setFailed(true);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        action.setFinished(true);
                        if (listener == null) {
                            return;
                        }
                        if (action.isCancelled()) {
                            listener.onActionCancelled(action);
                        } else if (action.isFailed()) {
                            listener.onActionFailed(action);
                        } else {
                            listener.onActionCompleted(action);
                        }
                    }
                });
            }
        });
    }

    /**
     * The action last started from a Bundle, when it has this instance id; else null.
     */
    public FfmpegAction getAction(int instanceId) {
        FfmpegAction action = bundleAction;
        return (action != null && action.getInstanceId() == instanceId) ? action : null;
    }

    /**
     * Passes the progress of the running action to the listener on the UI thread.
     */
    private class ProgressPoster implements FfmpegListener {
        @Override
        public void onProgressUpdate(final int percentComplete) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgressUpdate(percentComplete);
                    }
                }
            });
        }

        @Override
        public void onActionCompleted(FileProcessAction action) {
        }

        @Override
        public void onActionFailed(FileProcessAction action) {
        }

        @Override
        public void onActionCancelled(FileProcessAction action) {
        }
    }

    private static ExecutorService newWorker(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
