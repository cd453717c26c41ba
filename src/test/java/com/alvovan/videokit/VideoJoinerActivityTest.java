package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.VideoSelection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Joining videos from the joiner screen, opened as the video list opens it with the videos chosen
 * there: the join menu item, the dialogs it asks, the runner, and the file that comes out.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJoinerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clipsOfTheSameSizeJoinByStreamCopyIntoTheSummedDuration() {
        File first = libraryClip("first.mp4", 320, 240, 2, true);
        File second = libraryClip("second.mp4", 320, 240, 3, true);
        VideoJoinerActivity joiner = openJoiner(first, second);

        joiner.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_join));
        FfmpegAction join = ScreenUse.runJob(joiner);

        List<String> argv = Arrays.asList(join.getCommandArgv());
        assertEquals("copy", argv.get(argv.indexOf("-c") + 1));
        File output = new File(join.getDestinationPath());
        assertEquals(5000, TestMedia.durationMs(output), 100);
        assertEquals("320x240", TestMedia.size(output));
    }

    @Test
    public void clipsOfDifferentSizesJoinAtTheChosenResolution() {
        File small = libraryClip("small.mp4", 320, 240, 2, true);
        File large = libraryClip("large.mp4", 640, 360, 2, true);
        VideoJoinerActivity joiner = openJoiner(small, large);

        joiner.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_join));
        AlertDialog resolutions = waitFor(() -> shownDialog(joiner, "VideoResolutionSelectionDialog"));
        // the resolutions run up to the larger clip's height: the largest is offered, the smallest chosen
        Spinner spinner = resolutions.findViewById(R.id.transcode_video_resolution);
        assertEquals("640x360", spinner.getItemAtPosition(spinner.getCount() - 1));
        String chosen = (String) spinner.getItemAtPosition(0);
        spinner.setSelection(0);
        resolutions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FfmpegAction join = ScreenUse.runJob(joiner);

        File output = new File(join.getDestinationPath());
        assertEquals(chosen, TestMedia.size(output));
        assertEquals(4000, TestMedia.durationMs(output), 100);
    }

    @Test
    public void joinWithMusicTakesItsAudioFromTheMusic() {
        // the clips have no sound of their own
        File first = libraryClip("first.mp4", 320, 240, 2, false);
        File second = libraryClip("second.mp4", 320, 240, 2, false);
        File music = TestMedia.audio(folder.getRoot(), "music.mp3", 3);
        VideoJoinerActivity joiner = openJoiner(first, second);

        joiner.findViewById(R.id.joiner_music_pick_button).performClick();
        Intent pick = shadowOf(joiner).getNextStartedActivity();
        shadowOf(joiner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        // the music's length is read in the background; the screen then offers the whole track
        TextView interval = joiner.findViewById(R.id.time_interval_textView);
        waitFor(() -> "00:00:00 - 00:00:03".equals(interval.getText().toString()) ? interval : null);
        joiner.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_join));
        waitFor(() -> shownDialog(joiner, "AudioMixVolumeLevelsDialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FfmpegAction joinWithMusic = ScreenUse.runJob(joiner);

        File output = new File(joinWithMusic.getDestinationPath());
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streamTypes(output));
        assertEquals(4000, TestMedia.durationMs(output), 100);
    }

    @Test
    public void emptyListAndSingleClipWithoutMusicAreRefused() {
        VideoJoinerActivity joiner = openJoiner();

        joiner.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_join));
        ScreenUse.idle(0);
        assertEquals(joiner.getString(R.string.video_joiner_no_video_warning), ShadowToast.getTextOfLatestToast());

        // a clip added with the "+" button of the empty list
        ((ViewGroup) joiner.findViewById(R.id.image_join_sequence)).getChildAt(0).performClick();
        Intent pick = shadowOf(joiner).getNextStartedActivity();
        File clip = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 1, true);
        shadowOf(joiner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        joiner.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_join));
        String oneVideoWarning = joiner.getString(R.string.video_joiner_one_video_warning);
        waitFor(() -> oneVideoWarning.equals(ShadowToast.getTextOfLatestToast()) ? oneVideoWarning : null);
        assertNull(shadowOf(joiner).getNextStartedActivity());
    }

    /**
     * A clip in Movies/ on external storage, where the media store finds it.
     */
    private static File libraryClip(String name, int width, int height, int seconds, boolean withAudio) {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        return TestMedia.video(movies, name, width, height, seconds, withAudio);
    }

    /**
     * Opens the joiner as the video list does with the clips selected there.
     */
    private static VideoJoinerActivity openJoiner(File... clips) {
        // the library is read again, as after a scan
        MediaScannerHelper.getInstance(null).refresh();
        VideoSelection selection = new VideoSelection();
        for (File clip : clips) {
            selection.addSelection(MediaScannerHelper.getInstance(null).findByPath(clip.getAbsolutePath()));
        }
        Activity list = ScreenUse.menu();
        ActivityUtils.startVideoJoinerList(list, selection);
        return ScreenUse.open(list, VideoJoinerActivity.class);
    }

    /**
     * The dialog of the fragment with this tag once it shows, else null.
     */
    private static AlertDialog shownDialog(VideoJoinerActivity joiner, String tag) {
        DialogFragment fragment = (DialogFragment) joiner.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Runs the main looper until the supplier gives a value; the screen's reads end on a worker.
     */
    private static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 60000;
        T value;
        while ((value = supplier.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ScreenUse.idle(50);
        }
        return value;
    }
}
