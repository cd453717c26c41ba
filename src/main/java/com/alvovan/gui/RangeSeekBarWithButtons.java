package com.alvovan.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alvovan.R;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.PlayerState;
import com.alvovan.player.PlayerStateListener;

/**
 * A RangeSeekBar with a play/pause button before it and two trim buttons around it that move the
 * start or the end of the range to the current position. The play button drives the
 * PlaybackController and shows the player state it is told of.
 */
public class RangeSeekBarWithButtons extends LinearLayout implements PlayerStateListener {

    private final RangeSeekBar rangeSeekBar;
    private final ImageButton playButton;
    private final View startButton;
    private final View endButton;
    private PlaybackController mediaController = null;

    public RangeSeekBarWithButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // the bar draws in white, so it needs a dark background unless the layout gives one
        if (getBackground() == null) {
            setBackgroundColor(0xCC263238);
        }
        LayoutInflater.from(context).inflate(R.layout.range_seek_bar_with_buttons, this, true);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rsb_range_seek_bar);
        playButton = (ImageButton) findViewById(R.id.rsb_play_button);
        startButton = findViewById(R.id.rsb_start_button);
        endButton = findViewById(R.id.rsb_end_button);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaController != null) {
                    if (mediaController.isPlaying()) {
                        mediaController.pause();
                    } else {
                        mediaController.play();
                    }
                }
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rangeSeekBar.setMinToCurrentPos();
            }
        });
        endButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rangeSeekBar.setMaxToCurrentPos();
            }
        });
    }

    public RangeSeekBar getRangeSeekBar() {
        return rangeSeekBar;
    }

    public void setMediaController(PlaybackController controller) {
        mediaController = controller;
    }

    public void setButtonsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        startButton.setEnabled(enabled);
        endButton.setEnabled(enabled);
    }

    public void hideTrimButtons() {
        startButton.setVisibility(GONE);
        endButton.setVisibility(GONE);
    }

    /**
     * The end thumb and its trim button are hidden; the range runs to the end of the media.
     */
    public void hideEndThumb() {
        rangeSeekBar.setEndThumbVisible(false);
        endButton.setVisibility(GONE);
    }

    /**
     * The start thumb becomes a split point: the end thumb is hidden and the parts on both sides
     * of the split point are shown as kept.
     */
    public void enableSplitMode() {
        rangeSeekBar.setSplitMode(true);
        hideEndThumb();
    }

    @Override
    public void onStateChanged(PlayerState state) {
        if (state == PlayerState.PLAYER_STATE_PLAYING) {
            playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }
}
