/*
 * Plays a video in a range picker and trims it to the chosen range. onCreate sets up playback
 * through the static setUpPlayer, whose listener keeps videoStartTime and videoEndTime current.
 * The trim menu item reads the video's facts, and onReadFinished then builds one FfmpegAction that
 * cuts out that range, hands it to ActivityUtils and closes the screen. Touching the video toggles
 * between play and pause.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.codec.TrimOutCommandGenerator;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarChangeListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.UiUtils;

/**
 * Keeps the part of the video between the two thumbs of the range bar.
 */
public class VideoTrimActivity extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback, TouchListener {

    private VideoInfo videoItem = null;
    private ZeoVideoView videoView = null;
    private PlaybackController playbackController = null;
    private int videoStartTime = 0;
    /**
     * In ms. It is set to the full length at the end of onCreate and changed only by the range
     * listener after that.
     */
    private int videoEndTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("VideoTrimActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.video_range_activity);

        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (videoItem.getAvInfo() == null) {
            // Missing facts are read here, before setUpPlayer and the end time below ask the video
            // for its duration.
            AVInfoCache.getInstance().readAVInfo(videoItem, null);
        }
        ActivityUtils.setupActionBar(this, R.string.screen_trim);

        videoView = (ZeoVideoView) findViewById(R.id.videoview);
        videoView.setTouchListener(this);
        // The listener is called only from the seek bar's onRangeUpdated, so moving a thumb alone
        // changes nothing here.
        playbackController = setUpPlayer(this, videoView, videoItem, new RangeListener() {
            @Override
            public void onRangeChanged(int startTime, int endTime) {
                videoStartTime = startTime;
                videoEndTime = endTime;
            }
        });
        // Without this, a trim made before any thumb moves would cut from 0 to 0.
        videoEndTime = videoItem.getDuration();
    }

    /**
     * Told the range on the range bar in ms.
     */
    interface RangeListener {
        void onRangeChanged(int startTime, int endTime);
    }

    /**
     * Plays the video in videoView between the thumbs of the layout's range bar and tells
     * rangeListener each new range; shared by the screens that pick a range of the video.
     */
    static PlaybackController setUpPlayer(AppCompatActivity activity, ZeoVideoView videoView,
                                          VideoInfo video, final RangeListener rangeListener) {
        // Seek bar values are fractions of this length: with 60000 ms, 0.25 becomes 15000 ms.
        final int duration = video.getDuration();
        RangeSeekBarWithButtons rangeSeekBarWithButtons =
                (RangeSeekBarWithButtons) activity.findViewById(R.id.rangeseekbar_with_buttons);
        final RangeSeekBar rangeSeekBar = rangeSeekBarWithButtons.getRangeSeekBar();
        final PlaybackController controller = new PlaybackController(videoView,
                activity.getResources().getDisplayMetrics().widthPixels);
        // This is a final array so the anonymous listener can change it; it holds start and end in
        // ms and starts as the whole video.
        final int[] range = {0, duration};
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarChangeListener() {
            @Override
            public void onCurrentValueChanged(double value) {
                // Dragging the current-position thumb seeks without changing the range.
                controller.seekTo((int) (duration * value));
            }

            @Override
            public void onCurrentThumbPressed(double value) {
                controller.pause();
            }

            @Override
            public void onMinValueChanged(double value) {
                // Moving the start also moves playback there, while moving the end only sets the
                // controller's end time.
                range[0] = (int) (duration * value);
                controller.setStartTime(range[0]);
                controller.seekTo(range[0]);
            }

            @Override
            public void onMaxValueChanged(double value) {
                range[1] = (int) (duration * value);
                controller.setEndTime(range[1]);
            }

            @Override
            public void onPointerDown(double value) {
                controller.pause();
            }

            @Override
            public void onPointerUp(double value) {
            }

            @Override
            public void onRangeUpdated() {
                // Both ends are reported together, using the last values that the min and max
                // callbacks stored.
                rangeListener.onRangeChanged(range[0], range[1]);
            }
        });
        // The controller and the bar are linked both ways before the length and the first range
        // are set and the video is prepared.
        controller.setRangeSeekBar(rangeSeekBar);
        controller.setRangeSeekBarWithButtons(rangeSeekBarWithButtons);
        rangeSeekBarWithButtons.setMediaController(controller);
        rangeSeekBar.setMediaFileDuration(duration);
        controller.setStartTime(0);
        controller.setEndTime(duration);
        controller.setVideoPath(video.fullPath);
        controller.prepare();
        return controller;
    }

    @Override
    protected void onDestroy() {
        if (playbackController != null) {
            // playbackController stays null when onCreate closed the screen early.
            playbackController.finalize();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_trim_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_help:
                ActivityUtils.openManual(this);
                break;
            case R.id.option_trim_video:
                // The facts are read again before trimming; onReadFinished does the trim and does
                // not check the tag.
                new BlockingAVInfoReader().readAVInfo(this, videoItem, this, "performTrim");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        // A tap on the video toggles between play and pause.
        if (playbackController.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    @Override
    public void onReadFinished(String tag) {
        // Playback is paused before the work is handed over and the screen closes.
        playbackController.pause();
        TrimOutCommandGenerator generator = new TrimOutCommandGenerator();
        FfmpegAction action = new FfmpegAction();
        // No output path is given, so the generator chooses one, which is read back from it below.
        action.setCommandArgv(generator.generateTrimOutCommand(videoStartTime, videoEndTime, videoItem, null));
        action.setSourcePath(videoItem.fullPath);
        action.setOutputPath(generator.getOutputPath());
        // The range's length in ms: for example, 5000 to 12000 gives 7000.
        action.setDuration(videoEndTime - videoStartTime);
        action.setProgressMessage(getString(R.string.PREPARING));
        ActivityUtils.runFFmpegActionWithInfos(this, action, 300, videoItem.getAvInfo());
        finish();
    }
}
