/*
 * Lets the user attach a music clip to one selected image and pass the pair to an FFmpeg action.
 * The image comes from ActivityUtils.getSelectedImage and is shown as a downscaled,
 * orientation-corrected bitmap. The music arrives in onActivityResult with its interval set to the
 * whole clip; onProgress can then change that interval, and onAudioListUpdated can reset it. The
 * add-music menu item first reads the clip's AV info with a BlockingAVInfoReader, whose
 * onReadFinished callback, matched by tag, runs addMusicToVideo. Selection and image survive
 * recreation through the saved-state methods, and the AudioLibrary listener is attached only
 * between onStart and onStop.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.action.FileProcessAction;
import com.alvovan.ads.AdManager;
import com.alvovan.codec.ImageAddMusicCommandGenerator;
import com.alvovan.gui.dialogs.ProgressDialog2;
import com.alvovan.gui.dialogs.TimelineSelectionDialogFragment;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AVInfoCacheAudio;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.EventTracker;
import com.alvovan.util.FileUtils;
import com.alvovan.util.ImageUtility;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageAddMusicActivity extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback, ProgressListener, AudioLibrary.AudioListUpdateListener, PreviewActionHandler {

    protected ProgressDialog2 dialog = null;
    private TextView musicFileNameView;
    private TextView timeIntervalView;
    /**
     * Music chosen by the user; it is null until a pick succeeds or is restored, and both the
     * add-music menu item and addMusicToVideo refuse to run without it.
     */
    private MediaInfo selectedMusic = null;
    private ActionBar actionBar = null;
    private View timelineButton = null;
    /**
     * Interval within the music: -1 until a clip is selected, then 0 to the clip's duration by
     * default. onProgress receives these values as milliseconds.
     */
    private int musicStartTime = -1;
    private int musicEndTime = -1;
    private ImageInfo imageInfo = null;
    /**
     * Bitmap shown in image_view; this activity owns it and recycles it in onDestroy.
     */
    private Bitmap imageBitmap = null;

    public ImageAddMusicActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.ImageAddMusicActivity");
        
        AppLog.info("ImageAddMusicActivity.onCreate");
        super.onCreate(savedInstanceState);

        EventTracker.getInstance().logLifecycleEvent("ImageAddMusicActivity", LifecycleEvent.ON_CREATE);

        //apply ui theme
        UiUtils.applyTheme(this);

        setContentView(R.layout.image_add_music_activity);

        ActivityUtils.setupActionBar(this, R.string.ADD_MUSIC);

        // a button click listener on timeline button
        timelineButton = findViewById(R.id.timeline_button);
        // The dialog starts from the current selection and interval. showDialog receives this
        // activity, which implements ProgressListener, and onProgress stores any interval reported
        // to it.
        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show the timeline selection dialog
                TimelineSelectionDialogFragment timelineDialog = TimelineSelectionDialogFragment.newInstance(selectedMusic, musicStartTime, musicEndTime);
                timelineDialog.showDialog(ImageAddMusicActivity.this);
            }
        });

        // time interval view
        timeIntervalView = (TextView) findViewById(R.id.time_interval_textView);

        // music file name view
        musicFileNameView = (TextView) findViewById(R.id.music_file_name_textView);

        // add music button
        ImageButton addMusicButton = (ImageButton) findViewById(R.id.remove_music_button);
        // The view with id remove_music_button acts as the add-music button here and starts the
        // audio picker.
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add music button clicked
                ActivityUtils.pickAudioFile(ImageAddMusicActivity.this);
            }
        });

        // ActivityUtils.getSelectedImage decides where the image comes from, given
        // savedInstanceState. When it yields null, no bitmap is decoded and image_view is given
        // null, so it shows nothing.
        imageInfo = ActivityUtils.getSelectedImage(this, savedInstanceState);
        if (null != imageInfo) {
            // Decodes at three quarters of the shorter screen side, truncated to int; on a 1080 x
            // 1920 display that is min(1080, 1920) * 0.75 = 810.
            imageBitmap = UiUtils.decodeSampledBitmap(new File(imageInfo.fullPath), (int)(Math.min(ActivityUtils.getDisplayWidth(this), ActivityUtils.getDisplayHeight(this)) * 0.75));
            // A positive effective orientation means the decoded pixels must be turned to appear
            // upright, and the rotated result replaces the first bitmap.
            if (imageInfo.getEffectiveOrientation() > 0) {
                // we need to show image after rotating it
                AppLog.info("ImageThumbnailLoadAction.doAction, imgid: " + imageInfo.id + ", rotating image by " + imageInfo.getMediaStoreOrientation());
                imageBitmap = ImageUtility.rotateBitmap(imageBitmap, imageInfo.getEffectiveOrientation());
            }
        }
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setImageBitmap(imageBitmap);

        // Banner ads load only when sFeatureEnabled is false, which is the same condition under
        // which onDestroy destroys them.
        if (!AppConfig.sFeatureEnabled) {
            AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this after onStart, so the text views found in onCreate already
        // exist when the selection is shown again.
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageAddMusicActivity.onRestoreInstanceState");
        }

        // restore basic members
        int audioId = savedInstanceState.getInt("AudioId", -1);
        // -1 is the default for a bundle without AudioId, and onSaveInstanceState writes that key
        // only when music was selected. The interval defaults then fall back to 0 and the full
        // duration.
        if (audioId != -1) {
            // The id is looked up again in AudioLibrary; if the clip is no longer known, the
            // selection and its interval stay unset.
            selectedMusic = AudioLibrary.getInstance(this).getAudioById(audioId);
            if (null != selectedMusic) {
                musicFileNameView.setText(selectedMusic.getTitle());
                musicStartTime = savedInstanceState.getInt("m_MusicStartTime", 0);
                musicEndTime = savedInstanceState.getInt("m_MusicEndTime", selectedMusic.getDuration());
                View timeintervalRow = findViewById(R.id.timeinterval_layout);
                if (null != timeintervalRow) {
                    timeintervalRow.setVisibility(View.VISIBLE);
                    updateTimeIntervalText();
                }
            }
        }

        // restore the image info if we do not have it yet
        if (null == imageInfo) {
            // onCreate may already have found the image; only when it did not is the image read
            // back from the saved bundle.
            imageInfo = ActivityUtils.getSelectedImageFromBundle(this, savedInstanceState);
        }

        // call parent
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageAddMusicActivity.onSaveInstanceState");
        }

        // save the state of the members
        if (null != selectedMusic) {
            // The three music keys are written together, so onRestoreInstanceState can treat a
            // missing AudioId as meaning no selection.
            outState.putInt("AudioId", selectedMusic.m_Id);
            outState.putInt("m_MusicStartTime", musicStartTime);
            outState.putInt("m_MusicEndTime", musicEndTime);
        }
        if (null != imageInfo) {
            // The image is stored as a nested bundle filled by ImageInfo.saveToBundle.
            Bundle mediainfoBundle = new Bundle();
            imageInfo.saveToBundle(mediainfoBundle);
            outState.putBundle("Img.Bundle.Key", mediainfoBundle);
        }

        // always the superclass
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.ImageAddMusicActivity");
        AppLog.info("ImageAddMusicActivity::onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.ImageAddMusicActivity");
        AppLog.info("ImageAddMusicActivity::onStart");
        super.onStart();

        // register audio library listener,
        // so we can update name and duration of the music when
        // find AVInfo for the selected music
        AudioLibrary.getInstance(this).addListener(this);

        AnalyticsUtility.sendScreenInfo(this, "ImageAddMusicActivity");
    }


    @Override
    protected void onPause() {
        AppLog.info("ImageAddMusicActivity::onPause");
        super.onPause();
    }


    @Override
    protected void onStop() {
        AppLog.info("ImageAddMusicActivity::onStop");
        // Removing the listener just below pairs with addListener in onStart, so AudioLibrary
        // updates reach this activity only while it is started.
        super.onStop();

        // unregister audio library listener
        AudioLibrary.getInstance(this).removeListener(this);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("ImageAddMusicActivity::onDestroy");
        if (!AppConfig.sFeatureEnabled) {
            AdManager.destroyAd(this, R.id.adView, R.id.ad_layout);
        }
        // Frees the pixel memory of the decoded image; a bitmap that is already recycled is
        // skipped.
        if (null != imageBitmap) {
            if (!imageBitmap.isRecycled()) {
                imageBitmap.recycle();
                imageBitmap = null;
            }
        }
        EventTracker.getInstance().logLifecycleEvent("ImageAddMusicActivity", LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void executePreviewAction(int previewAction) {
        // Preview actions are only logged; nothing else in this activity responds to them.
        AppLog.debug("ImageAddMusicActivity.executePreviewAction");
    }

    /**
     * Create the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.video_add_music_menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including home after finish, falls through to the base class, whose result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            case R.id.option_add_music: {
                // Without a selection a message is shown. Otherwise the clip's AV info is read
                // first, and the operation continues in onReadFinished, which must see the same
                // tag string, performAddMusicOperation.
                if (null == selectedMusic) {
                    UiUtils.showMessage(ImageAddMusicActivity.this, getString(R.string.NO_MUSIC_SELECTED));
                } else {
                    BlockingAVInfoReader task = new BlockingAVInfoReader();
                    List<MediaInfo> mediaInfoList = new LinkedList<MediaInfo>();
                    mediaInfoList.add(selectedMusic);
                    // The reader gets this activity as its callback and a one-element list holding
                    // the selected clip.
                    task.readAVInfoList(this, null, mediaInfoList, this, "performAddMusicOperation");
                }
            }
            break;
            case R.id.option_help:
                ActivityUtils.openManual(this);
                break;
        }

        // delegate to parent
        return super.onOptionsItemSelected(item);
    }

    /**
     * add a music clip to the selected image
     */
    private void addMusicToVideo() {
        // checks
        if (null == selectedMusic) {
            // The selection is checked again here because this method runs later, from
            // onReadFinished.
            UiUtils.showMessage(this, getString(R.string.NO_MUSIC_SELECTED));
            return;
        }

        ImageAddMusicCommandGenerator cmd = new ImageAddMusicCommandGenerator();
        MediaInfo musicAudioFile = selectedMusic;
        String audioFileName = FileUtils.getFileName(selectedMusic.m_FullPath);
        // When UiUtils.needsTempCopy flags the file name, the clip is copied into the temp
        // directory under a random five-character name that keeps the original extension; for
        // example song.mp3 could become ab3x9.mp3 there.
        if (UiUtils.needsTempCopy(audioFileName)) {
            String tmpDirPath = AppDirectories.getInstance().getTempDirectory() + "/";
            audioFileName = tmpDirPath + UiUtils.randomString(5) + "." + FileUtils.getExtension(selectedMusic.m_FullPath);
            if (FileUtils.copyFile(selectedMusic.m_FullPath, audioFileName)) {
                // Only a successful copy switches to a copied MediaInfo that points at the temp
                // file, so selectedMusic keeps its original path; if the copy fails, the original
                // file is used.
                musicAudioFile = selectedMusic.copy();
                musicAudioFile.m_FullPath = audioFileName;
            }
        }

        // Requires imageInfo to be set; the action combines the image path, the clip and the
        // chosen interval.
        FileProcessAction action = cmd.createAddMusicAction(imageInfo.fullPath, musicAudioFile, musicStartTime, musicEndTime);

        action.setCancelled(false);
        action.setSuppressOutput(false);
        action.setProgressMessage(getString(R.string.ADD_MUSIC_PROGRESS));
        final int SLOW_OPERATION = 120;
        // Runs the action with 120 passed as SLOW_OPERATION and with the AV info loaded from
        // selectedMusic, not from the temp copy.
        ActivityUtils.runFFmpegActionWithInfos(this, action, SLOW_OPERATION, selectedMusic.loadAvInfo());
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        // Results are handled only when an intent with data comes back. resultCode is not
        // examined, and only request code 342 is acted on.
        if (null != intent) {
            if (null != intent.getData()) {
                switch(requestCode) {
                    case 342:
                        selectedMusic = AudioLibrary.getInstance(this).getAudioFromUri(intent.getData(), this);
                        if (null != selectedMusic) {
                            musicStartTime = 0;
                            // A successful pick resets the interval to the whole clip, from 0 to
                            // its duration. That duration may not be known yet, so the AV info
                            // read started below lets onAudioListUpdated set the end time once
                            // AudioLibrary reports an update.
                            musicEndTime = selectedMusic.getDuration();
                            musicFileNameView.setText(selectedMusic.getTitle());

                            View timeintervalRow = findViewById(R.id.timeinterval_layout);
                            if (null != timeintervalRow) {
                                timeintervalRow.setVisibility(View.VISIBLE);
                                updateTimeIntervalText();
                            }

                            // read audio info
                            AVInfoCacheAudio.getInstance().readAVInfo(selectedMusic, AudioLibrary.getInstance(this));

                            AppLog.info("ImageAddMusicActivity.onActivityResult, Picked audio: " + selectedMusic.m_FullPath);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Implementation of ProgressListener: the music time interval has been updated
     */
    @Override
    public void onProgress(int startTimeMsec, int endTimeMsec) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageAddMusicActivity.onTimeIntervalUpdated, start: " + startTimeMsec + " end: " + endTimeMsec);
        }

        // get time interval info fro the selection view
        musicStartTime = startTimeMsec;
        musicEndTime = endTimeMsec;


        // The label is redrawn from the stored values, so it shows the interval that
        // addMusicToVideo will use.
        updateTimeIntervalText();
    }

    /**
     * update the timeIntervalView text
     */
    private void updateTimeIntervalText() {
        // generate a nice looking time interval string
        String timeIntervalStr = UiUtils.formatTime(musicStartTime, false) + " - ";
        // The label is formatTime(start), then " - ", then formatTime(end), both with the false
        // flag.
        timeIntervalStr += UiUtils.formatTime(musicEndTime, false);

        timeIntervalView.setText(timeIntervalStr);
    }
    
    /**
     * Implementation of BlockingAVInfoReader.ReadCallback interface
     */
    @Override
    public void onReadFinished(String tag) {
        AppLog.debug("ImageAddMusicActivity.onAVInfoReadingCompleted");
        // Only the tag sent by the add-music menu item starts the operation; any other tag is
        // ignored.
        if (tag.equals("performAddMusicOperation")) addMusicToVideo();
    }

    /**
     * implementation of AudioLibrary.AudioListUpdateListener
     * we get notified if the selected audio gets an AVInfo
     * in that case, we reset the musicStartTime and musicEndTime
     * to the full duration.
     */
    @Override
    public void onAudioListUpdated() {
        AppLog.debug("VideAddMusicActivity.onAudoListUpdate");
        // if we have a selected music we need to ensure that
        // after we get AVInfo, we refresh the info for the duration
        // and the start and end of the interval
        if (null != selectedMusic) {
            // A negative duration means the clip's length is not known yet. The cache is asked
            // again, and the interval is set only once a positive duration arrives, so a result of
            // zero changes nothing.
            if (selectedMusic.getDuration() < 0) {
                // check audio cache once again
                AVInfo avinfo = selectedMusic.loadAvInfo();
                if (null != avinfo) {
                    if (avinfo.m_Duration > 0) {
                        // duration is valid, we can proceed
                        selectedMusic.setDuration(avinfo.m_Duration);
                        musicStartTime = 0;
                        musicEndTime = selectedMusic.getDuration();

                        // update gui
                        updateTimeIntervalText();
                    }
                }
            } else {
                // our duration is valid, reset the interval
                musicStartTime = 0;
                // With a known duration, every library update resets the interval to the full
                // clip, including an interval chosen earlier in the timeline dialog.
                musicEndTime = selectedMusic.getDuration();

                // update gui
                updateTimeIntervalText();
            }
        }

    }
    
    
}
