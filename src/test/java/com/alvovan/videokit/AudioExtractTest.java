/*
 * Drives the per-video menu's audio extraction end to end under Robolectric and checks the file it
 * writes, the media store and the result screen. openMenu starts VideoPlayerMenuActivity from a
 * launcher screen. extract then picks the menu option, polls for the format dialog, clicks a list
 * item and hands the menu to ScreenUse.runJob, whose FfmpegAction gives the output path and argv.
 * Screens the app starts are rebuilt from the intent that nextStarted takes off the application's
 * queue. Because of the player stub in setUp, the app's player reports 3000 ms for whatever source
 * it is given, whatever the clip's real length.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.host.ShadowMediaScanner;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.MediaAccessData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The per-video menu's "extract audio" (HandlerId 190) and the audio result screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExtractTest {

    @Before
    public void setUp() {
        // The lambda ignores its source, so every file the app's MediaPlayer prepares reports a
        // 3000 ms duration and a zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void extractedMp3OfTheClipIsShownOnTheResultScreen() {
        // The clip is 3 s long, which is where the 3000 ms and the "00:00:03" checked below come
        // from.
        VideoPlayerMenuActivity menu = openMenu(ScreenUse.libraryVideo("tone.mp4", 3));

        // Item 0 is the first entry of the format list; the .mp3 check below ties that entry to
        // MP3.
        FfmpegAction job = extract(menu, 0);

        File mp3 = new File(job.getDestinationPath());
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The tolerance is 100 ms either way, so any encoded length from 2900 to 3100 ms passes.
        assertEquals(3000, TestMedia.durationMs(mp3), 100);
        // nextStarted fails here if the finished job opened any screen other than the audio result
        // screen.
        AlvovanAudioResultActivity result = Robolectric.buildActivity(AlvovanAudioResultActivity.class,
                nextStarted(AlvovanAudioResultActivity.class)).setup().get();
        assertFalse(result.isFinishing());
        assertEquals(mp3.getName(), ((TextView) result.findViewById(R.id.audio_file_name)).getText().toString());
        // The row shows 3000 ms as hh:mm:ss, and only the prefix is fixed because more text
        // follows it.
        assertTrue(((TextView) result.findViewById(R.id.row_duration)).getText().toString().startsWith("00:00:03"));
    }

    /**
     * The dialog preselects the format of the clip's own audio (aac: M4A) and hands on its codec
     * name, so the stream is copied.
     */
    @Test
    public void preselectedFormatOfTheClipsAudioCopiesTheStream() {
        VideoPlayerMenuActivity menu = openMenu(ScreenUse.libraryVideo("tone.mp4", 2));

        // With -1, extract clicks whatever position the dialog already has checked instead of a
        // fixed index.
        FfmpegAction job = extract(menu, -1);

        assertTrue(job.getDestinationPath().endsWith(".m4a"));
        // The argv holding "copy" is how the test sees that the audio stream is copied rather than
        // re-encoded.
        assertTrue(Arrays.asList(job.getCommandArgv()).contains("copy"));
        // This clip is 2 s, so the copied stream must last 2000 ms give or take 100.
        assertEquals(2000, TestMedia.durationMs(new File(job.getDestinationPath())), 100);
    }

    @Test
    public void clipWithoutAudioIsRefused() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        // The false flag gives the clip no audio track, which is the case this test needs.
        File clip = TestMedia.video(dir, "silent.mp4", 320, 240, 2, false);
        // The refresh comes before findByPath, so the just-written clip is among the videos it
        // searches.
        MediaScannerHelper.getInstance(null).refresh();
        VideoPlayerMenuActivity menu = openMenu(MediaScannerHelper.getInstance(null).findByPath(clip.getAbsolutePath()));

        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_extract_audio));
        // The refusal is not immediate, so the loop polls in 50 ms steps until a toast appears or
        // 60 s pass; on timeout the assertion below fails.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            ScreenUse.idle(50);
        }

        assertEquals(menu.getString(R.string.VIDEO_NOT_CONTAIN_AUDIO), ShadowToast.getTextOfLatestToast());
        // No dialog and no started screen show that the refusal stops the flow before the format
        // choice and the job.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void deleteOnTheResultScreenRemovesTheFileAndClosesTheScreen() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File mp3 = TestMedia.audio(dir, "song.mp3", 2);
        // Scanning puts the new file into the media store, so audioRows can count its row before
        // and after deletion.
        Uri uri = ShadowMediaScanner.scan(RuntimeEnvironment.getApplication(), mp3.getPath());
        ActivityUtils.openAudioResult(ScreenUse.menu(), uri);
        ActivityController<AlvovanAudioResultActivity> result = Robolectric.buildActivity(
                AlvovanAudioResultActivity.class, nextStarted(AlvovanAudioResultActivity.class)).setup();

        // The delete button starts DeleteItems, whose intent nextStarted checks two lines on.
        result.get().findViewById(R.id.deleteButton).performClick();
        // Pausing and stopping the result screen stands in for it going behind DeleteItems;
        // restart below brings it back, and the test expects it to finish there once its file is
        // gone.
        result.pause().stop();
        Robolectric.buildActivity(DeleteItems.class, nextStarted(DeleteItems.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirm button run before the screen comes back.
        ScreenUse.idle(0);
        result.restart();

        assertFalse(mp3.exists());
        // Zero rows for the path means the media store entry went with the file.
        assertEquals(0, audioRows(mp3));
        assertTrue(result.get().isFinishing());
    }

    /**
     * Opens the video menu the way the app's own starter does, from a launcher screen and with a
     * null third argument, and returns the built menu screen.
     */
    private static VideoPlayerMenuActivity openMenu(VideoInfo video) {
        Activity list = ScreenUse.menu();
        ActivityUtils.startVideoPlayerMenu(list, MediaAccessData.fromQuery(video), null);
        return ScreenUse.open(list, VideoPlayerMenuActivity.class);
    }

    /**
     * The menu's "extract audio", the format dialog's item (-1: the preselected one), and the job.
     */
    private static FfmpegAction extract(VideoPlayerMenuActivity menu, int format) {
        // Chooses the extract option. The format dialog shows up later, so it is polled for below.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_extract_audio));
        AlertDialog formats = null;
        // If the 60 s deadline lapses, formats stays null and the next statement fails with a
        // NullPointerException.
        long end = System.currentTimeMillis() + 60000;
        while (formats == null && System.currentTimeMillis() < end) {
            ScreenUse.idle(50);
            formats = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        // A negative format means the preselected entry, read from the list view's checked
        // position.
        int item = format >= 0 ? format : formats.getListView().getCheckedItemPosition();
        // The click passes no view and uses the position as the item id, e.g. format 0 clicks
        // position 0 with id 0.
        formats.getListView().performItemClick(null, item, item);
        return ScreenUse.runJob(menu);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one start, and
     * the class check catches a different screen being opened.
     */
    private static Intent nextStarted(Class<? extends Activity> screenClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Counts the external audio rows whose _data column equals the file's path, closing the cursor
     * before returning.
     */
    private static int audioRows(File file) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] {file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
