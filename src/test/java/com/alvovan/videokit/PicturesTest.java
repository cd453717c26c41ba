/*
 * Works the picture mode of VideoListActivity on three generated JPEGs: adding music to a picture,
 * making a slideshow, deleting, and refusing a job when no music is picked. The @Before method
 * writes the pictures and switches the list into picture mode. Each test then reaches cells
 * through cells(), which lays the RecyclerView out itself so that it has child views to click.
 * Dialogs are confirmed through confirm(), and the jobs' outputs are checked with TestMedia.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.player.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of the launcher's grid: a picture with music, a slideshow, deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * The folder holding the three test pictures; its parent, the storage root, holds the music
     * file.
     */
    private File pictures;
    /**
     * The list screen's controller is kept so that tests can pause and resume the list around
     * another screen.
     */
    private ActivityController<VideoListActivity> controller;
    private VideoListActivity list;

    @Before
    public void threePicturesInTheGrid() {
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        TestMedia.image(pictures, "a.jpg", 320, 240);
        TestMedia.image(pictures, "b.jpg", 240, 320);
        TestMedia.image(pictures, "c.jpg", 400, 300);
        controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        list = controller.get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_show_pictures));
        idle(0);
    }

    @Test
    public void aPictureWithFiveSecondsOfMusicMakesAFiveSecondVideo() {
        // An 8 s track, so that the 5/8 drag below cuts exactly 5 s.
        File music = TestMedia.audio(pictures.getParentFile(), "music.mp3", 8);
        // Index 0 of the image manager is taken as the picture shown in the first cell.
        File picture = new File(ImageManager.getInstance(list).getImageAt(0, false, false).fullPath);
        // A long click starts selection with this picture before the music option is chosen.
        cells().get(0).performLongClick();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_picture_music));
        ImageAddMusicActivity screen = ScreenUse.open(list, ImageAddMusicActivity.class);

        // This button starts the audio picker; its intent is answered below with the music file's
        // URI.
        screen.findViewById(R.id.remove_music_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        idle(500);
        screen.findViewById(R.id.timeline_button).performClick();
        idle(0);
        AlertDialog interval = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pulling the end thumb from 1 to 5/8 of the 8 s track leaves an interval of 8 × 5/8 = 5
        // s, the video length asserted below.
        drag((RangeSeekBar) interval.findViewById(R.id.timeline_dlg_rangeseekar), 1f, 5 / 8f);
        interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_add_music));
        File out = new File(runJob(screen).getDestinationPath());

        assertEquals(5000, TestMedia.durationMs(out), 150);
        // The output must carry exactly one video and one audio stream, in that order.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streamTypes(out));
        // The video keeps the picture's own pixel size.
        assertEquals(TestMedia.size(picture), TestMedia.size(out));
    }

    @Test
    public void threePicturesMakeASlideshowOfTheChosenLengthAndResolution() {
        // a tap that takes off the last selection only deselects
        cells().get(0).performLongClick();
        cells().get(0).performClick();
        // No intent means the tap that cleared the selection did not also open the viewer.
        assertNull(shadowOf(list).getNextStartedActivity());
        cells().get(0).performLongClick();
        // With selection mode on again, these taps add the second and third pictures, so all three
        // go into the slideshow.
        cells().get(1).performClick();
        cells().get(2).performClick();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_slideshow));
        idle(0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) options.findViewById(R.id.transcode_video_resolution)).setSelection(0);
        ((EditText) options.findViewById(R.id.slidemaker_total_duration_edit)).setText("6");
        // Toggles the fade effect checkbox, so the job is built with the effect's state changed
        // from the default.
        options.findViewById(R.id.slidemaker_fade_effect_checkbox).performClick();
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FfmpegAction job = runJob(list);

        File out = new File(job.getDestinationPath());
        // The 6 s typed into the duration field sets the whole slideshow length, give or take 100
        // ms.
        assertEquals(6000, TestMedia.durationMs(out), 100);
        // 568x320 is the size that resolution item 0 gives for these pictures.
        assertEquals("568x320", TestMedia.size(out));
    }

    @Test
    public void deletingAPictureRemovesTheFileAndTheGridItem() {
        File first = new File(ImageManager.getInstance(list).getImageAt(0, false, false).fullPath);
        cells().get(0).performLongClick();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete_pictures));
        confirm();
        assertFalse(first.exists());
        // cells() lays the grid out again, so the deleted picture's cell is gone from the two
        // left.
        assertEquals(2, cells().size());

        // a tap opens the picture in the viewer, which deletes it too
        File second = new File(ImageManager.getInstance(list).getImageAt(0, false, false).fullPath);
        cells().get(0).performClick();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The list is paused while the viewer is in front; after the resume below it must show the
        // deletion.
        controller.pause();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete_image));
        confirm();
        assertFalse(second.exists());
        assertTrue(viewer.isFinishing());
        controller.resume();
        // Only the third picture is left after both deletions.
        assertEquals(1, cells().size());
    }

    @Test
    public void withoutMusicTheJobIsRefusedWithItsMessage() {
        // a picture that is gone no longer stops the screen from opening
        Intent intent = new Intent(list, ImageAddMusicActivity.class)
                .setData(Uri.fromFile(new File(pictures, "gone.jpg")));
        // The screen is built straight from an intent whose data is a file that does not exist,
        // and setup must not finish it.
        ImageAddMusicActivity screen = Robolectric.buildActivity(ImageAddMusicActivity.class, intent).setup().get();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_add_music));
        // The refusal is checked after 500 ms of idling, so it must arrive by then.
        idle(500);

        assertEquals(screen.getString(R.string.NO_MUSIC_SELECTED), ShadowToast.getTextOfLatestToast());
        // No started activity means no job screen or picker was opened for the refused job.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Idles so the confirmation dialog is showing, clicks its positive button, then idles again so
     * the deletion's posted work runs before the caller's assertions.
     */
    private static void confirm() {
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * The grid's cells once laid out, as after the next frames.
     */
    private List<View> cells() {
        // Runs a second of main-looper time first, so posted adapter updates reach the grid before
        // it is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = list.findViewById(R.id.video_list);
        // Measuring and laying out at a fixed 1080x1920 creates the RecyclerView's child views
        // here, since nothing else lays them out; without it getChildCount would be zero.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Only the children present after layout are returned, so a cell scrolled past the
        // 1920-pixel height would be missing.
        View[] cells = new View[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = grid.getChildAt(i);
        }
        return Arrays.asList(cells);
    }
}
