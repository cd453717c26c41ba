/*
 * Runs the video effects screen under Robolectric on a fresh 4 s, 320x240 clip with sound, made in
 * a temporary folder before each test. openEffects starts the screen through ActivityUtils in its
 * normal or toolbox form and dismisses the opening warning; pickEffect taps an effect in the
 * gallery; runFromMenu chooses a menu item, waits for the runner it starts and returns the output
 * file. Results are judged by durations, sizes and mean colours read from the files, or from the
 * bitmap the image view shows. The main looper moves only when idled, so idleFor and the polling
 * loops drive all posted work.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.gui.colorpicker.ColorPickerDialog;
import com.alvovan.util.ActivityUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The effects screen started as ActivityUtils starts it, on a 4-second testsrc clip with a tone;
 * effects are picked in its gallery and run from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File input;

    @Before
    public void makeClip() {
        // A new clip per test, inside the folder the rule removes afterwards; openEffects points
        // the screen at it.
        input = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 4, true);
    }

    @Test
    public void sepiaTurnsTheWholeVideoSepia() {
        VideoEffectsActivity screen = openEffects(false);
        pickEffect(screen, "Sepia");

        File output = runFromMenu(screen, R.id.option_effect_process);

        // Sepia keeps the input's length, within 100 ms, and its size.
        assertEquals(TestMedia.durationMs(input), TestMedia.durationMs(output), 100);
        assertEquals("320x240", TestMedia.size(output));
        int[] before = TestMedia.meanRgb(input, 2, null);
        int[] after = TestMedia.meanRgb(output, 2, null);
        // The source's mean at 2 s must lean blue and the output's lean red by more than 20, so
        // the tone change is measured, not assumed.
        assertTrue(Arrays.toString(before), before[0] < before[2]);
        assertTrue(Arrays.toString(after), after[0] > after[2] + 20);
    }

    @Test
    public void previewIsThreeSecondsLong() {
        VideoEffectsActivity screen = openEffects(false);
        pickEffect(screen, "Sepia");

        File preview = runFromMenu(screen, R.id.option_effect_preview);

        // The preview is 3 s long though the clip runs 4 s.
        assertEquals(3000, TestMedia.durationMs(preview), 100);
    }

    /**
     * Real pixels (native graphics) to see which picture Glide put on screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedEffectIsShownOnTheThumbnail() {
        VideoEffectsActivity screen = openEffects(false);
        ImageView image = screen.findViewById(R.id.video_effects_image);
        // the plain thumbnail of the clip comes first: more blue than red
        waitForPicture(image, false);

        // After sepia is picked, the same image view must come to show a red-leaning picture.
        pickEffect(screen, "Sepia");

        waitForPicture(image, true);
    }

    @Test
    public void frameHasTheColourPickedForIt() {
        VideoEffectsActivity screen = openEffects(false);
        pickEffect(screen, "Frame");
        // The idle lets the ColorPickerDialog the button opens become the latest dialog.
        screen.findViewById(R.id.video_effect_draw_frame_colorButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // a tap near the top of the saturation/brightness square: a light red
        View square = ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, halfway across and 20 px from the top, pick a colour without
        // dragging.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, square.getWidth() / 2f, 20, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, square.getWidth() / 2f, 20, 0));
        // The colour is read before OK closes the dialog, to be compared with the video.
        int colour = picker.getColor();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The effect's own OK button commits the frame settings before processing.
        screen.findViewById(R.id.effectSettingsOKButton).performClick();

        File output = runFromMenu(screen, R.id.option_effect_process);

        // Mean RGB at 2 s over a 12x12 patch near the top-left, on the frame's border; each
        // channel must be within 12 of the picked colour.
        int[] corner = TestMedia.meanRgb(output, 2, "12:12:2:2");
        assertEquals(Color.red(colour), corner[0], 12);
        assertEquals(Color.green(colour), corner[1], 12);
        assertEquals(Color.blue(colour), corner[2], 12);
        // Makes sure the tap picked a clearly red colour, so the match is not met by a grey.
        assertTrue(Integer.toHexString(colour), Color.red(colour) > Color.blue(colour) + 50);
    }

    @Test
    public void processingTheOriginalIsRefused() {
        VideoEffectsActivity screen = openEffects(false);

        // With the Original still selected, processing must be refused.
        shadowOf(screen).clickMenuItem(R.id.option_effect_process);
        idleFor(500);

        assertEquals(screen.getString(R.string.NO_EFFECT_SELECTED), ShadowToast.getTextOfLatestToast());
        // No runner was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A single slider step counts: brightness 52 (+0.04, where 50 leaves it alone) lightens the
     * video.
     */
    @Test
    public void oneBrightnessStepLightensTheVideo() {
        VideoEffectsActivity screen = openEffects(true);
        pickEffect(screen, "B/C");
        ((SeekBar) screen.findViewById(R.id.video_effect_brightness_seekbar)).setProgress(52);
        // OK applies the slider value to the chosen effect.
        screen.findViewById(R.id.effectSettingsOKButton).performClick();

        File output = runFromMenu(screen, R.id.option_effect_process);

        int[] before = TestMedia.meanRgb(input, 2, null);
        int[] after = TestMedia.meanRgb(output, 2, null);
        // The three channel means, summed, must rise by more than 15.
        assertTrue(Arrays.toString(before) + " " + Arrays.toString(after),
                after[0] + after[1] + after[2] > before[0] + before[1] + before[2] + 15);
    }

    /**
     * The purchase check answers unpaid, so the effects without settings wear the pro badge.
     */
    @Test
    public void toolboxOffersItsThreeEffects() {
        VideoEffectsActivity screen = openEffects(true);

        ViewGroup gallery = screen.findViewById(R.id.video_effects_gallery_container);
        List<String> names = new ArrayList<>();
        List<String> badged = new ArrayList<>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View item = gallery.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.effect_galery_icon_text)).getText().toString();
            names.add(name);
            // An effect counts as badged only when its pro icon is VISIBLE; INVISIBLE and GONE
            // both count as plain.
            if (item.findViewById(R.id.effect_galery_pro_icon).getVisibility() == View.VISIBLE) {
                badged.add(name);
            }
        }
        // The toolbox gallery holds Original plus three effects, in this order.
        assertEquals(Arrays.asList("Original", "B/C", "Audio Level", "Hist Eq"), names);
        assertEquals(Arrays.asList("Audio Level"), badged);
    }

    /**
     * Starts the screen as ActivityUtils does and closes the warning it opens with.
     */
    private VideoEffectsActivity openEffects(boolean toolbox) {
        // Only the path is set on the VideoInfo.
        VideoInfo video = new VideoInfo();
        video.fullPath = input.getPath();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (toolbox) {
            ActivityUtils.startToolboxEffects(host, video);
        } else {
            ActivityUtils.startEffects(host, video);
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The screen is built from the intent ActivityUtils started on the host; its warning is a
        // support-library dialog, pressed through the platform AlertDialog constant of the same
        // value.
        VideoEffectsActivity screen = Robolectric.buildActivity(VideoEffectsActivity.class, intent).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /**
     * Taps the effect's icon in the gallery.
     */
    private static void pickEffect(Activity screen, String name) {
        ViewGroup gallery = screen.findViewById(R.id.video_effects_gallery_container);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View item = gallery.getChildAt(i);
            // Effects are matched by label text; the click goes to the icon view inside the item,
            // not the item.
            if (name.equals(((TextView) item.findViewById(R.id.effect_galery_icon_text)).getText().toString())) {
                item.findViewById(R.id.effect_galery_icon).performClick();
                // Idling runs what the click posted before the caller looks at the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no effect " + name + " in the gallery");
    }

    /**
     * Chooses the menu item, opens the runner screen the job starts and waits for the action;
     * returns the file it made.
     */
    private static File runFromMenu(Activity screen, int menuItem) {
        // One 60 s deadline covers both the wait for the runner to start and the wait for the job
        // to end.
        shadowOf(screen).clickMenuItem(menuItem);
        Intent intent = null;
        long end = System.currentTimeMillis() + 60000;
        while (intent == null) {
            assertTrue("no job was started", System.currentTimeMillis() < end);
            idleFor(50);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each start is
            // seen once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(AlvovanRunnerActivity.class.getName(), intent.getComponent().getClassName());
        // The runner screen is set up as on a device; its controller is not kept.
        Robolectric.buildActivity(AlvovanRunnerActivity.class, intent).setup();
        // The action rebuilt from the extras only supplies the instance id; the loop polls the
        // helper's action for that id, whose state the job changes.
        FfmpegAction running = AlvovanApplication.getFfmpegHelper().getAction(
                FfmpegAction.createFromBundle(intent.getExtras()).getInstanceId());
        assertNotNull(running);
        while (!running.isFinished()) {
            assertTrue("the job did not end in time", System.currentTimeMillis() < end);
            idleFor(50);
        }
        // Success is required, not just the absence of failure; the error message labels the
        // failing assertion.
        assertTrue(running.getErrorMessage(), running.isSucceeded());
        return new File(running.getDestinationPath());
    }

    /**
     * Waits until the image view shows a sepia-toned picture (red above blue) or, when not sepia,
     * one with more blue than red.
     */
    private static void waitForPicture(ImageView image, boolean sepia) {
        // mean stays null until a BitmapDrawable is shown, so drawables of other kinds are waited
        // out within 30 s.
        long end = System.currentTimeMillis() + 30000;
        int[] mean = null;
        // Sepia keeps waiting while red is not above blue by more than 20; plain keeps waiting
        // while red is at least blue.
        while (mean == null || (sepia ? mean[0] <= mean[2] + 20 : mean[0] >= mean[2])) {
            assertTrue("not shown; last picture's mean RGB: " + Arrays.toString(mean), System.currentTimeMillis() < end);
            idleFor(50);
            if (image.getDrawable() instanceof BitmapDrawable) {
                mean = meanRgb(((BitmapDrawable) image.getDrawable()).getBitmap());
            }
        }
    }

    /**
     * Averages every pixel per channel; the long sums keep large bitmaps from overflowing, and the
     * integer division truncates each mean.
     */
    private static int[] meanRgb(Bitmap bitmap) {
        long[] sum = new long[3];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                sum[0] += Color.red(pixel);
                sum[1] += Color.green(pixel);
                sum[2] += Color.blue(pixel);
            }
        }
        int count = bitmap.getWidth() * bitmap.getHeight();
        return new int[] {(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
    }

    /**
     * Runs queued main-looper work, sleeps so background threads such as the job or image loading
     * can advance, then runs what they posted meanwhile.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
