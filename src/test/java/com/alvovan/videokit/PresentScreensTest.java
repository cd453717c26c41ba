/*
 * All tests start from the same bare AppCompatActivity host. Each calls an ActivityUtils starter
 * on it, or startActivity for the picture screen, with media written to external storage. open()
 * then takes the host's last started intent, builds that screen from it and idles the main looper.
 * The helpers check view visibility, which dialog fragments are showing, and the toolbar menu's
 * item ids, which findToolbar and addItems gather depth-first from the window's view tree.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.gui.dialogs.TimelineSelectionDialogFragment;
import com.alvovan.gui.dialogs.VideoPlayerDialogFragment;
import com.alvovan.gui.dialogs.VideoReverseSettingsDialog;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each present screen, started as its ActivityUtils starter starts it with a media file on
 * external storage (so in the media store), opens, shows its main views and lists its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentScreensTest {

    /**
     * The host is the activity every starter is called on, so open() reads started intents from
     * its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void cropShowsVideoOverlayAndRangeBar() {
        ActivityUtils.startCrop(host, video());
        VideoCropActivity screen = open(VideoCropActivity.class);

        // The three views must exist and be shown, not merely be present in the layout.
        assertShown(screen, R.id.videoview, R.id.overlay_crop_view, R.id.rangeseekbar_with_buttons);
        // the aspect ratio item has no id, its choices follow it
        assertEquals(Arrays.asList(R.id.option_crop_video, R.id.option_show_hide_timeline, 0,
                R.id.option_aspect_ratio_free, R.id.option_aspect_ratio_1_1, R.id.option_aspect_ratio_3_2,
                R.id.option_aspect_ratio_4_3, R.id.option_aspect_ratio_5_4, R.id.option_aspect_ratio_7_5,
                R.id.option_aspect_ratio_16_9), menuItems(screen));
    }

    @Test
    public void splitShowsVideoAndRangeBar() {
        ActivityUtils.startVideoSplit(host, video());
        VideoSplitActivity screen = open(VideoSplitActivity.class);

        assertShown(screen, R.id.videoview, R.id.rangeseekbar_with_buttons);
        assertEquals(Arrays.asList(R.id.option_split_video, R.id.option_help), menuItems(screen));
    }

    @Test
    public void reverseShowsVideoAndMusicRowAndOpensItsSettings() {
        ActivityUtils.startReverse(host, video());
        VideoReverseActivity screen = open(VideoReverseActivity.class);

        assertShown(screen, R.id.videoview, R.id.rangeseekbar_with_buttons, R.id.joiner_music_pick_button,
                R.id.music_file_name_textView);
        assertEquals(Arrays.asList(R.id.option_perform_reverse, R.id.option_show_hide_timeline, R.id.option_settings),
                menuItems(screen));
        // Choosing the settings item should show the reverse settings dialog fragment once the
        // looper is idled.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_settings));
        idle();
        assertDialogFragment(screen, VideoReverseSettingsDialog.class);
    }

    @Test
    public void effectsShowsTheFrameOfItsVideoAndTheEffectGallery() {
        ActivityUtils.startEffects(host, video());
        VideoEffectsActivity screen = open(VideoEffectsActivity.class);

        // the preview frame is made with ffmpeg while the spinner turns, then loaded by Glide
        View spinner = screen.findViewById(R.id.video_effects_spinner_progress);
        ImageView preview = screen.findViewById(R.id.video_effects_image);
        long end = System.currentTimeMillis() + 60000;
        // Both conditions must hold, spinner gone and drawable set, because the image load happens
        // after the spinner hides. The real sleep gives non-looper threads time, and the 60 s
        // deadline fails the test.
        while (spinner.getVisibility() == View.VISIBLE || preview.getDrawable() == null) {
            assertTrue("no preview frame in time", System.currentTimeMillis() < end);
            idle();
            sleep();
        }
        assertShown(screen, R.id.video_effects_image, R.id.video_effects_gallery_container);
        // Original and the 36 effects of the plugin mode
        assertEquals(37, ((ViewGroup) screen.findViewById(R.id.video_effects_gallery_container)).getChildCount());
        assertEquals(Arrays.asList(R.id.option_effect_preview, R.id.option_effect_process, R.id.option_help),
                menuItems(screen));
    }

    @Test
    public void joinerShowsTheClipAndPlaysItInADialog() {
        ActivityUtils.startVideoJoiner(host, video());
        VideoJoinerActivity screen = open(VideoJoinerActivity.class);

        assertShown(screen, R.id.image_join_sequence, R.id.joiner_music_pick_button, R.id.music_file_name_textView);
        // the plus buttons around the one clip
        ViewGroup sequence = screen.findViewById(R.id.image_join_sequence);
        // Three children: the clip's cell in the middle and a plus button on each side.
        assertEquals(3, sequence.getChildCount());
        TextView info = sequence.getChildAt(1).findViewById(R.id.txt_video_info);
        // the height shows once the clip's AV info has been read
        assertTrue(info.getText().toString().matches("00:00:02 \\| \\d+p \\| MP4"));
        assertEquals(Arrays.asList(R.id.option_perform_join, R.id.option_help), menuItems(screen));
        // Clicking play on the clip's cell at index 1 should open the video player dialog
        // fragment.
        sequence.getChildAt(1).findViewById(R.id.btn_play).performClick();
        idle();
        assertDialogFragment(screen, VideoPlayerDialogFragment.class);
    }

    @Test
    public void imageAddMusicShowsThePictureAndTheIntervalOfThePickedMusic() {
        File folder = mediaFolder("Pictures");
        File picture = TestMedia.image(folder, "picture.jpg", 320, 240);
        // The ImageInfo comes from the picture's file URI, and putImageExtra packs it the way the
        // picture list does.
        ImageInfo image = ImageManager.getInstance(host).getImageFromUri(Uri.fromFile(picture), true);
        // as the picture list starts it
        Intent intent = new Intent(host, ImageAddMusicActivity.class);
        ActivityUtils.putImageExtra(intent, image);
        host.startActivity(intent);
        ImageAddMusicActivity screen = open(ImageAddMusicActivity.class);

        assertShown(screen, R.id.image_view, R.id.remove_music_button, R.id.music_file_name_textView);
        assertNotNull(((ImageView) screen.findViewById(R.id.image_view)).getDrawable());
        assertEquals(Arrays.asList(R.id.option_add_music, R.id.option_help), menuItems(screen));
        // the audio picker's answer
        screen.onActivityResult(342, Activity.RESULT_OK, new Intent().setData(audioUri()));
        assertShown(screen, R.id.timeinterval_layout);
        // With no interval chosen, the whole 3 s tone is shown as the interval.
        assertEquals("00:00:00 - 00:00:03", ((TextView) screen.findViewById(R.id.time_interval_textView)).getText().toString());
        screen.findViewById(R.id.timeline_button).performClick();
        idle();
        assertDialogFragment(screen, TimelineSelectionDialogFragment.class);
    }

    @Test
    public void audioResultShowsNameAndDuration() {
        ActivityUtils.openAudioResult(host, audioUri());
        AlvovanAudioResultActivity screen = open(AlvovanAudioResultActivity.class);

        assertShown(screen, R.id.audio_file_name, R.id.row_duration, R.id.audioPlayButton, R.id.shareButton,
                R.id.deleteButton);
        assertEquals("tone.mp3", ((TextView) screen.findViewById(R.id.audio_file_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.row_duration)).getText().toString().startsWith("00:00:03 | "));
        // An empty list means this screen adds no items to its toolbar.
        assertEquals(new ArrayList<Integer>(), menuItems(screen));
    }

    @Test
    public void preferencesListTheSettings() {
        ActivityUtils.openAppPreferences(host);
        AppPreferencesActivity screen = open(AppPreferencesActivity.class);

        ListView list = screen.findViewById(android.R.id.list);
        assertTrue(list.isShown());
        assertTrue(list.getAdapter().getCount() > 0);
        // The action bar title of the preferences screen is checked as plain text.
        assertEquals("Settings", screen.getSupportActionBar().getTitle().toString());
        assertEquals(new ArrayList<Integer>(), menuItems(screen));
    }

    /**
     * A 2 s 320x240 clip on external storage, as the media store lists it; Robolectric's player
     * knows its path and its content URI.
     */
    private VideoInfo video() {
        // The true flag gives the clip an audio track, unlike the silent clip used elsewhere.
        File file = TestMedia.video(mediaFolder("Movies"), "clip.mp4", 320, 240, 2, true);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        // The same MediaInfo is registered for both ways the clip can be opened, so the player
        // reports 2000 ms whether given the path or the provider URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        // the dialog player opens it through the app's file provider
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host,
                FileUtils.getFileUri(host, file.getAbsolutePath())), info);
        // A refresh is needed before findByPath can see the newly written clip; the null check
        // fails the test if it is still not listed.
        MediaScannerHelper.getInstance(host).refresh();
        VideoInfo video = MediaScannerHelper.getInstance(host).findByPath(file.getAbsolutePath());
        assertNotNull(video);
        return video;
    }

    /**
     * The media store's URI of a 3 s tone.mp3 on external storage.
     */
    private Uri audioUri() {
        File audio = TestMedia.audio(mediaFolder("Music"), "tone.mp3", 3);
        // Looks up the row's _ID by its DATA path; moveToFirst fails the test if the media store
        // has no row for the file.
        Cursor cursor = host.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[] {audio.getAbsolutePath()}, null);
        assertTrue(cursor.moveToFirst());
        // The content URI is the external audio collection URI with the row id appended.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        cursor.close();
        return uri;
    }

    private File mediaFolder(String name) {
        // mkdirs' result is ignored, so an existing folder is reused.
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder;
    }

    /**
     * Opens the screen the host was last asked to start, with that intent.
     */
    private <T extends Activity> T open(Class<T> screenClass) {
        // Takes the host's next started intent off its queue, so each open() call consumes one
        // start; the class check fails if a different screen was started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        // Idling after setup lets work posted during creation run, and a screen that finishes
        // itself fails the check below.
        idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Rethrows the interruption unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void assertShown(Activity screen, int... ids) {
        for (int id : ids) {
            View view = screen.findViewById(id);
            // A view that is missing or not shown fails with its resource entry name as the
            // message.
            assertTrue(screen.getResources().getResourceEntryName(id), view != null && view.isShown());
        }
    }

    private static void assertDialogFragment(AppCompatActivity screen, Class<?> dialogClass) {
        // Checks only the first fragment of the given class, and that its Dialog is currently
        // showing.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (dialogClass.isInstance(fragment)) {
                assertTrue(((DialogFragment) fragment).getDialog().isShowing());
                return;
            }
        }
        // Reached only when no fragment of that class is attached.
        throw new AssertionError(dialogClass.getSimpleName() + " is not shown");
    }

    /**
     * The ids of the action bar's items, those of a submenu after their item.
     */
    private static List<Integer> menuItems(Activity screen) {
        List<Integer> ids = new ArrayList<>();
        // findToolbar returns null when the window has no Toolbar, and getMenu then throws.
        addItems(findToolbar(screen.getWindow().getDecorView()).getMenu(), ids);
        return ids;
    }

    private static void addItems(Menu menu, List<Integer> ids) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items without an id add 0, and a submenu's ids are added right after their parent
            // item.
            ids.add(item.getItemId());
            if (item.hasSubMenu()) {
                addItems(item.getSubMenu(), ids);
            }
        }
    }

    private static Toolbar findToolbar(View view) {
        // Searches depth-first in child order and returns the first Toolbar found, or null if
        // there is none.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar toolbar = findToolbar(((ViewGroup) view).getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
