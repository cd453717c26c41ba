package com.alvovan.videokit;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.ActionSequence;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.GifCommandGenerator;
import com.alvovan.gui.IconContextMenu;
import com.alvovan.gui.dialogs.VideoDeletionConfirmationDialogFragment;
import com.alvovan.gui.dialogs.VideoDetailsDialog;
import com.alvovan.gui.dialogs.VideoPlaybackSpeedSelectionDialog;
import com.alvovan.gui.dialogs.VideoRenameDialogFragment;
import com.alvovan.gui.dialogs.VideoResolutionSelectionDialog;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.recyclebin.RecycleBinManager;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.AudioConversionUtil;
import com.alvovan.util.MediaAccessData;
import com.alvovan.util.UiUtils;

/**
 * The menu of one video: plays it and offers every job on it. The video comes from the
 * MediaAccessData extra that ActivityUtils.startVideoPlayerMenu puts.
 */
public class VideoPlayerMenuActivity extends AppCompatActivity
        implements TouchListener, PathListener, IconContextMenu.MenuItemListener,
        VideoRenameDialogFragment.RenameListener,
        VideoDeletionConfirmationDialogFragment.DeletionListener,
        VideoPlaybackSpeedSelectionDialog.SpeedChangeListener,
        VideoResolutionSelectionDialog.ResolutionSelectionListener {

    private VideoInfo videoItem = null;
    private ZeoVideoView videoView = null;
    private MediaPlayer mediaPlayer = null;
    private float playbackSpeed = 1.0f;
    private VideoRotationHandler rotationHandler = null;
    /**
     * Where the video was when it went to the recycle bin; null otherwise.
     */
    private String recycledPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("VideoPlayerMenuActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.video_player_menu_activity);

        MediaAccessData access = new MediaAccessData();
        access.restoreInstance(getIntent().getBundleExtra("com.alvovan.util.MediaAccessData"));
        videoItem = MediaScannerHelper.getInstance(this).getVideoFromAccessData(access, true, true);
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (videoItem.getAvInfo() == null) {
            AVInfoCache.getInstance().readAVInfo(videoItem, null);
        }
        ActivityUtils.setupActionBar(this, 0);
        setTitle(videoItem.title);

        rotationHandler = new VideoRotationHandler(this);
        rotationHandler.initialize(videoItem);
        if (savedInstanceState != null) {
            rotationHandler.onRestoreInstanceState(savedInstanceState);
        }

        videoView = (ZeoVideoView) findViewById(R.id.videoview);
        videoView.setTouchListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (playbackSpeed != 1.0f) {
                    onSpeedChanged(playbackSpeed);
                }
            }
        });
        videoView.setVideoPath(videoItem.fullPath);
        videoView.start();
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    /**
     * The angle picked in the rotation menu waits for the rotation type menu.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rotationHandler != null) {
            rotationHandler.onSaveInstanceState2(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        return true;
    }

    /**
     * Once the video is in the recycle bin, only restoring it is offered.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.group_video_jobs, recycledPath == null);
        menu.findItem(R.id.option_restore).setVisible(recycledPath != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_trim:
                ActivityUtils.startTrim(this, videoItem);
                break;
            case R.id.option_transcode:
                ActivityUtils.startTranscode(this, videoItem);
                break;
            case R.id.option_crop:
                ActivityUtils.startCrop(this, videoItem);
                break;
            case R.id.option_split:
                ActivityUtils.startVideoSplit(this, videoItem);
                break;
            case R.id.option_reverse:
                ActivityUtils.startReverse(this, videoItem);
                break;
            case R.id.option_effects:
                ActivityUtils.startEffects(this, videoItem);
                break;
            case R.id.option_toolbox:
                ActivityUtils.startToolboxEffects(this, videoItem);
                break;
            case R.id.option_add_music:
                ActivityUtils.startAddMusic(this, videoItem);
                break;
            case R.id.option_add_text:
                ActivityUtils.startAddText(this, videoItem);
                break;
            case R.id.option_grab_frame:
                ActivityUtils.startFrameGrabber(this, videoItem);
                break;
            case R.id.option_rotate:
                rotationHandler.showRotationAngleDialog(this);
                break;
            case R.id.option_extract_audio:
                AudioConversionUtil.startAudioConversion(this, videoItem);
                break;
            case R.id.option_gif:
                VideoResolutionSelectionDialog.newInstance(videoItem, videoItem.getResolution()).showDialog(this);
                break;
            case R.id.option_share:
                ActivityUtils.shareVideo(this, videoItem);
                break;
            case R.id.option_open_with:
                ActivityUtils.playVideo(this, videoItem.fullPath);
                break;
            case R.id.option_rename:
                VideoRenameDialogFragment.newInstance(videoItem).showDialog(this, this);
                break;
            case R.id.option_delete:
                VideoDeletionConfirmationDialogFragment.createForFile(videoItem.fullPath, true, true).showDialog(this);
                break;
            case R.id.option_details:
                VideoDetailsDialog.createForVideo(videoItem).showDialog(this);
                break;
            case R.id.option_speed:
                VideoPlaybackSpeedSelectionDialog.newInstance(playbackSpeed).showDialog(this);
                break;
            case R.id.option_restore:
                if (RecycleBinManager.getInstance().restore(recycledPath)) {
                    recycledPath = null;
                    supportInvalidateOptionsMenu();
                    videoView.setVideoPath(videoItem.fullPath);
                    videoView.start();
                    ActivityUtils.showRestoredSnackbar(this, R.id.player_menu_root, 1);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * The audio format picked for the audio extraction.
     */
    @Override
    public void onPathSelected(String format) {
        AudioConversionUtil.performAudioConversion(this, videoItem, format);
    }

    /**
     * The rotation menus answer the activity; the rotation handler acts on them.
     */
    @Override
    public void onItemSelected(int menuId, int itemId, FileProcessAction action) {
        rotationHandler.onItemSelected(menuId, itemId, action);
    }

    @Override
    public void onCancelled(int menuId) {
        rotationHandler.onCancelled(menuId);
    }

    @Override
    public void onDismissed(int menuId) {
        rotationHandler.onDismissed(menuId);
    }

    /**
     * The dialog renamed the library's entry of the video, which may be a newer one than this
     * screen's when the library was read again since (e.g. after a job): the video is read back.
     */
    @Override
    public void onRenamed() {
        VideoInfo renamed = MediaScannerHelper.getInstance(this).getVideoById(videoItem.id, true);
        if (renamed != null) {
            videoItem = renamed;
        }
        setTitle(videoItem.title);
    }

    /**
     * A video sent to the recycle bin can be restored from here; one deleted for good closes the
     * menu.
     */
    @Override
    public void onVideosDeleted(int deletedCount, int recycledCount) {
        if (recycledCount > 0) {
            recycledPath = videoItem.fullPath;
            videoView.stop();
            supportInvalidateOptionsMenu();
            ActivityUtils.showRecycleBinSnackbar(this, R.id.player_menu_root, recycledCount);
        } else if (deletedCount > 0) {
            finish();
        }
    }

    @Override
    public void onSpeedChanged(float fSpeed) {
        playbackSpeed = fSpeed;
        if (mediaPlayer != null && videoView.isInPlaybackState()) {
            boolean playing = mediaPlayer.isPlaying();
            // setting the speed starts a paused player
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(fSpeed));
            if (!playing) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * The GIF of the whole video: the resolution's height bounds the picture, the quality level
     * sets the frame rate.
     */
    @Override
    public void onResolutionSelected(int currentResolutionWidth, int currentResolutionHeight, int qualityLevel) {
        ActionSequence gifAction = new GifCommandGenerator().createGifAction(videoItem, 0, videoItem.getDuration(),
                0, currentResolutionHeight, qualityLevel);
        gifAction.setProgressMessage(getString(R.string.PREPARING));
        ActivityUtils.runFFmpegActionWithInfos(this, gifAction, 300, videoItem.getAvInfo());
    }
}
