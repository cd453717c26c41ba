/*
 * Runs the crop screen on a 4 s library clip, with the shadow media player given the clip's length
 * and size by hand. After the view's player reports 320x240, a 1:1 window and a 1 s to 3 s range
 * are chosen and the crop job runs through ScreenUse.runJob; the output must be square and 2 s
 * long. A second test opens the screen with an empty intent and expects it to finish with a toast.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Test
    public void squareWindowOverRangeGivesSquareVideoOfRangeLength() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        // the platform player opens the file and knows its length and size, as on a device
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Each new player's shadow gets 320x240 written into its private size fields, which the
        // shadow does not fill from the file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        Activity menu = menu();
        ActivityUtils.startCrop(menu, video);
        VideoCropActivity screen = open(menu, VideoCropActivity.class);
        // The view's player is read after open() has set up the screen and idled.
        playerReportsVideoSize(screen);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_aspect_ratio_1_1));
        RangeSeekBar bar = screen.findViewById(R.id.rsb_range_seek_bar);
        // On the 4 s clip these drags put the range at 1 s and 3 s, which gives the 2000 ms
        // asserted below.
        drag(bar, 0f, 0.25f);
        drag(bar, 1f, 0.75f);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_crop_video));

        File output = new File(runJob(screen).getDestinationPath());
        String[] size = TestMedia.size(output).split("x");
        assertEquals(size[0], size[1]);
        assertEquals(2000, TestMedia.durationMs(output), 100);
    }

    @Test
    public void noVideoClosesTheScreen() {
        // Only create() runs, with an intent that carries no video.
        Activity screen = Robolectric.buildActivity(VideoCropActivity.class, new Intent()).create().get();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.CANNOT_LOAD_VIDEO), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Once prepared, the player tells the view the video's size, as a device's does.
     */
    private static void playerReportsVideoSize(Activity screen) {
        // Both fields are private, so they are read by reflection: the view's player, then the
        // size listener registered on it.
        MediaPlayer player = ReflectionHelpers.getField(screen.findViewById(R.id.videoview), "mediaPlayer");
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(player, 320, 240);
        idle(200);
    }
}
