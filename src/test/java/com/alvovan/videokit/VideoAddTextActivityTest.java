/*
 * Checks that text added over a chosen range changes only the frames in that range. The screen is
 * started through ActivityUtils, the text and both range thumbs are set, and the job runs through
 * ScreenUse.runJob; source and output are then compared as gray crops of the same corner, one crop
 * per tenth of a second.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * The text is drawn with the platform's Canvas, which draws only in Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAddTextActivityTest {

    /**
     * The corner the text is drawn in: "w:h:x:y".
     */
    private static final String TEXT_AREA = "60:20:10:10";

    @Test
    public void textBetweenOneAndThreeSecondsChangesThoseFramesOnly() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        // The shadow player reports 4000 ms for any source, the clip's real length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity menu = menu();
        ActivityUtils.startAddText(menu, video);
        VideoAddTextActivity screen = open(menu, VideoAddTextActivity.class);

        ((EditText) screen.findViewById(R.id.add_text_edit)).setText("WWWW");
        // On 4 s the start thumb lands at 26%, about 1.04 s, and the end thumb at 74%, about 2.96
        // s.
        drag(screen.findViewById(R.id.rsb_range_seek_bar), 0f, 0.26f);
        drag(screen.findViewById(R.id.rsb_range_seek_bar), 1f, 0.74f);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_add_text_video));
        File output = new File(runJob(screen).getDestinationPath());

        byte[][] source = TestMedia.grayFrames(new File(video.fullPath), 10, TEXT_AREA);
        byte[][] texted = TestMedia.grayFrames(output, 10, TEXT_AREA);
        // Forty crops for 4 s, so index tenth stands for tenth / 10 seconds.
        assertEquals(40, texted.length);
        for (int tenth = 0; tenth < 40; tenth++) {
            // 3 s itself is where the overlay ends
            if (tenth != 30) {
                // A crop counts as changed when its mean gray difference is above 20; tenths 10 to
                // 29 (1.0 s to 2.9 s) must change, all others must not.
                assertEquals("frame at " + tenth / 10.0 + " s", tenth >= 10 && tenth < 30,
                        difference(source[tenth], texted[tenth]) > 20);
            }
        }
    }

    /**
     * Mean absolute difference of two gray frames.
     */
    private static double difference(byte[] a, byte[] b) {
        // Masking with 0xff reads each byte as 0 to 255 rather than signed; the long sum holds
        // large frames, and b is read at a's length.
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return (double) sum / a.length;
    }
}
