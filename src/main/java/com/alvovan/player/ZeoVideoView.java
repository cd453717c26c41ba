package com.alvovan.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.TouchListener;

import java.io.IOException;

/**
 * Plays one video on a SurfaceView with its own MediaPlayer, in the manner of
 * android.widget.VideoView: the view takes the video's aspect ratio when measured, a start() or
 * seekTo() that comes before the player is prepared is carried out once it is, and touches are
 * passed to a TouchListener. It is also the MediaPlayerControl of a SimpleMediaController.
 */
public class ZeoVideoView extends SurfaceView implements SimpleMediaController.MediaPlayerControl {

    /**
     * Told the view's size each time a measure pass changes it, e.g. once the video size is known.
     */
    public interface OnMeasuredSizeChangeListener {
        void onMeasuredSizeChanged(int width, int height);
    }

    // player states, as in VideoView
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    // the state asked for by start()/pause(), reached once the player is prepared
    private int targetState = STATE_IDLE;

    private MediaPlayer mediaPlayer = null;
    private SurfaceHolder surfaceHolder = null;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int lastMeasuredWidth = 0;
    private int lastMeasuredHeight = 0;
    private int bufferPercentage = 0;
    // a seek asked for before the player was prepared
    private int seekWhenPrepared = 0;
    // the video size changed and the listener is told after the next layout
    private boolean sizeChangePending = false;

    private MediaPlayer.OnPreparedListener onPreparedListener = null;
    private MediaPlayer.OnErrorListener onErrorListener = null;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = null;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = null;
    private OnMeasuredSizeChangeListener onMeasuredSizeChangeListener = null;
    private TouchListener touchListener = null;
    private SimpleMediaController mediaController = null;

    public ZeoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnMeasuredVideoViewSizeChangedListener(OnMeasuredSizeChangeListener listener) {
        onMeasuredSizeChangeListener = listener;
    }

    /**
     * The listener is told of each touch that goes down on the video.
     */
    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * The controller is refreshed when playback starts or pauses. It is not given this view as its
     * player here; its owner does that.
     */
    public void setMediaController(SimpleMediaController controller) {
        mediaController = controller;
    }

    /**
     * Opens the file and starts preparing it. A bad path throws IllegalArgumentException from
     * MediaPlayer.setDataSource; a file that cannot be read is reported to the error listener.
     */
    public void setVideoPath(String path) {
        openVideo(path, null);
    }

    public void setVideoURI(Uri uri) {
        openVideo(null, uri);
    }

    private void openVideo(String path, Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        bufferPercentage = 0;
        seekWhenPrepared = 0;
        // Without a surface yet the player is prepared all the same; the surface is attached when
        // it is created.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            if (uri != null) {
                mediaPlayer.setDataSource(getContext(), uri);
            } else {
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException e) {
            AppLog.warn("ZeoVideoView.openVideo, cannot open " + (uri != null ? uri : path) + ": " + e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Reported later on the main thread, like the player's own errors, so the caller has
            // returned before the listener runs.
            final MediaPlayer failedPlayer = mediaPlayer;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failedPlayer == mediaPlayer) {
                        errorListener.onError(failedPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
        requestLayout();
        invalidate();
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        if (mediaController != null) {
            mediaController.show();
        }
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
        if (mediaController != null) {
            mediaController.show();
        }
    }

    /**
     * Stops playback; the player has to be opened again before it can play.
     */
    public void stop() {
        if (isInPlaybackState()) {
            mediaPlayer.stop();
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Releases the player; the view shows nothing until a video is opened again.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * True once the player is prepared and until it fails, stops or is released: playing, paused
     * or at the end. Seeking and volume changes are possible then.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The duration in milliseconds, or -1 while the player is not prepared.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchListener.onTouchEventOccurred(event);
        }
        return true;
    }

    /**
     * Fits the view to the video's aspect ratio within the space offered, as VideoView does; for
     * example a 1920x1080 video offered exactly 1080x1080 is measured 1080x607.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
        if (width != lastMeasuredWidth || height != lastMeasuredHeight) {
            lastMeasuredWidth = width;
            lastMeasuredHeight = height;
            if (onMeasuredSizeChangeListener != null) {
                onMeasuredSizeChangeListener.onMeasuredSizeChanged(width, height);
            }
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    /**
     * With a picture the view is laid out for its new size first; the listener is told in
     * onLayout, when the view has the size it shows the video at.
     */
    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                sizeChangePending = true;
                requestLayout();
            } else if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sizeChangePending) {
            sizeChangePending = false;
            if (onVideoSizeChangedListener != null && mediaPlayer != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(mediaPlayer, videoWidth, videoHeight);
            }
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.show();
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AppLog.error("ZeoVideoView.onError: " + what + ", " + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            // Handled in every case, so the player does not also report a completion.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is kept; it plays without picture until a new surface is created.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };
}
