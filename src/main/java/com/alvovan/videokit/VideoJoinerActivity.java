/*
 * Lets the user build an ordered list of videos, optionally add a music track with a start and end
 * time, and join them. The list lives in videoList. refreshSequenceViews rebuilds the horizontal
 * strip from that list, and each item view and its buttons carry the item's index as a tag, which
 * the click handlers use to edit the list. Picked files come back through onActivityResult.
 * Metadata reads report back through onReadFinished with a cookie string that selects what happens
 * next. A join runs from the menu: read media info, validate, detect the join type, then either
 * join directly or show a dialog whose listener callback performs the join.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.GlideHelper;
import com.alvovan.R;
import com.alvovan.ads.AdManager;
import com.alvovan.gui.dialogs.AudioMixVolumeLevelsDialog;
import com.alvovan.gui.dialogs.TimelineSelectionDialogFragment;
import com.alvovan.gui.dialogs.VideoPlayerDialogFragment;
import com.alvovan.gui.dialogs.VideoResolutionSelectionDialog;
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

import java.util.LinkedList;
import java.util.List;

public class VideoJoinerActivity extends AppCompatActivity
        implements
        AudioMixVolumeLevelsDialog.VolumeLevelsListener,
        VideoResolutionSelectionDialog.ResolutionSelectionListener,
        BlockingAVInfoReader.ReadCallback,
        ProgressListener,
        AudioLibrary.AudioListUpdateListener {

    private ActionBar actionBar = null;
    private TextView musicNameView;
    private TextView timeIntervalView;
    /**
     * Ordered sequence to be joined; the index of each entry is also the tag of its item view and
     * control buttons, so any change here must be followed by refreshSequenceViews before those
     * tags are trusted again.
     */
    private List<VideoInfo> videoList = new LinkedList<>();
    /**
     * Every play, left, right and delete button and every button layer created by
     * createVideoItemView, so hideButtonLayers can hide all of them; it is cleared on each
     * rebuild, so it only holds views currently in the strip.
     */
    private List<View> controlButtons = new LinkedList<View>();
    /**
     * Selected music track, or null when no music is chosen; a non-null value is what makes the
     * audio keys get saved and lets a single video pass validation.
     */
    private MediaInfo audioTrack = null;
    // joining implementation
    private VideoJoinerHelper joinSettings = null;

	/**
	 * On Create
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the creation time for the app start performance trace; onStart and onResume
        // record the matching later points.
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.VideoJoinerActivity");
        AppLog.info("VideoJoinerActivity.onCreate");
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().logLifecycleEvent("VideoJoinerActivity", LifecycleEvent.ON_CREATE);
        UiUtils.applyTheme(this);
        setContentView(R.layout.video_joiner_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActivityUtils.showWarning(this, R.string.MERGE);
        // Must exist before restoreState below, which hands the restored audio track and interval
        // to it.
        joinSettings = new VideoJoinerHelper(this);

        // Both views are looked up before restoreState, because restoring an audio track writes
        // its title and interval text into them.
        musicNameView = (TextView) findViewById(R.id.music_file_name_textView);
        timeIntervalView = (TextView) findViewById(R.id.time_interval_textView);

        // pick music button
        final ImageButton audioPickButton = (ImageButton) findViewById(R.id.joiner_music_pick_button);
        audioPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.pickAudioFile(VideoJoinerActivity.this);
            }
        });
		
		// time line selection button
        View timeLineButton = findViewById(R.id.timeline_button);
        timeLineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the currently stored music interval, so reopening it shows
                // the last chosen start and end rather than the full track.
                TimelineSelectionDialogFragment timelineDialog =
                        TimelineSelectionDialogFragment.newInstance(
                                audioTrack,
                                joinSettings.getMusicStartTime(),
                                joinSettings.getMusicEndTime()
                        );
                timelineDialog.showDialog(VideoJoinerActivity.this);
            }
        });

        // restore video sequence
        if (savedInstanceState != null) {
            // A saved state takes priority; otherwise the launching intent's extras are read with
            // the same keys, so a caller can preset videos and music exactly as
            // onSaveInstanceState would store them.
            restoreState(savedInstanceState);
        } else {
            Bundle extras = getIntent().getExtras();
            restoreState(extras);
        }
        // Builds the strip even when nothing was restored, so an empty list still shows its single
        // add button.
        refreshSequenceViews();

        if (!AppConfig.sFeatureEnabled) {
            AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
        }

        if (!AppConfig.isFeatureEnabled()) {
            // Warns up front when a preloaded video exceeds the free-version duration limit;
            // validateJoinInput repeats the same check before any join.
            if (!allVideosWithinLimit()) {
                UiUtils.showProVersionDialog(this,
                        R.string.buy_alvovan_pro_title,
                        R.string.FREE_VERSION_LIMITATION_JOIN,
                        R.string.buy_alvovan_pro_text);
            }
        }
    }

    /**
     * Rebuilds videoList from the count under "VideoCount" and the ids under "video_0", "video_1"
     * and so on. It does nothing if the list already has entries, so restoring twice does not
     * duplicate videos.
     */
    private void restoreVideosFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (videoList.size() <= 0) {
                // the videos are not loaded, so
                // reload the video list
                int cnt = savedInstanceState.getInt("VideoCount", 0);
                if (AppConfig.DEBUG_LOGGING) {
                    AppLog.debug("VideoJoinerActivity.restoreVideosFromBundle, Video Count: " + cnt);
                }
                for (int i = 0; i < cnt; i++) {
                    int videoId = savedInstanceState.getInt("video_" + i);
                    MediaScannerHelper mediaScannerHelper = MediaScannerHelper.getInstance(this);
                    // Ids that no longer resolve to a video are skipped, so the restored list can
                    // be shorter than the saved count and later entries move up to fill the gap.
                    VideoInfo vi = mediaScannerHelper.getVideoById(videoId, true);
                    if (vi != null) {
                        AppLog.debug("VideoJoinerActivity.restoreVideosFromBundle, Video #" + (i+1) + " : " + vi.title);
                        videoList.add(vi);
                    }
                }
            }
        }
    }

    /**
     * Restores the video list first, then the music. The music keys are read only when "AudioId"
     * is present and resolves to a track, and the end time defaults to the track's full duration
     * when none was saved.
     */
    private void restoreState(Bundle extras) {
        if (extras != null) {
            // restore the videos sequence
            restoreVideosFromBundle(extras);
            refreshSequenceViews();
            // restore the audio track
            int audioId = extras.getInt("AudioId", -1);
            if (audioId != -1) {
                audioTrack = AudioLibrary.getInstance(this).getAudioById(audioId);
                if (audioTrack != null) {
                    musicNameView.setText(audioTrack.getTitle());
                    int startTime = extras.getInt("m_MusicStartTime", 0);
                    int endTime = extras.getInt("m_MusicEndTime", audioTrack.getDuration());
                    joinSettings.setAudio(audioTrack);
                    joinSettings.setMusicInterval(startTime, endTime);
                    View timeIntervalLayout = findViewById(R.id.timeinterval_layout);
                    if (timeIntervalLayout != null) {
                        timeIntervalLayout.setVisibility(View.VISIBLE);
                        updateMusicIntervalText(startTime, endTime);
                    }
                }
            }
            // Passes the same bundle to the base class for the standard view-state restore, even
            // when the bundle came from intent extras.
            super.onRestoreInstanceState(extras);
        }
    }

	
	/**
	 *	On Save Instance State
	 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoJoinerActivity.onSaveInstanceState, Video Count: " + videoList.size());
        }
        outState.putInt("VideoCount", videoList.size());
        for (int i = 0; i < videoList.size(); i++) {
            outState.putInt("video_" + i, videoList.get(i).id);
        }
        if (audioTrack != null) {
            outState.putInt("AudioId", audioTrack.m_Id);
            outState.putInt("m_MusicStartTime", joinSettings.getMusicStartTime());
            outState.putInt("m_MusicEndTime", joinSettings.getMusicEndTime());
        }
        super.onSaveInstanceState(outState);
    }
	
    /**
     * Discards and recreates every view in the strip from videoList. Layout: a leading add button
     * tagged Integer.MIN_VALUE, one item per video tagged with its index, then a trailing add
     * button tagged Integer.MAX_VALUE. With an empty list only the leading button is shown, since
     * inserting at the front and appending are the same then.
     */
    private void refreshSequenceViews() {
        LinearLayout imageSequenceList = (LinearLayout) findViewById(R.id.image_join_sequence);
        imageSequenceList.removeAllViews();
        controlButtons.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (videoList.isEmpty()) {
            // show a + button at the beginning of the list
            View plusBtn = createAddButton(inflater, imageSequenceList);
            // The tag selects which request code the button sends; MIN_VALUE and MAX_VALUE can
            // never match a video index.
            plusBtn.setTag(Integer.MIN_VALUE);
            imageSequenceList.addView(plusBtn);
        } else {
            View plusBtn = createAddButton(inflater, imageSequenceList);
            plusBtn.setTag(Integer.MIN_VALUE);
            imageSequenceList.addView(plusBtn);

            // show each video in the list
            for (int i = 0; i < videoList.size(); i++) {
                VideoInfo currentVideo = videoList.get(i);
                View videoView = createVideoItemView(currentVideo, i);
                imageSequenceList.addView(videoView);
            }

            plusBtn = createAddButton(inflater, imageSequenceList);
            plusBtn.setTag(Integer.MAX_VALUE);
            imageSequenceList.addView(plusBtn);

            // ask the list to refresh itself
            imageSequenceList.requestLayout();
            imageSequenceList.invalidate();
            HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.video_sequence_scroll);
            scroll.requestLayout();
            scroll.invalidate();
        }
    }

    /**
     * Inflates one strip item for the video at the given position and tags the item and all four
     * buttons with that position. Every control starts invisible and is registered in
     * controlButtons.
     */
    private View createVideoItemView(VideoInfo videoInfo, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View videoView = inflater.inflate(R.layout.video_join_item, null);
        videoView.setTag(position);

        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking an item toggles its button layer. Showing one layer hides all the
                // others first, so at most one item shows its controls at a time.
                View buttonLayer = v.findViewById(R.id.button_layer);
                if (buttonLayer.getVisibility() == View.VISIBLE) {
                    hideButtonLayers();
                }
                else {
                    ImageButton btnLeft = (ImageButton) v.findViewById(R.id.btn_video_left);
                    ImageButton btnRight = (ImageButton) v.findViewById(R.id.btn_video_right);
                    ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btn_video_delete);
                    ImageButton btnPlay = (ImageButton) v.findViewById(R.id.btn_play);

                    //find the order of the current video
                    int videoCnt = videoList.size();
                    // The position is taken from the left button's tag, which createVideoItemView
                    // set to the same index as the item view.
                    int videoPos = (Integer) btnLeft.getTag();
                    if (AppConfig.DEBUG_LOGGING) {
                        AppLog.debug("Video Seq Item On Click: Video Count: " + videoCnt + " VideoPos: " + videoPos);
                    }

                    hideButtonLayers();
                    buttonLayer.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);

                    // Move buttons appear only where a move is possible. With three videos,
                    // position 0 shows only right, position 1 shows both, and position 2 shows
                    // only left.
                    if ((videoCnt > 1) && (videoPos > 0)) {
                        btnLeft.setVisibility(View.VISIBLE);
                    }
                    if ((videoCnt > 1) && (videoPos < videoCnt - 1)) {
                        btnRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        TextView videoInfoText = (TextView) videoView.findViewById(R.id.txt_video_info);
        videoInfoText.setText(ActivityUtils.getVideoInfoStr(videoInfo, true, false, true, true));
        ImageView thumbnail = (ImageView) videoView.findViewById(R.id.video_thumbnail);

        // Loads the thumbnail from the video's uri asynchronously, center-cropped, with a
        // placeholder icon until the bitmap arrives.
        GlideHelper.with(this).asBitmap()
                .setUriModel(videoInfo.uri)
                .cropCenterOption()
                .setTransitionOptions(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
                .setPlaceholder(R.drawable.icon_video)
                .into(thumbnail);

        ImageButton play = (ImageButton) videoView.findViewById(R.id.btn_play);
        play.setTag(position);
        play.setVisibility(View.INVISIBLE);
        controlButtons.add(play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int videoPos = (Integer) v.getTag();
                // The tag is the index at the time the strip was built; this holds because every
                // edit of videoList is followed by a rebuild.
                VideoInfo vi = videoList.get(videoPos);
                VideoPlayerDialogFragment videoPlayerDialog =
                        VideoPlayerDialogFragment.newInstance(vi.fullPath, vi.title);
                videoPlayerDialog.showDialog(VideoJoinerActivity.this);
            }
        });

        ImageButton left = (ImageButton) videoView.findViewById(R.id.btn_video_left);
        left.setTag(position);
        left.setVisibility(View.INVISIBLE);
        controlButtons.add(left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int videoPos = (Integer) v.getTag();
                moveVideoLeft(videoPos);
            }
        });

        ImageButton right = (ImageButton) videoView.findViewById(R.id.btn_video_right);
        right.setTag(position);
        right.setVisibility(View.INVISIBLE);
        controlButtons.add(right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int videoPos = (Integer) v.getTag();
                moveVideoRight(videoPos);
            }
        });

        ImageButton delete = (ImageButton) videoView.findViewById(R.id.btn_video_delete);
        delete.setTag(position);
        delete.setVisibility(View.INVISIBLE);
        controlButtons.add(delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int videoPos = (Integer) v.getTag();
                removeVideoAt(videoPos);
            }
        });
        View buttonLayer = videoView.findViewById(R.id.button_layer);
        buttonLayer.setVisibility(View.INVISIBLE);
        controlButtons.add(buttonLayer);
        return videoView;
    }

    private void hideButtonLayers() {
        int number = controlButtons.size();
        for (int i = 0; i < number; i++) {
            controlButtons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates the removed item up and out and the items from that position onward to the left.
     * The list entry is removed only when the removal animation ends, so the tag indexes still
     * match the list while the animation runs.
     */
    private void removeVideoAt(final int videoPos) {
        LinearLayout imageSequenceList = (LinearLayout) findViewById(R.id.image_join_sequence);
        // The item view is found by its index tag; nothing happens if no view has that tag.
        final View videoView = imageSequenceList.findViewWithTag(videoPos);
        if (videoView != null) {
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The removal and rebuild run as a separate main-thread message rather than
                    // inside the animation-end callback.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            videoList.remove(videoPos);
                            refreshSequenceViews();
                        }
                    });
                }
            });

            Animation animRight = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            // The same Animation object is started on each of these views.
            for (int i = videoPos; i < videoList.size(); i++) {
                View v = imageSequenceList.findViewWithTag(i);
                if (v != null) {
                    v.startAnimation(animRight);
                }
            }
            // The listener is on this animation, so the list change and rebuild wait for the
            // removed item's animation to finish.
            videoView.startAnimation(anim);
        }
    }

    /**
     * Swaps the video with its left neighbour in the list at once, then plays push animations on
     * both views and rebuilds the strip when the right-moving one ends. If either view is not
     * found, no animation runs and the new order appears only at the next refreshSequenceViews
     * call.
     */
    private void moveVideoLeft(final int videoPos) {
        if (videoPos == 0) {
            // cant move it further left
            return;
        }
        // update the data model
        VideoInfo videoToMove = videoList.get(videoPos);
        // Removing and reinserting one index lower swaps the pair; with [A,B,C] and position 2,
        // removing C and inserting it at 1 gives [A,C,B].
        videoList.remove(videoPos);
        videoList.add(videoPos - 1, videoToMove);

        LinearLayout imageSequenceList = (LinearLayout) findViewById(R.id.image_join_sequence);
        View videoView = imageSequenceList.findViewWithTag(videoPos);
        View otherVideoView = imageSequenceList.findViewWithTag(videoPos - 1);
        if ((videoView != null) && (otherVideoView != null)) {
            Animation animLeft = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
            Animation animRight = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            animRight.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshSequenceViews();
                        }
                    });
                }
            });
            videoView.startAnimation(animRight);
            otherVideoView.startAnimation(animLeft);
        }
    }

    /**
     * Mirrors moveVideoLeft for the right neighbour: the list is reordered at once and the strip
     * is rebuilt after the animation on the neighbour's view ends.
     */
    private void moveVideoRight(final int videoPos) {
        if (videoPos == (videoList.size() - 1)) {
            // cant move it further right
            return;
        }

        VideoInfo videoToMove = videoList.get(videoPos);
        // When the video is second to last, inserting at position + 2 would equal the list size,
        // so it is appended instead. With [A,B,C,D] and position 2, appending C gives [A,B,C,D,C],
        // and removing index 2 gives [A,B,D,C].
        if (videoPos == (videoList.size() - 2)) {
            // last element
            videoList.add(videoToMove);
            videoList.remove(videoPos);
        }
        else {
            // Inserting two places ahead before removing the original keeps the arithmetic simple.
            // With [A,B,C,D] and position 1, inserting B at 3 gives [A,B,C,B,D], and removing
            // index 1 gives [A,C,B,D].
            videoList.add(videoPos + 2, videoToMove);
            videoList.remove(videoPos);
        }

        LinearLayout imageSequenceList = (LinearLayout) findViewById(R.id.image_join_sequence);
        View videoView = imageSequenceList.findViewWithTag(videoPos);
        View otherVideoView = imageSequenceList.findViewWithTag(videoPos + 1);
        if ((otherVideoView != null) && (videoView != null)) {
            Animation animLeft = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
            Animation animRight = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            animRight.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshSequenceViews();
                        }
                    });
                }
            });
            otherVideoView.startAnimation(animRight);
            videoView.startAnimation(animLeft);
        }
    }

    /**
     * Inflates an add button without attaching it (the caller adds it). On click it opens a
     * chooser for any video type. The button's tag selects request code 334 for the leading button
     * and 336 for the trailing one, and onActivityResult turns those into insert-at-front and
     * append.
     */
    private View createAddButton(LayoutInflater inflater, LinearLayout imageSequenceList) {
        View plusBtn = inflater.inflate(R.layout.thin_rounded_button_background, imageSequenceList, false);
        ImageView plusIcon = (ImageView) plusBtn.findViewById(R.id.btn_icon);
        plusIcon.setImageResource(R.drawable.ic_plus);
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickVideoIntent = new Intent();
                pickVideoIntent.setType("video/*");
                pickVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
                final Integer tag = (Integer) v.getTag();
                if (tag != null && tag == Integer.MIN_VALUE) {
                    // "+" button at the start of the list
                    startActivityForResult(
                            Intent.createChooser(pickVideoIntent, "Select Video"),
                            334);
                }
                else if (tag != null && tag == Integer.MAX_VALUE) {
                    // "+" button at the end of the list
                    startActivityForResult(
                            Intent.createChooser(pickVideoIntent, "Select Video"),
                            336);
                }
            }
        });
        return plusBtn;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.VideoJoinerActivity");
        AppLog.info("VideoJoinerActivity.onStart");
        // Rebuilding on every start redraws the strip from the current list after the activity
        // returns to the foreground.
        refreshSequenceViews();
        MediaScannerHelper.getInstance(this).refresh();
        super.onStart();
        AnalyticsUtility.sendScreenInfo(this, "VideoJoinerActivity");
        // creates the ffmpeg helper with the application context if it does not exist yet
        AlvovanApplication.getFfmpegHelper();
        // Registered here and removed in onStop, so onAudioListUpdated is only delivered while the
        // activity is started.
        AudioLibrary.getInstance(this).addListener(this);
    }

    @Override
    protected void onStop() {
        AppLog.info("VideoJoinerActivity.onStop");
        AudioLibrary.getInstance(this).removeListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppLog.info("VideoJoinerActivity.onDestroy");
        // Tears down the banner that onCreate loads under the same condition.
        if (!AppConfig.sFeatureEnabled) {
            AdManager.destroyAd(this, R.id.adView, R.id.ad_layout);
        }
        EventTracker.getInstance().logLifecycleEvent("VideoJoinerActivity", LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }
	
    /**
     * Shows the volume dialog for the first video. The boolean is true only for join types 3 and
     * 5. Applying the dialog's levels continues in onVolumeLevelsChanged and
     * onVolumeLevelsApplied. Call this only with a non-empty list.
     */
    private void showAudioMixDialog() {
        VideoInfo inputFile = videoList.get(0);
        AudioMixVolumeLevelsDialog volumeLevelDialog = AudioMixVolumeLevelsDialog.newInstance(
                (joinSettings.getJoinType() == 3 || joinSettings.getJoinType() == 5),
                inputFile); 
		volumeLevelDialog.showDialog(this);
    }

	/**
	 * Options Menu
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.video_joiner_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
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
            // Joining starts asynchronously: media info for every video, and for the music track
            // when one is set (otherwise the audio list is null), is read first. The reader then
            // calls onReadFinished with "processJoinButtonClick", which leads to startJoin.
            case R.id.option_perform_join: {
                BlockingAVInfoReader avInfoReader = new BlockingAVInfoReader();
                List<MediaInfo> audioFileList = null;
                if (audioTrack != null) {
                    audioFileList = new LinkedList<MediaInfo>();
                    audioFileList.add(audioTrack);
                }
                // start with reading the AV info for all VideoInfo, then process
                avInfoReader.readAVInfoList(this, videoList, audioFileList, this, "processJoinButtonClick");
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items also reach the base class; only unhandled ones return from the default
        // branch instead.
        return super.onOptionsItemSelected(item);
    }

    /**
     * start join
     */
    private void startJoin() {
        // Runs only after validation. detectJoinType must run before getJoinType, because the type
        // is derived from the current videoList. Type 0 joins directly. Types 1, 3 and 5 first
        // show the audio mix dialog. Types 2 and 4 first ask for an output resolution, starting
        // from the largest video, and the join then runs in onResolutionSelected.
        if (validateJoinInput()) {
            joinSettings.detectJoinType(videoList);
            final int joinType = joinSettings.getJoinType();
            if (joinType == 0) {
            	joinSettings.join(videoList);
            }
            else if (joinType == 1
                    || joinType == 3
                    || joinType == 5) {
                showAudioMixDialog();
            }
            else if (joinType == 2)
            {
            	// find the video with highest resolution in the list
            	VideoInfo targetVideo = findLargestVideo();
            	VideoResolutionSelectionDialog resolutionDialog = VideoResolutionSelectionDialog.newInstance(
                        targetVideo,
                        targetVideo.getResolution());
            	resolutionDialog.showDialog(this);
            }
            else if (joinType == 4)
            {
            	// find the video with highest resolution in the list
            	VideoInfo targetVideo = findLargestVideo();
            	VideoResolutionSelectionDialog resolutionDialog = VideoResolutionSelectionDialog.newInstance(
                        targetVideo,
                        targetVideo.getResolution());
            	resolutionDialog.showDialog(this);
            }
        }
    }

    /**
     * Returns the first video with the highest getResolution value, so on ties the earliest entry
     * wins. Requires a non-empty list, which validateJoinInput guarantees before startJoin calls
     * this.
     */
    private VideoInfo findLargestVideo() {
        VideoInfo maxResVideo = videoList.get(0);
        for (VideoInfo videoInfo : videoList) {
            if (videoInfo.getResolution() > maxResVideo.getResolution()) {
                maxResVideo = videoInfo;
            }
        }
        return maxResVideo;
    }

    /**
     * validate user input
     *
     * @return true if input is okay
     */
    private boolean validateJoinInput() {
        boolean bOK = false;

        if ((videoList.size() == 0)) {
            UiUtils.showMessage(this, getString(R.string.video_joiner_no_video_warning));
        }
        else if ((videoList.size() == 1) && (audioTrack == null)) {
            UiUtils.showMessage(this, getString(R.string.video_joiner_one_video_warning));
        }
        else if (!AppConfig.isFeatureEnabled()) {
            if (allVideosWithinLimit()) {
                bOK = true;
            }
            else {
                UiUtils.showProVersionDialog(this,
                        R.string.buy_alvovan_pro_title,
                        R.string.FREE_VERSION_LIMITATION_JOIN,
                        R.string.buy_alvovan_pro_text);
            }
        }
        else {
            bOK = true;
        }
        return bOK;
    }

    /**
     * on activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Code 336 comes from the trailing add button and appends the video. Code 334 below comes
        // from the leading button and inserts at index 0. Code 342 carries a picked audio file. A
        // cancelled or empty result has no data and is ignored.
        if ((requestCode == 336)
                && (imageReturnedIntent != null)
                && (imageReturnedIntent.getData() != null)) {
            Uri selectedImage = imageReturnedIntent.getData();
            MediaScannerHelper mediaScannerHelper = MediaScannerHelper.getInstance(this);
            VideoInfo vi = mediaScannerHelper.getVideoFromUri(selectedImage, true);
            if (vi != null) {
                videoList.add(vi);
                // A zero duration means the metadata is not known yet. The blocking reader fills
                // it in and calls back with "updateVideoSequence", which rebuilds the strip.
                // Otherwise the cache read is started without a listener and the strip is rebuilt
                // at once.
                if (vi.getDuration() == 0) {
                    BlockingAVInfoReader uil = new BlockingAVInfoReader();
                    uil.readAVInfo(this, vi, this, "updateVideoSequence");
                }
                else {
                    AVInfoCache.getInstance().readAVInfo(vi, null);
                    refreshSequenceViews();
                }
            }
        }
        else if ((requestCode == 334)
                && (imageReturnedIntent != null)
                && (imageReturnedIntent.getData() != null)) {
            Uri selectedImage = imageReturnedIntent.getData();
            MediaScannerHelper mediaScannerHelper = MediaScannerHelper.getInstance(this);
            VideoInfo vi = mediaScannerHelper.getVideoFromUri(selectedImage, true);
            if (vi != null) {
                videoList.add(0, vi);
                if (vi.getDuration() == 0) {
                    BlockingAVInfoReader uil = new BlockingAVInfoReader();
                    uil.readAVInfo(this, vi, this, "updateVideoSequence");
                }
                else {
                    AVInfoCache.getInstance().readAVInfo(vi, null);
                    refreshSequenceViews();
                }
            }
        }
        else if ((requestCode == 342)
                && (imageReturnedIntent != null) && (imageReturnedIntent.getData() != null)) {
            Uri selectedImageUri = imageReturnedIntent.getData();
            // A new music pick replaces any earlier track, and its interval is reset to the whole
            // track, from 0 to its duration.
            audioTrack = AudioLibrary.getInstance(this).getAudioFromUri(selectedImageUri, this);
            if (audioTrack != null) {
                // The audio library is passed as the listener for this read, which can lead to
                // onAudioListUpdated setting the interval again once the read completes.
                AVInfoCacheAudio.getInstance().readAVInfo(audioTrack, AudioLibrary.getInstance(this));
                joinSettings.setAudio(audioTrack);
                joinSettings.setMusicInterval(0, audioTrack.getDuration());
                musicNameView.setText(audioTrack.getTitle());

                View timeIntervalLayout = findViewById(R.id.timeinterval_layout);
                if (timeIntervalLayout != null) {
                    timeIntervalLayout.setVisibility(View.VISIBLE);
                    updateMusicIntervalText(0, audioTrack.getDuration());
                }

                if (AppConfig.DEBUG_LOGGING) {
                    AppLog.debug("VideoJoinerActivity.onActivityResult, Picked audio: " + audioTrack.getTitle());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * check that all videos are within the free version limit
     *
     * @return true if within limit and false otherwise
     */
    private boolean allVideosWithinLimit() {
        boolean bWithinLimit = false;
        for (int i = 0; i < videoList.size(); i++) {
            final VideoInfo videoInfo = videoList.get(i);
            if (videoInfo.getDuration() > AppConfig.cacheMaxSize) {
                return bWithinLimit;
            }
        }
        bWithinLimit = true;
        return bWithinLimit;
    }

    @Override
    public void onVolumeLevelsChanged(float volumeOne, float volumeTwo) {
        // Stores both mix levels; the join itself does not start until onVolumeLevelsApplied.
        joinSettings.setSecondVolume(volumeTwo);
        joinSettings.setFirstVolume(volumeOne);
    }

    @Override
    public void onVolumeLevelsApplied() {
        // Only join type 1 starts joining here when the levels are applied.
        if (joinSettings.getJoinType() == 1) {
            // join with resample
            joinSettings.join(videoList);
        }
    }

    @Override
    public void onResolutionSelected(int resX, int resY, int bitrate) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoJoinerActivity.resolutionSelected: "
                    + " Width: " + resX
                    + " Height: " + resY
                    + " Quality: " + bitrate);
        }
        // The join runs with the chosen width, height and bitrate over the current video order.
        joinSettings.joinWithResolution(videoList, resX, resY, bitrate);
    }

    @Override
    public void onProgress(int start, int end) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoJoinerActivity.onTimeIntervalUpdated, start: " + start + " end: " + end);
        }
        // Stores the new music start and end and shows them.
        joinSettings.setMusicInterval(start, end);
        updateMusicIntervalText(start, end);
    }

    private void updateMusicIntervalText(int startTime, int endTime) {
        AppLog.debug("VideoJoinerActivity.updateMusicIntervalText, start: " + startTime
                + " endTime: " + endTime);
        // Formats the interval as "start - end", with both ends passed through UiUtils.formatTime.
        String timeInterval = UiUtils.formatTime(startTime, false) + " - ";
        timeInterval += UiUtils.formatTime(endTime, false);
        timeIntervalView.setText(timeInterval);
    }

    @Override
    public void onReadFinished(String cookie) {
        AppLog.debug("VideoJoinerActivity.onAVInfoReadingCompleted");
        // The cookie says which request finished: the join flow continues with startJoin, while a
        // single-video metadata read only redraws the strip. Any other cookie is ignored.
        if (cookie.equals("processJoinButtonClick")) {
            startJoin();
        }
        else if (cookie.equals("updateVideoSequence")) {
            refreshSequenceViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with videos in the list asks for confirmation first, since the unsaved sequence
        // would be lost.
        if (videoList.size() > 0) {
            ActivityUtils.confirmLeave(this);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAudioListUpdated() {
        AppLog.debug("VideoJoinerActivity.onAudoListUpdate");
        if (audioTrack != null) {
            if (audioTrack.getDuration() < 0) {
                AVInfo avInfo = audioTrack.loadAvInfo();
                if ((avInfo != null) && (avInfo.m_Duration > 0)) {
                    audioTrack.setDuration(avInfo.m_Duration);
                    final int endTime = audioTrack.getDuration();
                    joinSettings.setMusicInterval(0, endTime);
                    updateMusicIntervalText(0, endTime);
                }
            }
            else {
                final int endTime = audioTrack.getDuration();
                joinSettings.setMusicInterval(0, endTime);
                updateMusicIntervalText(0, endTime);
            }
        }
    }
	
	/**
	 * Resumes
	 */
	 @Override
	 protected void onResume()
	 {
	        // Records the resume time for the same start trace used in onCreate and onStart.
	        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.VideoJoinerActivity");
	        super.onResume();
	 }
}
