/*
 * Checks the split screen: it is opened on a 4 s library video, the range seek bar is dragged to
 * the middle, and the split job is run. The test checks both written pieces and the toast. A
 * second test starts the screen without a video and expects it to close with the load error toast.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSplitActivityTest {

    @Test
    public void splitAtTheMiddleGivesTwoPiecesThatAddUpToTheSource() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        Activity menu = menu();
        ActivityUtils.startVideoSplit(menu, video);
        VideoSplitActivity screen = open(menu, VideoSplitActivity.class);

        // Moving the thumb from 0 to 0.5 of the bar puts the cut at 2 s of the 4 s clip, which the
        // first piece's expected 2000 ms reflects.
        drag(screen.findViewById(R.id.rsb_range_seek_bar), 0f, 0.5f);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_split_video));
        FfmpegAction split = runJob(screen);

        File first = new File(split.getDestinationPath());
        // The job's temp path holds the second piece.
        File second = new File(split.getTempPath());
        assertEquals(2000, TestMedia.durationMs(first), 150);
        // The two pieces must add up to the source length within 150 ms, so the split loses or
        // repeats no more than that.
        assertEquals(TestMedia.durationMs(new File(video.fullPath)), TestMedia.durationMs(first) + TestMedia.durationMs(second), 150);
        // The toast text is passed as the failure message, so a wrong toast shows in the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Video splitted as"));
    }

    @Test
    public void noVideoClosesTheScreen() {
        // Only create() runs, with an intent that names no video; the screen must finish itself
        // and toast the load error.
        Activity screen = Robolectric.buildActivity(VideoSplitActivity.class, new Intent()).create().get();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.CANNOT_LOAD_VIDEO), ShadowToast.getTextOfLatestToast());
    }
}
