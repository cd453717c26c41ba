/*
 * Tests the transcode screen on a 640x480 clip of 4 s with sound that is registered in the media
 * store. Each test opens the screen through ActivityUtils, either for the whole video or for a
 * given time range. transcodeTo320p then fills in and confirms the resolution dialog, runs the job
 * and returns the written file. The output is checked for its size and its length.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTranscodeActivityTest {

    /**
     * A 640x480 clip of 4 s with a sine track, as the media store lists it.
     */
    private VideoInfo libraryVideo() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File clip = TestMedia.video(dir, "clip.mp4", 640, 480, 4, true);
        // The media store is scanned again so that findByPath can find the newly written clip.
        MediaScannerHelper.getInstance(null).refresh();
        return MediaScannerHelper.getInstance(null).findByPath(clip.getAbsolutePath());
    }

    /**
     * Picks 320p and medium quality in the resolution dialog the screen shows, applies, and
     * returns the output of the job.
     */
    private File transcodeTo320p(Activity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner resolution = dialog.findViewById(R.id.transcode_video_resolution);
        // There is no break, so if several entries end in "x320", the last one is selected.
        for (int i = 0; i < resolution.getCount(); i++) {
            if (((String) resolution.getItemAtPosition(i)).endsWith("x320")) {
                resolution.setSelection(i);
            }
        }
        ((Spinner) dialog.findViewById(R.id.transcode_video_output_quality)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FfmpegAction transcode = runJob(screen);
        return new File(transcode.getDestinationPath());
    }

    @Test
    public void wholeVideoTo320pGivesAVideo320High() {
        VideoInfo video = libraryVideo();
        Activity menu = menu();
        ActivityUtils.startTranscode(menu, video);

        File out = transcodeTo320p(open(menu, VideoTranscodeActivity.class));

        // 640x480 kept at 4:3 would give a width of about 427 at 320 high (320 × 4/3), so the
        // expected 568 shows that the output takes a 568-wide frame at that height.
        assertEquals("568x320", TestMedia.size(out));
        assertEquals(4000, TestMedia.durationMs(out), 150);
    }

    @Test
    public void givenRangeIsTranscodedAlone() {
        VideoInfo video = libraryVideo();
        Activity menu = menu();
        // The range from 1000 to 3000 ms should give a 2000 ms output, as asserted below.
        ActivityUtils.startTranscodeWithTimes(menu, video, 1000, 3000);

        File out = transcodeTo320p(open(menu, VideoTranscodeActivity.class));

        assertEquals("568x320", TestMedia.size(out));
        assertEquals(2000, TestMedia.durationMs(out), 150);
    }
}
