/*
 * Lets the user trim a video with a range seek bar, optionally pick background music and its
 * interval, choose size, quality and speed, and then run a reverse job on the trimmed segment.
 * onCreate wires the seek bar callbacks to a PlaybackController, and initPlayer loads the video,
 * so the trim fields are shared by the seek bar listener, state saving and the final action. The
 * job starts from the menu: BlockingAVInfoReader first makes sure metadata is available, then
 * onReadFinished calls performReverseOperation, which builds the action from the stored trim,
 * music and settings fields. The audio library listener is registered in onStart and removed in
 * onStop.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.ProcessAction;
import com.alvovan.ads.AdManager;
import com.alvovan.effects2.ReverseVideoCommandGenerator;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarChangeListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.gui.dialogs.TimelineSelectionDialogFragment;
import com.alvovan.gui.dialogs.VideoReverseSettingsDialog;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.AVInfoCacheAudio;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.EventTracker;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Locale;

/**
 * Activity for reversing video file
 *
 */
public class VideoReverseActivity
        extends AppCompatActivity
        implements VideoReverseSettingsDialog.OnSettingsSelectedListener,
        BlockingAVInfoReader.ReadCallback,
        ProgressListener,
        AudioLibrary.AudioListUpdateListener,
        TouchListener {
    ///////////////////////////////////////////////////////
    private PlaybackController playbackController = null;
    private RangeSeekBar rangeSeekBar = null;
    /**
     * Full length of the loaded video in milliseconds, set in initPlayer; it is also the default
     * end used when saving and restoring state.
     */
    private int mediaDuration = 0;
    /**
     * Trim start in milliseconds; -1 until initPlayer sets it to 0, and performReverseOperation
     * turns any negative value into 0.
     */
    private int videoStartTime = -1;
    /**
     * Trim end in milliseconds; -1 until initPlayer sets it to the full duration, and
     * performReverseOperation replaces a negative value with the video's duration.
     */
    private int videoEndTime = -1;
    /**
     * Scale for normalized seek bar values in the range 0 to 1; set equal to mediaDuration in
     * initPlayer.
     */
    private int videoDuration = 0;
    private ZeoVideoView videoView = null;
    private VideoInfo videoItem = null;
    ////////////////////////////////////////////////////
    private View timelineContainer = null;
    ////////////////////////////////////////////////////
    private TextView musicFileNameView;
    private TextView timeIntervalView;
    /**
     * Chosen background music, or null when none has been picked; its id is what survives activity
     * recreation.
     */
    private MediaInfo audioItem = null;
    /**
     * Music interval in milliseconds, reset to the whole track whenever a track is picked or the
     * audio list updates.
     */
    private int musicStartTime = -1;
    private int musicEndTime = -1;
    //////////////////////////////////////////////////////
    private int quality = 2;
    /**
     * -1 means no size was chosen, in which case the settings dialog is offered the current video
     * dimension instead.
     */
    private int videoSize = -1;
    /**
     * Upper bound offered in the settings dialog; recomputed from the video dimension in
     * updateMaxVideoSize on each start.
     */
    private int maxVideoSize = 720;
    private int speed = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the create time with Firebase Performance under this class name before any other
        // work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.VideoReverseActivity");
        AppLog.info("VideoReverseActivity.onCreate");
        super.onCreate(savedInstanceState);

        EventTracker.getInstance().logLifecycleEvent("VideoReverseActivity", LifecycleEvent.ON_CREATE);

        UiUtils.applyWindowSettings(this);
        // Requests a 32-bit RGBA window surface before the content view is inflated.
        getWindow().getAttributes().format = PixelFormat.RGBA_8888;
        setContentView(R.layout.video_reverse_activity);

        // Resolves the video to edit, passing the saved state so a recreated activity can get it
        // back; without a video the screen shows a message and closes, and none of the views below
        // are set up.
        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Asks the cache to read metadata when it is missing, so later steps such as
            // getVideoDimension can use the rotation angle; the reverse job still waits for
            // metadata separately through BlockingAVInfoReader.
            if (videoItem.getAvInfo() == null) {
                AVInfoCache.getInstance().readAVInfo(videoItem, null);
            }

            ActivityUtils.setupActionBar(this, R.string.REVERSE);

            timelineContainer = findViewById(R.id.video_timeline_container);

            RangeSeekBarWithButtons rangeSeekBarWithButtons =
                    (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);
            // Only the range thumbs are used on this screen, so the trim buttons are hidden.
            rangeSeekBarWithButtons.hideTrimButtons();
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
                    // Moves the trim end and tells the player where playback must stop.
                    videoEndTime = (int) (videoDuration * value);
                    playbackController.setEndTime(videoEndTime);

                    // skip back in time
                    int newStartSeekValue = videoEndTime - 2 * 1000;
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

            int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            // The controller gets the display width alongside the view it drives.
            playbackController = new PlaybackController(videoView, displayWidth);
            playbackController.setRangeSeekBar(rangeSeekBar);
            playbackController.setRangeSeekBarWithButtons(rangeSeekBarWithButtons);
            // Links both ways: the controller updates the seek bar, and the bar's buttons drive
            // the controller.
            rangeSeekBarWithButtons.setMediaController(playbackController);

            musicFileNameView = (TextView) findViewById(R.id.music_file_name_textView);
            timeIntervalView = (TextView) findViewById(R.id.time_interval_textView);

            ImageButton musicPickButton =
                    (ImageButton) findViewById(R.id.joiner_music_pick_button);
            musicPickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.pickAudioFile(VideoReverseActivity.this);
                }
            });

            View musicTimelineButton = findViewById(R.id.timeline_button);
            musicTimelineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the interval picker seeded with the current track and interval;
                    // audioItem is still null here when no music has been picked.
                    TimelineSelectionDialogFragment.newInstance(audioItem, musicStartTime, musicEndTime)
                            .showDialog(VideoReverseActivity.this);
                }
            });

            // Must run after playbackController and rangeSeekBar exist, because it configures
            // both.
            initPlayer();

            if (AppConfig.DEBUG_LOGGING) {
                AppLog.verbose(String.format(Locale.US, "From main activity width: %d height: %d", playbackController.getVideoWidth(),
                        playbackController.getVideoHeight()));
            }

            // Banner ads load only when the feature flag is off; onDestroy applies the same check
            // before destroying them.
            if (!AppConfig.sFeatureEnabled) {
                AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, when initPlayer has already set mediaDuration and videoDuration, so
        // saved times can be turned back into normalized thumb positions.
        boolean invalidate = false;
        int savedStartTime = savedInstanceState.getInt("m_VideoStartTime", 0);
        // Only positive starts were saved; for example 15000 ms of a 60000 ms video puts the min
        // thumb at 0.25.
        if (savedStartTime > 0) {
            invalidate = true;
            videoStartTime = savedStartTime;
            rangeSeekBar.setNormalizedMinPos((float) videoStartTime / videoDuration);
        }
        // A missing key defaults to mediaDuration, which fails the check below, so the end thumb
        // stays at full length.
        int savedEndTime = savedInstanceState.getInt("m_VideoEndTime", mediaDuration);
        if (savedEndTime < mediaDuration) {
            invalidate = true;
            videoEndTime = savedEndTime;
            rangeSeekBar.setNormalizedMaxPos((float) videoEndTime / videoDuration);
        }
        if (invalidate) {
            rangeSeekBar.invalidate();
        }

        // background audio
        int audioId = savedInstanceState.getInt("AudioId", -1);
        // -1 means no music was saved; an id the library no longer resolves leaves the music
        // fields untouched.
        if (audioId != -1) {
            audioItem = AudioLibrary.getInstance(this).getAudioById(audioId);
            if (audioItem != null) {
                musicFileNameView.setText(audioItem.getTitle());
                musicStartTime = savedInstanceState.getInt("m_MusicStartTime", 0);
                musicEndTime = savedInstanceState.getInt("m_MusicEndTime", audioItem.getDuration());
                // enable timeinterval layout
                View timeIntervalLayout = findViewById(R.id.timeinterval_layout);
                if (timeIntervalLayout != null) {
                    timeIntervalLayout.setVisibility(View.VISIBLE);
                    updateMusicIntervalText(musicStartTime, musicEndTime);
                }
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Trim values are written only when they differ from the full-range defaults, matching the
        // defaults that onRestoreInstanceState reads with.
        if (videoStartTime > 0) {
            savedInstanceState.putInt("m_VideoStartTime", videoStartTime);
        }
        if (videoEndTime < mediaDuration) {
            savedInstanceState.putInt("m_VideoEndTime", videoEndTime);
        }

        // audio
        if (audioItem != null) {
            savedInstanceState.putInt("AudioId", audioItem.m_Id);
            savedInstanceState.putInt("m_MusicStartTime", musicStartTime);
            savedInstanceState.putInt("m_MusicEndTime", musicEndTime);
        }

        /** save common video item data */
        Bundle videoBundle = new Bundle();
        // The video item goes into a nested bundle; onCreate hands the saved state to
        // ActivityUtils.getSelectedVideo when the activity is recreated.
        videoItem.saveToBundle(videoBundle);
        savedInstanceState.putBundle("Vid.Bundle.Key", videoBundle);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Firebase code
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.VideoReverseActivity");
        // End Firebase code
        AppLog.info("VideoAddTextActivity.onResume");

        RangeSeekBarWithButtons rsbwb = (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);
        // Redraws the seek bar widget on each resume.
        rsbwb.invalidate();

        super.onResume();
    }

    private void initPlayer() {
        if (videoItem == null) {
            finish();
        }
        else {
            // Resets the trim to the whole video; the same duration serves as seek bar scale and
            // player end.
            mediaDuration = videoItem.getDuration();
            videoStartTime = 0;
            videoEndTime = mediaDuration;
            videoDuration = mediaDuration;

            rangeSeekBar.setMediaFileDuration(mediaDuration);
            playbackController.setStartTime(videoStartTime);
            playbackController.setEndTime(videoEndTime);

            // The path is set and the player prepared only after the start and end limits are in
            // place.
            playbackController.setVideoPath(videoItem.fullPath);
            playbackController.prepare();
        }
    }

    @Override
    public void onStart() {
        // Firebase code
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.VideoReverseActivity");
        // End Firebase code
        super.onStart();

        RangeSeekBarWithButtons rsbwb = (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);
        rsbwb.invalidate();
        // Every start, including a return from the background, seeks the player back to 0.
        playbackController.seekTo(0);
        AnalyticsUtility.sendScreenInfo(this, "VideoReverseActivity");
        // Paired with removeListener in onStop, so audio list updates only arrive between start
        // and stop.
        AudioLibrary.getInstance(this).addListener(this);
        // Recomputed on each start, so it uses whatever rotation metadata is available at that
        // point.
        updateMaxVideoSize();
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoAddTextActivity::onbackPressed");
        }
        // Stops and releases the player and the video view before the default back handling closes
        // the screen.
        playbackController.stop();
        playbackController.finalize();
        videoView.release();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        AppLog.info("VideoAddTextActivity::onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.info("VideoAddTextActivity::onStop");
        super.onStop();
        AudioLibrary.getInstance(this).removeListener(this);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("VideoAddTextActivity::onDestroy");
        if (!AppConfig.sFeatureEnabled) {
            AdManager.destroyAd(this, R.id.adView, R.id.ad_layout);
        }
        EventTracker.getInstance().logLifecycleEvent("VideoReverseActivity", LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Option menu implementation
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.video_reverse_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items break out and still call the superclass; unknown ids go straight to it.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                // as the back key does, freeing the player
                onBackPressed();
                break;

            case R.id.option_show_hide_timeline:
                toggleTimeline();
                break;

            case R.id.option_perform_reverse:
                // we must have metadata first
                new BlockingAVInfoReader().readAVInfo(this, videoItem, this, "performReverseOperation");
                break;

            case R.id.option_settings:
                // Offers the size chosen earlier, or else the displayed width after rotation.
                int videoW = videoSize > 0 ? videoSize : getVideoDimension();
                VideoReverseSettingsDialog.newInstance(maxVideoSize, videoW, quality, speed).showDialog(this);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////////////////////////////////////
    /// handling video view gestures
    ////////////////////////////////////////////////////////////
    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        // A tap on the video toggles between playing and paused.
        if (videoView.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void performReverseOperation() {
        playbackController.pause();
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoReverseActivity.performReverseOperation");
        }
        // segment parameters
        if (videoStartTime < 0) {
            videoStartTime = 0;
        }
        if (videoEndTime < 0) {
            videoEndTime = videoItem.getDuration();
        }

        ReverseVideoCommandGenerator commandGenerator = new ReverseVideoCommandGenerator();
        // videoSize may still be -1 when the settings dialog was never confirmed, and audioItem
        // may be null when no music was chosen.
        ProcessAction action = commandGenerator.createReverseAction(videoItem, videoStartTime, videoEndTime,
                videoSize, quality, speed, audioItem, musicStartTime, musicEndTime);

        action.setSourcePath(videoItem.fullPath);

        // result action settings
        action.setOverwriteSource(false);
        action.setDeleteSource(false);
        action.setBatchMode(false);

        action.setFileType(13);
        action.setProgressMessage(getString(R.string.PREPARING));

        videoItem.logInfo("VideoReverseActivity.performReverseOperation");
        // Starts processing with the action and the video's metadata.
        ActivityUtils.runFFmpegActionWithInfos(this, action, 400, videoItem.getAvInfo());
    }

    @Override
    public void onReadFinished(String actionTag) {
        AppLog.debug("VideoReverseActivity.onAVInfoReadingCompleted");

        // Only the reverse tag triggers work; any other tag is ignored.
        if (actionTag.equals("performReverseOperation")) {
            performReverseOperation();
        }
    }

    private void toggleTimeline() {
        // isShown also requires visible parents; INVISIBLE hides the timeline while keeping its
        // space in the layout.
        if (timelineContainer.isShown()) {
            timelineContainer.setVisibility(View.INVISIBLE);
        } else {
            timelineContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ProgressListener implementation.
     */
    @Override
    public void onProgress(int startTimeMs, int endTimeMs) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoJoinerActivity.onTimeIntervalUpdated, start: " + startTimeMs + " end: " + endTimeMs);
        }
        // Stores the interval reported through ProgressListener as the music segment for the
        // reverse action and displays it.
        this.musicStartTime = startTimeMs;
        this.musicEndTime = endTimeMs;
        updateMusicIntervalText(startTimeMs, endTimeMs);
    }

    /**
     * update time interval text in Music Time interval text view 
     */
    private void updateMusicIntervalText(int startTime, int endTime) {
        AppLog.debug("VideoJoinerActivity.updateMusicIntervalText, start: " + startTime + " endTime: " + endTime);

        // Produces text of the form "start - end" from the two formatted times.
        String startText = UiUtils.formatTime(startTime, false);
        startText += " - ";
        String endText = UiUtils.formatTime(endTime, false);
        String timeIntervalText = startText + endText;
        timeIntervalView.setText(timeIntervalText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results without data are ignored, and only request code 342 is handled as an audio pick.
        if (data != null && data.getData() != null) {
            if (requestCode == 342) {
                AudioLibrary audioLibrary = AudioLibrary.getInstance(this);
                audioItem = audioLibrary.getAudioFromUri(data.getData(), this);
                if (audioItem != null) {
                    // read audio av info
                    AVInfoCacheAudio.getInstance().readAVInfo(audioItem, AudioLibrary.getInstance(this));
                    musicStartTime = 0;
                    musicEndTime = audioItem.getDuration();
                    musicFileNameView.setText(audioItem.getTitle());

                    // enable timeinterval layout
                    View timeIntervalLayout = findViewById(R.id.timeinterval_layout);
                    // The interval layout is made visible only if the current layout contains it.
                    if (timeIntervalLayout != null) {
                        timeIntervalLayout.setVisibility(View.VISIBLE);
                        updateMusicIntervalText(0, audioItem.getDuration());
                    }
                    if (AppConfig.DEBUG_LOGGING) {
                        AppLog.debug("VideoJoinerActivity.onActivityResult, Picked audio: " + audioItem.getTitle());
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAudioListUpdated() {
        AppLog.debug("VideoJoinerActivity.onAudoListUpdate");
        if (audioItem != null) {
            // A negative duration means it is not known yet, so it is taken from the loaded
            // metadata when that gives a positive value; otherwise nothing changes.
            if (audioItem.getDuration() < 0) {
                AVInfo audioInfo = audioItem.loadAvInfo();
                if (audioInfo != null && audioInfo.m_Duration > 0) {
                    audioItem.setDuration(audioInfo.m_Duration);
                    musicStartTime = 0;
                    musicEndTime = audioItem.getDuration();
                    updateMusicIntervalText(musicStartTime, musicEndTime);
                }
            } else {
                // Both branches that know a duration reset the interval to the whole track,
                // discarding any earlier choice.
                musicStartTime = 0;
                musicEndTime = audioItem.getDuration();
                updateMusicIntervalText(musicStartTime, musicEndTime);
            }
        }
    }

    private void updateMaxVideoSize() {
        // Caps the size offered in settings: for example 1080 gives 720, 720 gives 480, while 640
        // or exactly 700 stays as is.
        int vd = getVideoDimension();
        if (vd > 1000) {
            maxVideoSize = 720;
        } else if (vd > 700) {
            maxVideoSize = 480;
        } else {
            maxVideoSize = vd;
        }
    }

    private int getVideoDimension() {
        // Returns the width, or the height when metadata says the video is rotated 90 or 270
        // degrees; a 1920x1080 stream rotated 90 gives 1080. Without metadata the width is used.
        int dimension = videoItem.getWidth();
        if (videoItem.getAvInfo() != null) {
            if (videoItem.getAvInfo().m_RotationAngle == 90 || videoItem.getAvInfo().m_RotationAngle == 270) {
                dimension = videoItem.getHeight();
            }
        }
        return dimension;
    }

    @Override
    public void onSettingsSelected(int maxVideoSize, int quality, int speed) {
        AppLog.debug("VideoReverseActivity.videoReverseSettingsUpdated, videoSize: " + maxVideoSize +
                " quality: " + quality + " speed: " + speed);
        this.quality = quality;
        this.videoSize = maxVideoSize;
        this.speed = speed;
    }
}
