/*
 * onCreate loads the selected video, or shows a message and closes when there is none. It starts
 * reading the video's AV info when it is missing, and sets up a player whose range listener keeps
 * the range start as grabPosition. The grab menu item builds an FfmpegAction from
 * FrameGrabCommandGenerator, registers this screen with the shared ffmpeg helper and runs the
 * action. The helper's callbacks act only on the action held in grabAction, which is cleared on
 * completion, failure or cancel so that another grab can start. On completion the frame dialog
 * opens, and the tapped frame's path comes back through onNameChanged.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.FrameGrabCommandGenerator;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.gui.dialogs.VideoGrabFrameSelectionDialog;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;

/**
 * Grabs the frames of about one second from the position of the range bar's thumb; the frame
 * tapped in VideoGrabFrameSelectionDialog opens in ViewImageActivity, which can keep it.
 */
public class FrameGrabberActivity extends AppCompatActivity
        implements FfmpegListener, NameListener, TouchListener {

    private VideoInfo videoItem = null;
    private PlaybackController playbackController = null;
    /**
     * Range start from the range listener; it stays 0 until the listener reports, so a grab made
     * before any move starts at the beginning.
     */
    private int grabPosition = 0;
    /**
     * The grab running now; null otherwise.
     */
    private FfmpegAction grabAction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("FrameGrabberActivity.onCreate");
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
            // The read has no listener, so this screen is not told when it ends.
            AVInfoCache.getInstance().readAVInfo(videoItem, null);
        }
        ActivityUtils.setupActionBar(this, R.string.screen_grab_frame);

        ZeoVideoView videoView = (ZeoVideoView) findViewById(R.id.videoview);
        videoView.setTouchListener(this);
        playbackController = VideoTrimActivity.setUpPlayer(this, videoView, videoItem,
                new VideoTrimActivity.RangeListener() {
                    @Override
                    public void onRangeChanged(int startTime, int endTime) {
                        grabPosition = startTime;
                    }
                });
        // one thumb: the position
        RangeSeekBarWithButtons rangeSeekBarWithButtons =
                (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);
        rangeSeekBarWithButtons.enableSplitMode();
        rangeSeekBarWithButtons.hideTrimButtons();
        rangeSeekBarWithButtons.hideEndThumb();
    }

    @Override
    protected void onDestroy() {
        // Listening stops only here, not in onStop, so a grab that ends while the screen is hidden
        // is still handled.
        AlvovanApplication.getFfmpegHelper().removeListener(this);
        // Cleared so that a late callback for the old grab matches nothing.
        grabAction = null;
        if (playbackController != null) {
            playbackController.finalize();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_grabber_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_grab_frames:
                // Ignored while a grab runs, so at most one grab runs from this screen at a time.
                if (grabAction == null) {
                    grabFrames();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void grabFrames() {
        playbackController.pause();
        FrameGrabCommandGenerator generator = new FrameGrabCommandGenerator();
        grabAction = new FfmpegAction();
        grabAction.setCommandArgv(generator.buildGrabCommand(grabPosition, videoItem));
        grabAction.setSourcePath(videoItem.fullPath);
        grabAction.setInputFiles(generator.getOutputPaths());
        UiUtils.showMessage(this, getString(R.string.screen_grabbing_frames));
        // Set just before the run so the helper reports this grab here. Each callback below checks
        // identity with grabAction.
        AlvovanApplication.getFfmpegHelper().setListener(this);
        AlvovanApplication.getFfmpegHelper().runAction(getApplicationContext(), grabAction);
    }

    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        // A tap on the video switches between playing and paused.
        if (playbackController.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    /**
     * No progress is shown; the message from grabFrames is the only sign that a grab is running.
     */
    @Override
    public void onProgressUpdate(int percentComplete) {
    }

    /**
     * The frames are there: one is picked.
     */
    @Override
    public void onActionCompleted(FileProcessAction action) {
        // Any other action run by the shared helper is ignored.
        if (action == grabAction) {
            grabAction = null;
            int rotation = videoItem.getRotation();
            // The flag is true when the video is turned by 90 or 270 degrees, that is, shown on
            // its side.
            VideoGrabFrameSelectionDialog.createForFrames(action, rotation == 90 || rotation == 270).showDialog(this);
        }
    }

    @Override
    public void onActionFailed(FileProcessAction action) {
        if (action == grabAction) {
            grabAction = null;
            // Clearing grabAction first lets the menu item start a new grab after this failure.
            UiUtils.showMessage(this, getString(R.string.screen_grab_failed));
        }
    }

    @Override
    public void onActionCancelled(FileProcessAction action) {
        // A cancel only clears the grab, with no message, so the menu can start another.
        if (action == grabAction) {
            grabAction = null;
        }
    }

    /**
     * The frame tapped in the frame dialog.
     */
    @Override
    public void onNameChanged(String framePath) {
        // The viewer gets one image, marked as a grabbed frame, with a save option and no delete
        // option.
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putExtra("bIsForGrabbedFrames", true);
        intent.putExtra("ImageCount", 1);
        intent.putExtra("img_0", framePath);
        intent.putExtra("m_bDeleteMenuButtonExist", false);
        intent.putExtra("m_bSaveMenuButtonExist", true);
        startActivity(intent);
    }
}
