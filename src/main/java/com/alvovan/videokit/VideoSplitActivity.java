/*
 * Lets the user choose one split point on a video and cut the file there. The seek bar runs in
 * split mode with only the start thumb, so videoStartTime holds the split point in milliseconds.
 * The menu first waits for metadata through BlockingAVInfoReader, then onReadFinished calls
 * performSplit. performSplit builds the action from the split point, checks free space in the
 * destination folder against the source file size, and either shows a message or starts the job
 * and closes the screen.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.FileProcessAction;
import com.alvovan.ads.AdManager;
import com.alvovan.codec.SplitCommandGenerator;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarChangeListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.EventTracker;
import com.alvovan.util.FileUtils;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.UiUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class VideoSplitActivity
        extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback,
        TouchListener {
    private PlaybackController playbackController = null;
    private RangeSeekBar rangeSeekBar = null;

    private int mediaDuration = 0;
    /**
     * Millisecond fields; videoStartTime is the split point passed to the split action, while
     * videoEndTime only bounds playback.
     */
    private int videoStartTime = 0;
    private int videoEndTime = 0;
    private int videoDuration = 0;

    private ZeoVideoView videoView = null;
    /**
     * Makes onStart seek to the beginning only the first time, so returning from the background
     * keeps the position.
     */
    private boolean firstStart = true;

    // ToolBar
    private ActionBar actionBar = null;

    private VideoInfo videoItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.VideoSplitActivity");
        AppLog.info("VideoSplitActivity.onCreate");
        super.onCreate(savedInstanceState);

        EventTracker.getInstance().logLifecycleEvent("VideoSplitActivity", LifecycleEvent.ON_CREATE);

        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.split_activity_main);

        // Without a video the screen shows a message and finishes before any view or the player is
        // set up.
        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (videoItem.getAvInfo() == null) {
                AVInfoCache.getInstance().readAVInfo(videoItem, null);
            }

            ActivityUtils.setupActionBar(this, R.string.SPLIT);

            RangeSeekBarWithButtons rangeSeekBarWithButtons =
                    (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);

            // Split mode with the end thumb hidden leaves only the start thumb, whose position is
            // the split point.
            rangeSeekBarWithButtons.enableSplitMode();
            rangeSeekBarWithButtons.hideTrimButtons();
            rangeSeekBarWithButtons.hideEndThumb();

            rangeSeekBar = rangeSeekBarWithButtons.getRangeSeekBar();
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarChangeListener() {

                @Override
                public void onCurrentValueChanged(double value) {
                    // current value
                    playbackController.seekTo((int) (mediaDuration * value));
                }

                @Override
                public void onCurrentThumbPressed(double value) {
                    //pause on current seekbar position
                    if (playbackController.isPlaying()) {
                        playbackController.pause();
                    }
                }

                @Override
                public void onMinValueChanged(double value) {
                    //start seekbar position
                    videoStartTime = (int) (videoDuration * value);
                    playbackController.setStartTime(videoStartTime);
                    playbackController.seekTo(0);

                }

                @Override
                public void onPointerDown(double value) {
                    // pause on pointer down
                    if (playbackController.isPlaying()) {
                        playbackController.pause();
                    }
                }

                @Override
                public void onMaxValueChanged(double value) {
                    videoEndTime = (int) (videoDuration * value);
                    playbackController.setEndTime(videoEndTime);

                    // An end of 30000 seeks to 28000, two seconds earlier, unless that lies before
                    // the start, in which case it seeks to 0.
                    int newStartSeekValue = videoEndTime - 2 * 1000;    // skip back in time
                    if (newStartSeekValue < videoStartTime) {
                        newStartSeekValue = 0;
                    }
                    playbackController.seekTo(newStartSeekValue);
                }

                @Override
                public void onPointerUp(double value) {
                }

                @Override
                public void onRangeUpdated() {
                }
            });

            // setup video player view
            videoView = (ZeoVideoView) findViewById(R.id.videoview);
            videoView.setTouchListener(this);
            videoView.requestFocus();

            int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            playbackController = new PlaybackController(videoView, displayWidth);
            playbackController.setRangeSeekBar(rangeSeekBar);
            playbackController.setRangeSeekBarWithButtons(rangeSeekBarWithButtons);
            rangeSeekBarWithButtons.setMediaController(playbackController);

            // Runs after the controller is linked to the seek bar, since it configures both.
            initPlayer();

            if (!AppConfig.sFeatureEnabled) {
                AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        /** save common video item data */
        Bundle videoBundle = new Bundle();
        // Only the video item is saved, not the split point, so a recreated screen starts again
        // from 0 through initPlayer.
        videoItem.saveToBundle(videoBundle);
        savedInstanceState.putBundle("Vid.Bundle.Key", videoBundle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Firebase code
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.VideoSplitActivity");
        // End Firebase code
        AppLog.info("VideoSplitActivity.onResume");
        super.onResume();
    }

    private void initPlayer() {
        if (videoItem == null) {
            finish();
        }
        else {
            // Resets playback bounds to the whole video before the path is set and the player
            // prepared.
            mediaDuration = videoItem.getDuration();
            videoStartTime = 0;
            videoEndTime = mediaDuration;
            videoDuration = mediaDuration;

            rangeSeekBar.setMediaFileDuration(mediaDuration);
            playbackController.setStartTime(videoStartTime);
            playbackController.setEndTime(videoEndTime);

            playbackController.setVideoPath(videoItem.fullPath);
            playbackController.prepare();
        }
    }

    @Override
    public void onStart() {
        // Firebase code
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.VideoSplitActivity");
        // End Firebase code
        AppLog.info("VideoSplitActivity.onStart");
        super.onStart();
        if (firstStart) {
            playbackController.seekTo(0);
            firstStart = false;
        }
        AnalyticsUtility.sendScreenInfo(this, "VideoSplitActivity");
    }

    @Override
    protected void onPause() {
        AppLog.info("VideoSplitActivity.onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.info("VideoSplitActivity.onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoSplitActivity::onbackPressed");
        }
        // Stops and releases the player and the view before the default back handling.
        playbackController.stop();
        playbackController.finalize();
        videoView.release();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AppLog.info("VideoSplitActivity.onDestroy");
        // The null check covers the path where onCreate finished early and never created the
        // controller.
        if (playbackController != null) {
            playbackController.finalize();
        }
        if (!AppConfig.sFeatureEnabled) {
            AdManager.destroyAd(this, R.id.adView, R.id.ad_layout);
        }
        EventTracker.getInstance().logLifecycleEvent("VideoSplitActivity", LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.video_split_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BlockingAVInfoReader readAVInfo = new BlockingAVInfoReader();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes directly, without the stop and release done in onBackPressed;
                // onDestroy still finalizes the controller.
                finish();
                break;

            case R.id.option_help:
                ActivityUtils.openManual(this);
                break;

            case R.id.option_split_video:
                // onReadFinished runs performSplit once metadata is available for the tag
                // "performSplitOperation".
                readAVInfo.readAVInfo(this, videoItem, this, "performSplitOperation");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////////////////////////////////////
    /// handling video view gestures
    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("onTouchEventOccurred, X: " + motionEvent.getX() + " Y: " + motionEvent.getY());
        }
        // A tap on the video toggles between playing and paused.
        if (videoView.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    private void performSplit() {
        // The source file size is taken as the space needed at the destination.
        long requiredSpace = videoItem.size;
        playbackController.pause();
        FileProcessAction action =
                SplitCommandGenerator.generateSplitAction(videoStartTime, videoItem, getString(R.string.SPLIT));
        String destFolderPath = action.getDestinationPath();

        // detect available SD card space
        boolean foundSpace = UiUtils.hasEnoughSpace(this, requiredSpace, FileUtils.getParentPath(destFolderPath));
        if (!foundSpace) {
            // not enough space
            String msg = "There is no enough space on your SD card!";
            UiUtils.showMessage(this, msg);
        } else {
            // Starts the job with the video's metadata and closes the screen straight away.
            ActivityUtils.runFFmpegActionWithInfos(this, action, 200, videoItem.getAvInfo());
            finish();
        }
    }

    @Override
    public void onReadFinished(String actionTag) {
        AppLog.debug("VideoSplitActivity.onAVInfoReadingCompleted");

        // Only this tag starts a split; any other tag is ignored.
        if (actionTag.equals("performSplitOperation")) {
            performSplit();
        }
    }
}
