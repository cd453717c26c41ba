package com.alvovan.player.timeline;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.alvovan.player.PlayerState;
import com.alvovan.player.PlayerStateListener;
import com.alvovan.player.RangeSeekBar;
import com.alvovan.util.AppLog;

import java.io.IOException;

/**
 * Plays the selected range of an audio file with a MediaPlayer, the audio counterpart of
 * PlaybackController: playback runs from the start time to the end time and then goes back to
 * the start time, the position is marked on the RangeSeekBar, and state changes go to the
 * PlayerStateListener.
 */
public class TimelineController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int displayWidth;

    private MediaPlayer mediaPlayer = null;
    private boolean prepared = false;
    // play() or seekTo() asked for before the player was prepared
    private boolean playWhenPrepared = false;
    private int seekWhenPrepared = -1;
    private boolean finalized = false;

    private PlayerState state = PlayerState.PLAYER_STATE_IDLE;
    private PlayerStateListener stateListener = null;
    private RangeSeekBar<Integer> rangeSeekBar = null;
    private String audioPath = null;
    private int startTime = 0;
    private int endTime = 0;

    /**
     * @param displayWidth the display width in pixels; the position is refreshed about as often
     *                     as it moves by one pixel of it
     */
    public TimelineController(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setRangeSeekBar(RangeSeekBar<Integer> rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setAudioPath(String path) {
        audioPath = path;
    }

    /**
     * Opens the audio file and prepares it in the background. Without a path, or with one that
     * cannot be opened, the player goes to the error state.
     */
    public void prepare() {
        if (audioPath == null) {
            AppLog.error("TimelineController.prepare, no audio path");
            setState(PlayerState.PLAYER_STATE_ERROR);
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            prepared = false;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                setState(PlayerState.PLAYER_STATE_INITIALIZED);
                if (seekWhenPrepared >= 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = -1;
                }
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pause();
                seekTo(startTime);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppLog.error("TimelineController.onError: " + what + ", " + extra);
                prepared = false;
                handler.removeCallbacks(progressUpdater);
                setState(PlayerState.PLAYER_STATE_ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AppLog.error("TimelineController.prepare, cannot open " + audioPath + ": " + e);
            setState(PlayerState.PLAYER_STATE_ERROR);
        }
    }

    /**
     * Starts playback; from outside the range it starts again at the start time.
     */
    public void play() {
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        playWhenPrepared = false;
        final int position = mediaPlayer.getCurrentPosition();
        if (position < startTime || position >= endTime) {
            mediaPlayer.seekTo(startTime);
        }
        mediaPlayer.start();
        setState(PlayerState.PLAYER_STATE_PLAYING);
        handler.post(progressUpdater);
    }

    public void pause() {
        playWhenPrepared = false;
        handler.removeCallbacks(progressUpdater);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(PlayerState.PLAYER_STATE_PAUSED);
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYER_STATE_PLAYING;
    }

    /**
     * Seeks within the range: a position before the start time goes to the start time and one
     * after the end time to the end time, so seekTo(0) goes to the start of the range.
     */
    public void seekTo(int position) {
        final int target = Math.max(startTime, Math.min(position, endTime));
        if (prepared) {
            mediaPlayer.seekTo(target);
        } else {
            seekWhenPrepared = target;
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setCurrentValue(target);
        }
    }

    /**
     * Stops playback; the player has to be prepared again before it can play.
     */
    public void stop() {
        playWhenPrepared = false;
        handler.removeCallbacks(progressUpdater);
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
        setState(PlayerState.PLAYER_STATE_STOPPED);
    }

    /**
     * Releases the player; later calls do nothing. The listener is not told, as this may run on
     * the finalizer thread.
     */
    @Override
    public void finalize() {
        if (finalized) {
            return;
        }
        finalized = true;
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = PlayerState.PLAYER_STATE_FINALIZED;
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!prepared || state != PlayerState.PLAYER_STATE_PLAYING) {
                return;
            }
            final int position = mediaPlayer.getCurrentPosition();
            if (rangeSeekBar != null) {
                rangeSeekBar.setCurrentValue(position);
            }
            if (position >= endTime) {
                pause();
                seekTo(startTime);
            } else {
                handler.postDelayed(this, updateInterval(mediaPlayer.getDuration()));
            }
        }
    };

    /**
     * For example a 180000 ms song on a 1080 pixel display is refreshed every 166 ms; the interval
     * stays between 20 and 200 ms.
     */
    private int updateInterval(int duration) {
        int interval = 200;
        if (displayWidth > 0 && duration > 0) {
            interval = duration / displayWidth;
        }
        return Math.max(20, Math.min(200, interval));
    }
}
