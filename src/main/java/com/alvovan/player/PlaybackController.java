package com.alvovan.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.alvovan.action.ActionExecutor;
import com.alvovan.action.ExecutableAction;
import com.alvovan.action.ExecutionEventListener;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarWithButtons;

/**
 * Plays the selected range of a video in a ZeoVideoView for the editing screens. Every request
 * becomes a player action run in order by the ActionExecutor on a shared PlayerContext, so the
 * PlayerActionValidator decides what each player state admits. While playing, the position is
 * shown on the RangeSeekBar, and playback stops at the end time and goes back to the start time.
 */
public class PlaybackController {

    private final PlayerContext context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int displayWidth;

    private RangeSeekBar rangeSeekBar = null;
    private RangeSeekBarWithButtons rangeSeekBarWithButtons = null;

    private int startTime = 0;
    private int endTime = 0;

    // Player actions all have the same priority, and the executor's queue does not keep equal
    // items in order; each action gets the next number so they run in the order requested.
    private int nextActionNumber = 0;

    // the seek action queued or running, and the position it was started with
    private PlayerActionSeek pendingSeek = null;
    private int startedSeekPosition = 0;
    private boolean seekTrackerRegistered = false;

    private boolean finalized = false;

    /**
     * @param videoView the view that plays the video
     * @param displayWidth the display width in pixels; the position is refreshed about as often
     *                     as it moves by one pixel of it
     */
    public PlaybackController(ZeoVideoView videoView, int displayWidth) {
        this.context = new PlayerContext(videoView);
        this.displayWidth = displayWidth;
        context.stateListener = stateListener;
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                context.state = PlayerState.PLAYER_STATE_ERROR;
                stateListener.onStateChanged(PlayerState.PLAYER_STATE_ERROR);
                // An initialize or seek waiting for the player would otherwise hold the executor
                // until its timeout.
                ActionExecutor.getInstance().resumeExecution();
                return true;
            }
        });
    }

    public void setVideoPath(String path) {
        context.videoPath = path;
    }

    /**
     * Opens the video; the player is ready once the initialize action has seen it prepared.
     */
    public void prepare() {
        schedule(new PlayerActionInitialize(context));
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setRangeSeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    /**
     * The bar's buttons are told of every player state change.
     */
    public void setRangeSeekBarWithButtons(RangeSeekBarWithButtons rangeSeekBarWithButtons) {
        this.rangeSeekBarWithButtons = rangeSeekBarWithButtons;
    }

    /**
     * Starts playback; from outside the range it starts again at the start time.
     */
    public void play() {
        final int position = context.videoView.getCurrentPosition();
        if (position < startTime || position >= endTime) {
            seekTo(startTime);
        }
        schedule(new PlayerActionStart(context));
    }

    public void pause() {
        schedule(new PlayerActionPause(context));
    }

    public void stop() {
        handler.removeCallbacks(progressUpdater);
        schedule(new PlayerActionStop(context));
    }

    /**
     * Seeks within the range: a position before the start time goes to the start time and one
     * after the end time to the end time, so seekTo(0) goes to the start of the range.
     */
    public void seekTo(int position) {
        final int target = Math.max(startTime, Math.min(position, endTime));
        context.seekPosition = target;
        showPosition(target);
        // A seek already on its way takes the new position when it starts, or is followed by
        // another one when it ends; a second seek action would take over its completion listener.
        if (pendingSeek == null) {
            if (!seekTrackerRegistered) {
                seekTrackerRegistered = true;
                ActionExecutor.getInstance().registerExecutionEventListener(seekTracker);
            }
            pendingSeek = new PlayerActionSeek(context);
            schedule(pendingSeek);
        }
    }

    /**
     * True from the moment the start action has run until the next pause, stop or error.
     */
    public boolean isPlaying() {
        return context.state == PlayerState.PLAYER_STATE_PLAYING;
    }

    /**
     * Width of the video view in pixels.
     */
    public int getVideoWidth() {
        return context.videoView.getWidth();
    }

    /**
     * Height of the video view in pixels.
     */
    public int getVideoHeight() {
        return context.videoView.getHeight();
    }

    /**
     * Ends the use of the player; later calls do nothing. The view itself is released by its
     * owner.
     */
    @Override
    public void finalize() {
        if (finalized) {
            return;
        }
        finalized = true;
        handler.removeCallbacks(progressUpdater);
        schedule(new PlayerActionFinalize(context));
    }

    private void schedule(PlayerActionBase action) {
        action.position = nextActionNumber++;
        ActionExecutor.getInstance().scheduleAction(action);
    }

    private void showPosition(int position) {
        final int duration = context.videoView.getDuration();
        if (rangeSeekBar != null && duration > 0) {
            rangeSeekBar.setNormalizedCurrentPos(position / (float) duration);
        }
    }

    private final PlayerStateListener stateListener = new PlayerStateListener() {
        @Override
        public void onStateChanged(PlayerState state) {
            handler.removeCallbacks(progressUpdater);
            if (state == PlayerState.PLAYER_STATE_PLAYING) {
                handler.post(progressUpdater);
            }
            if (rangeSeekBarWithButtons != null) {
                rangeSeekBarWithButtons.onStateChanged(state);
            }
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (context.state != PlayerState.PLAYER_STATE_PLAYING) {
                return;
            }
            final ZeoVideoView videoView = context.videoView;
            final int position = videoView.getCurrentPosition();
            showPosition(position);
            // At the end time, or at the end of the video, playback pauses and goes back to the
            // start time.
            if (position >= endTime || !videoView.isPlaying()) {
                pause();
                seekTo(startTime);
            } else {
                handler.postDelayed(this, updateInterval(videoView.getDuration()));
            }
        }
    };

    /**
     * For example a 60000 ms video on a 1080 pixel display is refreshed every 55 ms; the interval
     * stays between 20 and 200 ms.
     */
    private int updateInterval(int duration) {
        int interval = 200;
        if (displayWidth > 0 && duration > 0) {
            interval = duration / displayWidth;
        }
        return Math.max(20, Math.min(200, interval));
    }

    /**
     * Follows the seek actions of this controller through the executor while one is on its way.
     * Its callbacks come on the UI thread, the start of an action just before the action runs.
     */
    private final ExecutionEventListener seekTracker = new ExecutionEventListener() {
        @Override
        public boolean isReceivePlayerActions() {
            return true;
        }

        @Override
        public void onStarted(ExecutableAction action) {
            if (action == pendingSeek) {
                startedSeekPosition = context.seekPosition;
            }
        }

        @Override
        public void onCompleted(ExecutableAction action) {
            seekEnded(action);
        }

        @Override
        public void onFailed(ExecutableAction action) {
            seekEnded(action);
        }

        @Override
        public void onCanceled(ExecutableAction action) {
            seekEnded(action);
        }

        private void seekEnded(ExecutableAction action) {
            if (action == pendingSeek) {
                // the position changed while the seek was running
                if (context.seekPosition != startedSeekPosition && !finalized) {
                    pendingSeek = new PlayerActionSeek(context);
                    schedule(pendingSeek);
                } else {
                    pendingSeek = null;
                    // Removed after the executor has told all its listeners; removing it while
                    // they are being told would make the next one miss this action.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingSeek == null && seekTrackerRegistered) {
                                seekTrackerRegistered = false;
                                ActionExecutor.getInstance().unregisterExecutionEventListener(seekTracker);
                            }
                        }
                    });
                }
            }
        }
    };
}
