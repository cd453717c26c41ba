/*
 * Displays playback progress for a MediaPlayerControl and lets the user seek with it: the seek
 * bar's 0–1000 range maps to the player's duration, and two text views show position and duration
 * as mm:ss or h:mm:ss. Child views are looked up only when the layout is inflated through the
 * attribute constructor. show starts a main-thread Handler loop that calls updateProgress and
 * reposts itself near each whole second while showing, not dragging and playing. A drag sets the
 * dragging flag to suppress refreshes, seeks the player directly and notifies an optional
 * PlaybackListener at its start and end.
 */
package com.alvovan.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.Formatter;
import java.util.Locale;

/**
 * A simple playback control bar showing a seek bar, the current position,
 * the total duration and an info text. It keeps the progress in sync with
 * the attached MediaPlayerControl while it is showing.
 */
public class SimpleMediaController extends LinearLayout {
    
    /**
     * Source of position, duration and buffer level; while null, updateProgress and the refresh
     * loop do nothing.
     */
    private MediaPlayerControl player;
    
    private ProgressBar progressBar;
    
    private TextView currentTimeView;
    
    private TextView timeView;
    
    private TextView infoTextView;
    
    /**
     * Reused buffer behind formatter; formatTime clears it before each call so earlier text does
     * not pile up.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    
    /**
     * True between the start and stop of a seek-bar drag; it blocks updateProgress so the bar is
     * not pulled back under the user's finger.
     */
    private boolean dragging;
    
    /**
     * Set by showWithTimeout and cleared by hide; the refresh loop only reposts itself while this
     * is true.
     */
    private boolean showing;
    
    private View rootView;
    
    private PlaybackListener progressChangeListener = null;
    
    /**
     * Inflates nothing, so rootView stays null and onFinishInflate skips initViews, leaving the
     * view fields null.
     */
    public SimpleMediaController(Context context) {
        super(context);
    }
    
    public SimpleMediaController(Context context, boolean useFastForward) {
        super(context);
    }
    
    public SimpleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent attaches the layout's children here; rootView being set is
        // what later lets onFinishInflate look them up.
        rootView = inflater.inflate(R.layout.simple_media_controller, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (this.rootView != null) {
            this.initViews(this.rootView);
        }
    }
    
    public void setOnProgressChangeListener(final PlaybackListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }
    
    public void setInfoText(final String text) {
        this.infoTextView.setText(text);
    }
    
    public void setMediaPlayer(final MediaPlayerControl player) {
        this.player = player;
    }
    
    public MediaPlayerControl getMediaPlayer() {
        return this.player;
    }
    
    private void initViews(final View viewRoot) {
        this.progressBar = (ProgressBar)viewRoot.findViewById(R.id.mediacontroller_progress);
        if (this.progressBar != null) {
            if (this.progressBar instanceof SeekBar) {
                ((SeekBar)this.progressBar).setOnSeekBarChangeListener(this.seekBarListener);
            }
            // Progress is kept in tenths of a percent, so updateProgress and onProgressChanged
            // both scale by 1000.
            this.progressBar.setMax(1000);
        }
        this.timeView = (TextView)viewRoot.findViewById(R.id.time);
        this.currentTimeView = (TextView)viewRoot.findViewById(R.id.time_current);
        this.infoTextView = (TextView)viewRoot.findViewById(R.id.info_text);
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
    }
    
    public void show() {
        this.showWithTimeout(0);
    }
    
    public void showWithTimeout(final int timeoutMSec) {
        // Only the first call after a hide refreshes at once; every call posts message 2, which
        // starts or continues the refresh loop.
        if (!this.showing) {
            this.updateProgress();
            this.showing = true;
        }
        this.handler.sendEmptyMessage(2);
    }
    
    public boolean isShowing() {
        return this.showing;
    }
    
    public void hide() {
        if (this.showing) {
            try {
                this.handler.removeMessages(2);
            }
            catch (IllegalArgumentException ex) {
                AppLog.error("MediaController already removed");
            }
            this.showing = false;
        }
    }
    
    /**
     * Example: 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, giving "1:02:05";
     * 65,000 ms gives "01:05".
     */
    private String formatTime(final int timeMs) {
        final int totalSeconds = timeMs / 1000;
        final int seconds = totalSeconds % 60;
        final int minutes = totalSeconds / 60 % 60;
        final int hours = totalSeconds / 3600;
        
        this.formatBuilder.setLength(0);
        if (hours > 0) {
            return this.formatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return this.formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }
    
    private int updateProgress() {
        int position = 0;
        // Returns 0 without touching the views, which also makes the handler compute its next
        // delay as a full second.
        if (this.player == null || this.dragging) {
            return 0;
        }
        position = this.player.getCurrentPosition();
        final int duration = this.player.getDuration();
        if (this.progressBar != null) {
            if (duration > 0) {
                // Multiplying as long avoids int overflow for long media; position 30,000 of
                // 120,000 ms gives 250. With duration zero or less the primary progress is left
                // unchanged.
                final long progress = 1000L * position / duration;
                this.progressBar.setProgress((int)progress);
            }
            final int percent = this.player.getBufferPercentage();
            // Treats the buffer percentage as 0–100 and scales it to the 0–1000 bar range.
            this.progressBar.setSecondaryProgress(percent * 10);
        }
        if (this.timeView != null) {
            this.timeView.setText(this.formatTime(duration));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(this.formatTime(position));
        }
        return position;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        this.showWithTimeout(3000);
        // Returning true consumes every touch on the controller so it does not pass through to
        // views behind it.
        return true;
    }
    
    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        this.showWithTimeout(3000);
        return false;
    }
    
    @Override
    public void setEnabled(final boolean enabled) {
        // Keeps the seek bar in step so it cannot be dragged while the controller is disabled.
        if (this.progressBar != null) {
            this.progressBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            // showWithTimeout posts message 2, and the removeMessages call below then cancels it,
            // so no refresh runs during the drag.
            SimpleMediaController.this.showWithTimeout(3600000);
            SimpleMediaController.this.dragging = true;
            SimpleMediaController.this.handler.removeMessages(2);
            if (SimpleMediaController.this.progressChangeListener != null) {
                SimpleMediaController.this.progressChangeListener.onCompletion();
            }
        }
        
        @Override
        public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromuser) {
            // Ignores changes made by updateProgress itself, which would otherwise seek the player
            // back to where it already is.
            if (!fromuser || SimpleMediaController.this.player == null) {
                return;
            }
            // Reverses the per-mille mapping: progress 250 of a 120,000 ms duration seeks to
            // 30,000 ms. The current-time label is set here because updateProgress is blocked
            // while dragging.
            final long newposition = (long) SimpleMediaController.this.player.getDuration() * progress / 1000L;
            SimpleMediaController.this.player.seekTo((int)newposition);
            if (SimpleMediaController.this.currentTimeView != null) {
                SimpleMediaController.this.currentTimeView.setText(SimpleMediaController.this.formatTime((int)newposition));
            }
        }
        
        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            if (AppConfig.DEBUG_LOGGING) {
                AppLog.debug("SimpleMediaController.onStopTrackingTouch");
            }
            // Must be cleared before updateProgress, which returns early while dragging.
            SimpleMediaController.this.dragging = false;
            SimpleMediaController.this.updateProgress();
            SimpleMediaController.this.showWithTimeout(3000);
            SimpleMediaController.this.handler.sendEmptyMessage(2);
            if (SimpleMediaController.this.progressChangeListener != null) {
                SimpleMediaController.this.progressChangeListener.onPositionChanged(0L);
            }
        }
    };
    
    // message 1 hides the controller, message 2 refreshes the progress once per second
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case 1: {
                SimpleMediaController.this.hide();
                break;
            }
            case 2: {
                if (SimpleMediaController.this.player == null) {
                    break;
                }
                final int pos = SimpleMediaController.this.updateProgress();
                if (!SimpleMediaController.this.dragging && SimpleMediaController.this.showing && SimpleMediaController.this.player.isPlaying()) {
                    // Waits until the next whole second of playback: at position 12,300 ms the
                    // delay is 700 ms, so labels change as the seconds tick over.
                    this.sendMessageDelayed(this.obtainMessage(2), 1000 - pos % 1000);
                    break;
                }
                break;
            }
            }
        }
    };
    
    /**
     * Requires layout params on this view and a progress bar whose params are LinearLayout params;
     * the bar takes 90% of the width with 5% margins on each side, for example 900 wide with 50
     * margins at width 1000.
     */
    public void adjustLayout() {
        // width of this controller
        final int width = this.getLayoutParams().width;
        
        // adjust the progress bar to the controller width
        final LayoutParams progressBarLayoutParams = (LayoutParams) this.progressBar.getLayoutParams();
        progressBarLayoutParams.width = (int) (width * 0.9);
        
        final int margin = (int) (width * 0.05);
        progressBarLayoutParams.leftMargin = margin;
        progressBarLayoutParams.rightMargin = margin;
        this.progressBar.setLayoutParams(progressBarLayoutParams);
    }

    /**
     * Times are treated as milliseconds by formatTime and the buffer percentage as 0–100 by
     * updateProgress.
     */
    public interface MediaPlayerControl
    {
        void seekTo(int pos);
        
        boolean isPlaying();
        
        int getBufferPercentage();
        
        int getCurrentPosition();
        
        int getDuration();
    }
}
