/*
 * Lets the user lay a piece of music over the selected video. A pick comes back through
 * onActivityResult, and the audio info is read before onReadFinished sets the interval to the
 * whole piece. onProgress then keeps whatever interval is chosen in musicStartTime and
 * musicEndTime. The add option first reads the video's AV info, and only after that hands video,
 * music and interval to the AudioMixHandler, which also receives the volume changes.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.gui.dialogs.AudioMixVolumeLevelsDialog;
import com.alvovan.gui.dialogs.TimelineSelectionDialogFragment;
import com.alvovan.gui.dialogs.VideoResolutionSelectionDialog;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;

/**
 * Adds a piece of music to the video: the music is picked (request 342), its interval chosen in
 * TimelineSelectionDialogFragment and the two volumes in AudioMixVolumeLevelsDialog.
 */
public class VideoAddMusicActivity extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback, ProgressListener,
        AudioMixVolumeLevelsDialog.VolumeLevelsListener,
        VideoResolutionSelectionDialog.ResolutionSelectionListener {

    private VideoInfo videoItem = null;
    /**
     * Null until a pick resolves to audio; the add option refuses to start while it is null.
     */
    private MediaInfo selectedMusic = null;
    /**
     * Interval bounds in ms, set only by onProgress; both stay 0 until music has been picked and
     * its info read.
     */
    private int musicStartTime = 0;
    private int musicEndTime = 0;
    private AudioMixHandler mixHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("VideoAddMusicActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.video_music_activity);

        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        // Without a video there is nothing to mix, so the activity closes before the action bar
        // and mixHandler are set up; the return keeps the rest of onCreate from running.
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ActivityUtils.setupActionBar(this, R.string.ADD_MUSIC);
        ((TextView) findViewById(R.id.add_music_video_info)).setText(videoItem.title);
        mixHandler = new AudioMixHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_music_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_pick_music:
                ActivityUtils.pickAudioFile(this);
                break;
            case R.id.option_music_interval:
                TimelineSelectionDialogFragment.newInstance(selectedMusic, musicStartTime, musicEndTime).showDialog(this);
                break;
            case R.id.option_volumes:
                AudioMixVolumeLevelsDialog.newInstance(false, videoItem).showDialog(this);
                break;
            case R.id.option_add_music:
                if (selectedMusic == null) {
                    UiUtils.showMessage(this, getString(R.string.NO_MUSIC_SELECTED));
                } else {
                    // The mix itself runs in onReadFinished under the tag "addMusic", once the
                    // video's AV info is available.
                    new BlockingAVInfoReader().readAVInfo(this, videoItem, this, "addMusic");
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a pick that returned a URI is handled; a cancelled pick leaves any earlier music
        // and interval in place.
        if (requestCode == 342 && intent != null && intent.getData() != null) {
            selectedMusic = AudioLibrary.getInstance(this).getAudioFromUri(intent.getData(), this);
            // A URI the audio library cannot resolve leaves selectedMusic null, so no read starts
            // and adding is refused until another pick.
            if (selectedMusic != null) {
                new BlockingAVInfoReader().readAudioInfo(this, selectedMusic, this, "musicPicked");
            }
        }
    }

    @Override
    public void onReadFinished(String tag) {
        // These tags must match the strings passed to readAudioInfo and readAVInfo above, or the
        // callback does nothing.
        if (tag.equals("musicPicked")) {
            // the whole piece until an interval is chosen
            onProgress(0, selectedMusic.getDuration());
        } else if (tag.equals("addMusic")) {
            // Uses the interval last stored by onProgress, for example 0 to the full duration when
            // no interval was chosen after picking.
            mixHandler.addMusic(videoItem, selectedMusic, true, musicStartTime, musicEndTime);
            finish();
        }
    }

    /**
     * The music interval in ms.
     */
    @Override
    public void onProgress(int startTime, int endTime) {
        musicStartTime = startTime;
        musicEndTime = endTime;
        ((TextView) findViewById(R.id.add_music_music_info)).setText(selectedMusic.getTitle() + "\n"
                + UiUtils.formatTime(startTime, false) + " - " + UiUtils.formatTime(endTime, false));
    }

    @Override
    public void onVolumeLevelsChanged(float videoVolume, float musicVolume) {
        // Volume changes go straight to mixHandler; this activity keeps no copy of them.
        mixHandler.onVolumeLevelsChanged(videoVolume, musicVolume);
    }

    @Override
    public void onVolumeLevelsApplied() {
    }

    /**
     * The volume dialog is shown without the resolution choice.
     */
    @Override
    public void onResolutionSelected(int width, int height, int qualityLevel) {
    }
}
