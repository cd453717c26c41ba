/*
 * Re-encodes a video chosen on the previous screen, either whole or in part. onCreate reads the
 * video and the range extras, then a BlockingAVInfoReader reads the video's facts and calls
 * onReadFinished. onReadFinished shows the facts and opens the resolution dialog, which calls
 * onResolutionSelected. That method builds one action, or a trim and a transcode in sequence,
 * hands it to ActivityUtils to run and closes the screen. The range fields are set once in
 * onCreate and only read after that.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.ActionSequence;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.MergeUtils;
import com.alvovan.codec.TrimOutCommandGenerator;
import com.alvovan.gui.dialogs.VideoResolutionSelectionDialog;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;

import java.util.Collections;

/**
 * Re-encodes the video, or the range of it that the "m_VideoStartTime" and "m_VideoEndTime"
 * extras give in ms, at the resolution and quality picked in VideoResolutionSelectionDialog.
 */
public class VideoTranscodeActivity extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback,
        VideoResolutionSelectionDialog.ResolutionSelectionListener {

    /**
     * Null until onCreate loads the selection; when loading fails, the screen closes before
     * anything reads it.
     */
    private VideoInfo videoItem = null;
    private int videoStartTime = 0;
    /**
     * A negative end means no range was given, and onResolutionSelected then transcodes the whole
     * video.
     */
    private int videoEndTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("VideoTranscodeActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.video_transcode_activity);

        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoStartTime = getIntent().getIntExtra("m_VideoStartTime", 0);
        videoEndTime = getIntent().getIntExtra("m_VideoEndTime", -1);
        ActivityUtils.setupActionBar(this, R.string.screen_transcode);
        // The result arrives in onReadFinished, which does not look at the tag.
        new BlockingAVInfoReader().readAVInfo(this, videoItem, this, "showVideo");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_transcode_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_transcode_video:
                // This is the same dialog onReadFinished opens, so a resolution can be picked
                // again from the menu.
                VideoResolutionSelectionDialog.newInstance(videoItem, videoItem.getResolution()).showDialog(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The video's facts are known: they are shown and the resolution is asked for.
     */
    @Override
    public void onReadFinished(String tag) {
        // The read left no facts; the info text needs them, and the range branch of
        // onResolutionSelected copies them.
        if (videoItem.getAvInfo() == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.transcode_video_info)).setText(videoItem.title + "\n"
                + ActivityUtils.getVideoInfoStr(videoItem, true, true, true, true));
        VideoResolutionSelectionDialog.newInstance(videoItem, videoItem.getResolution()).showDialog(this);
    }

    /**
     * The whole video is transcoded as a join of itself alone; a range is first cut out into a
     * temporary file, which is then transcoded.
     */
    @Override
    public void onResolutionSelected(int width, int height, int qualityLevel) {
        FileProcessAction action;
        // With no end extra the end stays -1 and this branch runs; with start 5000 and end 12000
        // the other branch cuts 7000 ms.
        if (videoEndTime < 0) {
            action = MergeUtils.generateTranscodeAndJoinAction(Collections.singletonList(videoItem),
                    width, height, qualityLevel);
        } else {
            // The file gets a random five-character name in the temp folder and keeps the source's
            // extension.
            String rangePath = AppDirectories.getInstance().getTempDirectory() + "/"
                    + UiUtils.randomString(5) + "." + FileUtils.getExtension(videoItem.fullPath);
            TrimOutCommandGenerator trimGenerator = new TrimOutCommandGenerator();
            FfmpegAction trim = new FfmpegAction();
            trim.setCommandArgv(trimGenerator.generateTrimOutCommand(videoStartTime, videoEndTime, videoItem, rangePath));
            trim.setSourcePath(videoItem.fullPath);
            // The output path is read back from the generator rather than taken from rangePath.
            trim.setOutputPath(trimGenerator.getOutputPath());
            trim.setDuration(videoEndTime - videoStartTime);
            trim.setVolume(0.2);
            // The cut is temporary and is registered with the cache cleaner.
            CacheCleaner.getInstance().addFile(trimGenerator.getOutputPath());

            // the range as a video of its own: the source's facts with the range's length
            VideoInfo range = new VideoInfo();
            range.fullPath = trimGenerator.getOutputPath();
            range.title = videoItem.title;
            // The facts are copied through a Bundle into a new AVInfo, so setting the shorter
            // duration below leaves videoItem's own facts unchanged.
            Bundle facts = new Bundle();
            videoItem.getAvInfo().saveToBundle(facts);
            AVInfo rangeInfo = new AVInfo();
            rangeInfo.readFromBundle(facts);
            rangeInfo.m_Duration = videoEndTime - videoStartTime;
            range.setAvInfo(rangeInfo);
            range.setUseLocalAvInfo(true);
            FfmpegAction transcode = MergeUtils.generateTranscodeAndJoinAction(Collections.singletonList(range),
                    width, height, qualityLevel);
            // Together with the trim's 0.2 above, the two setVolume values add up to 1.
            transcode.setVolume(0.8);
            transcode.setPauseDuration(20);

            ActionSequence sequence = new ActionSequence();
            sequence.addAction(trim);
            sequence.addAction(transcode);
            sequence.setSourcePath(videoItem.fullPath);
            // The sequence reports the original video as its source and the transcode's file as
            // its result; the cut file exists only between the two steps.
            sequence.setOutputPath(transcode.getOutputPath());
            action = sequence;
        }
        action.setProgressMessage(getString(R.string.PREPARING));
        // The original video's facts are passed even when only a range is transcoded.
        ActivityUtils.runFFmpegActionWithInfos(this, action, 300, videoItem.getAvInfo());
        // The screen closes once the action has been handed over.
        finish();
    }
}
