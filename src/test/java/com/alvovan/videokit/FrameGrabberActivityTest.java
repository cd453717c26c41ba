/*
 * Checks that a frame chosen in the frame grabber is saved as a picture matching the video's
 * frame. The test opens FrameGrabberActivity from a launcher screen and moves the range start to
 * mid-clip. It then picks the fourth frame in the selection dialog that waitForDialog polls for,
 * saves it from the image viewer, and compares the output pixel by pixel with the source clip.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrameGrabberActivityTest {

    @Test
    public void tappedFrameIsSavedAsAPictureOfTheVideosSize() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        // The player reports 4000 ms, the length of the 4 s clip, so range positions map onto the
        // clip's real timeline.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity menu = menu();
        ActivityUtils.startFrameGrabber(menu, video);
        FrameGrabberActivity screen = open(menu, FrameGrabberActivity.class);

        // Dragging the start thumb from 0 to 0.5 of a 4000 ms range sets the grab start to 2 s,
        // which the frame comparison below depends on.
        drag(screen.findViewById(R.id.rsb_range_seek_bar), 0f, 0.5f);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_grab_frames));
        DialogFragment frames = waitForDialog(screen, "VideoGrabFrameSelectionDialog");
        GridView grid = frames.getDialog().findViewById(R.id.frame_selection_grid);
        // Position 3, with id 3, is the fourth cell of the frame grid.
        grid.performItemClick(null, 3, 3);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.option_save_image));
        idle(100);

        // The saved file keeps the name of the image the viewer received as its "img_0" extra,
        // inside the output directory.
        File saved = new File(AppDirectories.getInstance().getOutputDirectory(),
                new File(intent.getStringExtra("img_0")).getName());
        assertTrue(saved.exists());
        assertEquals("320x240", TestMedia.size(saved));
        // the fourth of the frames grabbed from 2 s on, ten a second: the clip's frame at 2.32 s
        byte[] picture = TestMedia.grayFrames(saved, 25, "320:240:0:0")[0];
        // At 25 fps, index 58 is 58 / 25 = 2.32 s, the frame the saved picture is expected to
        // show.
        byte[] frame = TestMedia.grayFrames(new File(video.fullPath), 25, "320:240:0:0")[58];
        // Sums the absolute gray-level differences, treating bytes as 0 to 255; a sum below the
        // byte count means the average pixel differs by less than one level.
        long difference = 0;
        for (int i = 0; i < picture.length; i++) {
            difference += Math.abs((picture[i] & 0xff) - (frame[i] & 0xff));
        }
        assertTrue(difference < picture.length);
    }

    /**
     * Waits until the screen shows the dialog fragment with the tag.
     */
    private static DialogFragment waitForDialog(FragmentActivity screen, String tag) {
        // Polls for up to 60 s. A fragment is only returned once its Dialog exists, because
        // callers read views from it, and after the deadline the assertion fails with the tag in
        // its message.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle(50);
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null && dialog.getDialog() != null) {
                return dialog;
            }
            assertTrue("no " + tag, System.currentTimeMillis() < end);
        }
    }
}
