/*
 * Tests the launcher's video list under Robolectric. Before each test, two clips are written into
 * Movies on external storage, every media player is set to report a fixed length, the list
 * activity is built and the main looper is drained. Tests read the list's rows by forcing a layout
 * of its RecyclerView, then tap, long-press or pick menu items and check the intents the list
 * starts. Where a started intent matters, the target screen is built from it to check what it
 * shows. Row texts are sorted before comparing, so no test depends on the order the list uses.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.exfile.ExFilePicker;
import com.alvovan.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * The two clips of each test: one has an audio track and lasts 2 s, two has none and lasts 3
     * s.
     */
    private File one;
    private File two;
    private VideoListActivity list;

    @Before
    public void twoVideosInMovies() {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        one = TestMedia.video(movies, "one.mp4", 320, 240, 2, true);
        two = TestMedia.video(movies, "two.mp4", 320, 240, 3, false);
        // Any media player the screens create reports 2000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Runs whatever the setup queued on the main thread before a test looks at the list.
        idle();
    }

    @Test
    public void listsTheVideosAndATapOpensTheTappedOnesMenu() {
        List<String> rows = new ArrayList<>();
        for (View row : rows()) {
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        // Each row reads title, then duration, file size and container joined by " | ", e.g. "one
        // / 00:00:02 | … | MP4".
        rows.sort(null);
        assertEquals(Arrays.asList("one / 00:00:02 | " + FileUtils.formatFileSize(one.length()) + " | MP4",
                "two / 00:00:03 | " + FileUtils.formatFileSize(two.length()) + " | MP4"), rows);

        // The title is read before the tap so the menu screen can be checked against the row that
        // was tapped.
        View row = rows().get(1);
        String title = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
        row.performClick();
        // The menu is built from the intent the tap started, which shows it opened for that video.
        VideoPlayerMenuActivity menu = Robolectric.buildActivity(VideoPlayerMenuActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(title, menu.getTitle().toString());
    }

    @Test
    public void aTapBetweenAReloadAndTheNextLayoutIsIgnored() {
        View row = rows().get(0);
        // The rows were laid out before the reload; tapping one of them before the next layout
        // must start nothing.
        list.onScanEnded();
        row.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void joinTakesTheVideosSelectedByLongPress() {
        rows().get(0).performLongClick();
        // while something is selected, a tap selects too
        rows().get(1).performClick();
        // A tap during selection starts no screen, so nothing is queued here.
        assertNull(shadowOf(list).getNextStartedActivity());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_join));

        // The joiner intent carries the count under "VideoCount" and media ids under "video_0",
        // "video_1"; the ids are turned back into paths, and only membership is checked since the
        // order is not.
        Intent join = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoJoinerActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(2, join.getIntExtra("VideoCount", 0));
        List<String> joined = Arrays.asList(
                MediaScannerHelper.getInstance(list).getVideoById(join.getIntExtra("video_0", 0), false).fullPath,
                MediaScannerHelper.getInstance(list).getVideoById(join.getIntExtra("video_1", 0), false).fullPath);
        assertTrue(joined.containsAll(Arrays.asList(one.getPath(), two.getPath())));
    }

    @Test
    public void menuItemsStartTheirScreens() {
        assertEquals(Intent.ACTION_CHOOSER, started(R.id.option_record).getAction());
        assertEquals(ExFilePicker.class.getName(), started(R.id.option_browse_recorded).getComponent().getClassName());
        assertEquals(AppPreferencesActivity.class.getName(), started(R.id.option_settings).getComponent().getClassName());
        assertEquals(AlvovanManualActivity.class.getName(), started(R.id.option_help).getComponent().getClassName());
        // The record item wraps a video capture intent inside a chooser, passed as its
        // EXTRA_INTENT.
        Intent capture = started(R.id.option_record).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
    }

    @Test
    public void aFileOfTheBrowserOpensInTheMenu() {
        // A third clip in the app's output folder, the only file the browser is expected to list
        // first.
        File folder = new File(AppDirectories.getInstance().getOutputDirectory());
        folder.mkdirs();
        TestMedia.video(folder, "three.mp4", 320, 240, 2, true);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_browse_files));
        ShadowActivity.IntentForResult browse = shadowOf(list).getNextStartedActivityForResult();
        ExFilePicker picker = Robolectric.buildActivity(ExFilePicker.class, browse.intent).setup().get();

        ListView files = findList(picker.getWindow().getDecorView());
        assertEquals("three.mp4", files.getAdapter().getItem(0));
        // Picks the first file, confirms through the picker's button1 item, and hands the picker's
        // result back to the list as the answer to its browse request.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        picker.onMenuItemClick(new RoboMenuItem(android.R.id.button1));
        shadowOf(list).receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The list answers the picked file by starting its menu, titled by the file name without
        // extension.
        VideoPlayerMenuActivity menu = Robolectric.buildActivity(VideoPlayerMenuActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("three", menu.getTitle().toString());
    }

    @Test
    public void rescanListsANewVideo() throws Exception {
        TestMedia.video(one.getParentFile(), "new.mp4", 320, 240, 2, false);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.option_rescan));

        // The rescan finishes off the main thread, so the looper is drained every 50 ms for up to
        // 30 s until a third row shows.
        long end = System.currentTimeMillis() + 30000;
        while (rows().size() < 3 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(3, rows().size());
    }

    /**
     * Picks the menu item and returns the next intent the list started, or null if it started
     * none.
     */
    private Intent started(int itemId) {
        list.onOptionsItemSelected(new RoboMenuItem(itemId));
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Measures and lays out the RecyclerView at exactly 1080x1920 so it binds rows; only rows
     * attached by that layout are returned.
     */
    private List<View> rows() {
        RecyclerView view = list.findViewById(R.id.video_list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(view.getChildAt(i));
        }
        return rows;
    }

    /**
     * Depth-first search of the view tree; returns the first ListView met, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs every task queued on the main looper at this moment.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
