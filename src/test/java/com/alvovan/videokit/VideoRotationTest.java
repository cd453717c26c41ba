/*
 * Tests the rotate option of the per-video player menu against the files its ffmpeg job writes.
 * setUp puts a 2 s clip in the library and starts VideoPlayerMenuActivity with the intent that the
 * list screen sends. Each test taps the rotate option and then picks items, through pick, in the
 * two context menus the screen shows as a fragment. The output is checked by its stored and
 * displayed sizes and by its corner colours. The cases are a true rotation, an angle kept while
 * the activity is recreated, the free version waiting for a preview dialog, and the quick rotation
 * warning that stops once its box is ticked.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.MediaAccessData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Rotate from the per-video menu (HandlerId 160): the angle menu (18), then the rotation type
 * menu (21).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRotationTest {

    private VideoInfo video;
    /**
     * The controller is kept so that a test can recreate the activity; menu must then be taken
     * again from the new instance.
     */
    private ActivityController<VideoPlayerMenuActivity> screen;
    private VideoPlayerMenuActivity menu;

    @Before
    public void setUp() {
        video = libraryVideo("clip.mp4", 2);
        // The faked player reports 2000 ms with no preparation delay, which matches the 2 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity list = menu();
        ActivityUtils.startVideoPlayerMenu(list, MediaAccessData.fromQuery(video), null);
        // setup() takes the activity through create, start and resume, using the intent the list
        // screen started.
        screen = Robolectric.buildActivity(VideoPlayerMenuActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        menu = screen.get();
        // Lets the screen finish loading before a test taps the menu.
        idle(500);
    }

    @Test
    public void trueRotation90ClockwiseSwapsWidthAndHeight() {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rotate));
        pick(0);  // 90° clockwise
        pick(0);  // true rotation
        File output = new File(runJob(menu).getDestinationPath());

        // A true rotation turns the pixels themselves, so the 320x240 clip is stored as 240x320.
        assertEquals("240x320", TestMedia.size(output));
        assertTurnedClockwise(output);
    }

    @Test
    public void angleWaitsForTheTypeMenuWhenTheScreenIsMadeAgain() {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rotate));
        pick(0);  // 90° clockwise
        // The angle is picked on the old instance and the type on the recreated one, so the output
        // turns clockwise only if the chosen angle outlives recreation.
        menu = screen.recreate().get();
        pick(0);  // true rotation

        assertTurnedClockwise(new File(runJob(menu).getDestinationPath()));
    }

    @Test
    public void freeVersionRotatesOnlyAfterThePreviewDialog() {
        // The flag is static, so finally puts it back and later tests in the same run still see
        // the full version.
        AppConfig.sFeatureEnabled = false;
        try {
            menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rotate));
            pick(0);  // 90° clockwise
            pick(0);  // true rotation
            Button preview = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(menu.getString(R.string.PREVIEW), preview.getText().toString());
            // No job may start until the preview button is clicked.
            assertNull(shadowOf(menu).getNextStartedActivity());
            preview.performClick();
            assertTurnedClockwise(new File(runJob(menu).getDestinationPath()));
        } finally {
            AppConfig.sFeatureEnabled = true;
        }
    }

    @Test
    public void quickRotationWarnsUntilTheWarningIsTicked() {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rotate));
        pick(0);  // 90° clockwise
        pick(1);  // quick rotation
        // Exactly one warning is shown, and it stays up until the user answers it.
        assertEquals(1, warnings());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        ((CheckBox) warning.findViewById(R.id.quick_rotate_warning_checkbox)).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File output = new File(runJob(menu).getDestinationPath());

        // the streams are copied; the turn is in the rotation side data
        assertEquals("320x240", TestMedia.size(output));
        assertTurnedClockwise(output);

        // ticked: the next quick rotation runs at once
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rotate));
        pick(0);
        pick(1);
        assertTurnedClockwise(new File(runJob(menu).getDestinationPath()));
        assertEquals(1, warnings());
    }

    /**
     * Taps the item at the position in the menu shown now.
     */
    private void pick(int position) {
        // The idle before the pick lets the menu fragment show; the idle after it lets the click
        // handlers and the next menu run.
        idle(0);
        // If no menu with this tag is shown, the dialog lookup throws and the test fails there.
        DialogFragment shown = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("MaterialIconContextMenu");
        ((AlertDialog) shown.getDialog()).getListView().performItemClick(null, position, 0);
        idle(0);
    }

    /**
     * The quick-rotate warnings shown so far.
     */
    private static int warnings() {
        int count = 0;
        // Robolectric keeps every dialog shown during the test, so this count is cumulative and a
        // second warning would make it 2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.quick_rotate_warning_checkbox) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * As a player shows the output, it is the clip turned a quarter clockwise: the clip's black
     * top left corner is its top right one, the clip's white bottom right corner its bottom left.
     */
    private void assertTurnedClockwise(File output) {
        assertEquals("240x320", TestMedia.displaySize(output));
        File clip = new File(video.fullPath);
        // Reading each region as width:height:x:y, the clip's 40x40 top left corner (0:0) must
        // match the output's top right corner (200:0), since 200 + 40 = 240 is the displayed
        // width. The clip's bottom right corner (280:200, ending at 320x240) must match the
        // output's bottom left corner (0:280, ending at a height of 320).
        assertColour(TestMedia.meanRgb(clip, 0.5, "40:40:0:0"), TestMedia.meanRgb(output, 0.5, "40:40:200:0"));
        assertColour(TestMedia.meanRgb(clip, 0.5, "40:40:280:200"), TestMedia.meanRgb(output, 0.5, "40:40:0:280"));
    }

    private static void assertColour(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++) {
            // Each of the three channels of the mean colour may differ by up to 10.
            assertEquals(expected[i], actual[i], 10);
        }
    }
}
