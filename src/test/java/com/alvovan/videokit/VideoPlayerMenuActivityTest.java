/*
 * Tests the menu screen of one video, opened the way the launcher opens it. The setup writes
 * one.mp4 with sound and two.mp4 without, builds the list, taps one's row, pauses and stops the
 * list as it would be behind the menu, and builds the menu from the intent the tap started. Tests
 * then drive menu items and their dialogs and check the files on disk, the menu's title and the
 * titles the list shows once brought back to the front. Work that ends off the main thread is
 * awaited by draining the looper and sleeping in 50 ms steps, for up to 30 s.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerMenuActivityTest {

    private File movies;
    /**
     * Kept as a controller so the list can be paused, restarted and resumed around the menu's
     * actions.
     */
    private ActivityController<VideoListActivity> list;
    private VideoPlayerMenuActivity menu;

    /**
     * The launcher lists one.mp4 and two.mp4; one's menu is opened by tapping its row.
     */
    @Before
    public void openTheMenuOfOne() {
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        TestMedia.video(movies, "one.mp4", 320, 240, 2, true);
        TestMedia.video(movies, "two.mp4", 320, 240, 2, false);
        // Every media player reports 2000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        list = Robolectric.buildActivity(VideoListActivity.class).setup();
        for (View row : rows()) {
            if ("one".equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                row.performClick();
            }
        }
        // The intent started by tapping one's row; the list is then paused and stopped before the
        // menu starts.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        menu = Robolectric.buildActivity(VideoPlayerMenuActivity.class, intent).setup().get();
        idle();
        assertEquals("one", menu.getTitle().toString());
    }

    @Test
    public void renameChangesTheFileAndTheList() {
        // a job ran from the menu and its output was scanned: the library was read again
        MediaScannerHelper.getInstance(menu).refresh();
        MediaScannerHelper.getInstance(menu).findByPath(new File(movies, "two.mp4").getPath());

        rename("renamed");

        // The extension is kept: only the title part is replaced, and the list shows the new name
        // after it comes back.
        assertEquals(Arrays.asList("renamed.mp4", "two.mp4"), files(movies));
        assertEquals("renamed", menu.getTitle().toString());
        assertEquals(Arrays.asList("renamed", "two"), backToList());
    }

    @Test
    public void renameOntoAnExistingNameIsRefused() {
        // "two" would give two.mp4, which exists, so a toast is shown and neither the files nor
        // the title change.
        rename("two");

        assertEquals(menu.getString(R.string.error_file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("one.mp4", "two.mp4"), files(movies));
        assertEquals("one", menu.getTitle().toString());
    }

    @Test
    public void deleteSendsTheVideoToTheRecycleBinAndRestoreBringsItBack() {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The recycle bin sits in the app's output folder; sorted, its .nomedia file comes first,
        // then the moved clip, whose name ends in "_one.mp4".
        File bin = new File(AppDirectories.getInstance().getOutputDirectory(), "RecycleBin");
        assertEquals(Arrays.asList("two.mp4"), files(movies));
        assertEquals(".nomedia", files(bin).get(0));
        assertTrue(files(bin).get(1).endsWith("_one.mp4"));
        assertEquals(Arrays.asList("two"), backToList());

        // Restore puts the clip back in Movies under its old name and leaves only .nomedia in the
        // bin.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_restore));
        idle();

        assertEquals(Arrays.asList("one.mp4", "two.mp4"), files(movies));
        assertEquals(Arrays.asList(".nomedia"), files(bin));
        assertEquals(Arrays.asList("one", "two"), backToList());
    }

    @Test
    public void detailsShowTheVideosFacts() throws Exception {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_details));
        idle();
        ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // the streams are read once the dialog shows
        long end = System.currentTimeMillis() + 30000;
        // At least 16 rows are expected once the streams are read.
        while (rows.getCount() < 16 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }

        // Maps each row's label to its value, so checks look values up by the screen's own label
        // strings.
        Map<String, String> details = new LinkedHashMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            details.put(((TextView) row.findViewById(R.id.video_detail_item_title)).getText().toString(),
                    ((TextView) row.findViewById(R.id.video_detail_item_value)).getText().toString());
        }
        assertEquals("one", details.get(menu.getString(R.string.BYNAME)));
        assertEquals(new File(movies, "one.mp4").getPath(), details.get(menu.getString(R.string.VD_FILE_PATH)));
        assertEquals("mp4", details.get(menu.getString(R.string.VD_FORMAT)));
        assertEquals("00:00:02", details.get(menu.getString(R.string.VD_DURATION)));
        assertEquals("320x240", details.get(menu.getString(R.string.VD_FILE_RESOLUTION)));
        assertEquals("0", details.get(menu.getString(R.string.ROTATE)));
        // The expected facts are those of the generated clip: 320x240, 2 s, mpeg4 video at 25 fps,
        // aac sound.
        assertEquals("25 fps", details.get(menu.getString(R.string.VD_VIDEO_FRAME_RATE)));
        assertEquals("mpeg4", details.get(menu.getString(R.string.VD_VIDEO_CODEC)));
        assertEquals("aac", details.get(menu.getString(R.string.VD_AUDIO_CODEC)));
    }

    @Test
    public void eachJobStartsItsScreenOrDialog() throws Exception {
        // Each item id against the screen it must start; the effects and toolbox items both open
        // the effects screen.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(R.id.option_trim, VideoTrimActivity.class.getName());
        screens.put(R.id.option_transcode, VideoTranscodeActivity.class.getName());
        screens.put(R.id.option_crop, VideoCropActivity.class.getName());
        screens.put(R.id.option_split, VideoSplitActivity.class.getName());
        screens.put(R.id.option_reverse, VideoReverseActivity.class.getName());
        screens.put(R.id.option_effects, VideoEffectsActivity.class.getName());
        screens.put(R.id.option_toolbox, VideoEffectsActivity.class.getName());
        screens.put(R.id.option_add_music, VideoAddMusicActivity.class.getName());
        screens.put(R.id.option_add_text, VideoAddTextActivity.class.getName());
        screens.put(R.id.option_grab_frame, FrameGrabberActivity.class.getName());
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            menu.onOptionsItemSelected(new RoboMenuItem(screen.getKey()));
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screen.getValue(), started.getComponent().getClassName());
            // The video reaches each screen as a bundle under "Vid.Bundle.Key"; restoring it must
            // give back one.mp4's path.
            VideoInfo video = new VideoInfo();
            video.restoreFromBundle(started.getBundleExtra("Vid.Bundle.Key"));
            assertEquals(new File(movies, "one.mp4").getPath(), video.fullPath);
        }
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_share));
        assertEquals(Intent.ACTION_SEND, shadowOf(menu).getNextStartedActivity().getAction());
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_open_with));
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        // the stream reads started so far answer before this one, so none of them answers the
        // audio formats' own read and shows its dialog a second time
        AtomicBoolean readsDone = new AtomicBoolean();
        // A fresh VideoInfo holding only the path is read; the loop waits until its callback sets
        // the flag.
        VideoInfo one = new VideoInfo();
        one.fullPath = new File(movies, "one.mp4").getPath();
        AlvovanApplication.getFfmpegHelper().readAVInfo(menu, one, (id, info, ok) -> readsDone.set(true));
        for (long end = System.currentTimeMillis() + 30000; !readsDone.get() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        // Each item id against the simple class name of the dialog fragment it must add last.
        Map<Integer, String> dialogs = new LinkedHashMap<>();
        dialogs.put(R.id.option_rotate, "MaterialIconContextMenu");
        dialogs.put(R.id.option_extract_audio, "AudioFormatListDialog");
        dialogs.put(R.id.option_gif, "VideoResolutionSelectionDialog");
        dialogs.put(R.id.option_speed, "VideoPlaybackSpeedSelectionDialog");
        for (Map.Entry<Integer, String> dialog : dialogs.entrySet()) {
            menu.onOptionsItemSelected(new RoboMenuItem(dialog.getKey()));
            idle();
            // the audio formats come once the video's streams are read
            List<Fragment> shown = menu.getSupportFragmentManager().getFragments();
            long end = System.currentTimeMillis() + 30000;
            while (shown.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                idle();
                shown = menu.getSupportFragmentManager().getFragments();
            }
            // The newest fragment is checked and its dialog dismissed before the next item, so
            // each check sees only the dialog of its own item.
            assertEquals(dialog.getValue(), shown.get(shown.size() - 1).getClass().getSimpleName());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            idle();
        }
        // None of these items may close the menu.
        assertFalse(menu.isFinishing());
    }

    /**
     * Types the name into the rename dialog and applies it.
     */
    private void rename(String name) {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_rename));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.video_rename_edit);
        // The field starts out filled with the current title.
        assertEquals(menu.getTitle().toString(), edit.getText().toString());
        edit.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The titles the launcher lists once it is back in front, sorted.
     */
    private List<String> backToList() {
        // Brings the list back to the front, reads its titles sorted, then pauses and stops it
        // again so a later call can restart it.
        list.restart().resume();
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        titles.sort(null);
        list.pause().stop();
        return titles;
    }

    private List<View> rows() {
        // Drains the looper first so pending list updates are bound before the layout at
        // 1080x1920.
        idle();
        RecyclerView view = list.get().findViewById(R.id.video_list);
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
     * The file names in the folder, sorted so checks do not depend on the order the file system
     * lists them in.
     */
    private static List<String> files(File folder) {
        List<String> names = new ArrayList<>(Arrays.asList(folder.list()));
        names.sort(null);
        return names;
    }

    /**
     * Runs every task queued on the main looper at this moment.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
