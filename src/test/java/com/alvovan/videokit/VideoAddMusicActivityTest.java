/*
 * Drives the add-music screen as a user would: ActivityUtils starts it from a bare activity, the
 * music comes back as a picker result, and the interval and volume dialogs are set before the
 * add-music item runs the job through ScreenUse.runJob. The first test measures the mixed file's
 * length and loudness; the second checks that without readable music the screen shows a toast and
 * starts nothing.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoAddMusicActivityTest {

    private VideoAddMusicActivity openScreen(VideoInfo video) {
        Activity menu = menu();
        ActivityUtils.startAddMusic(menu, video);
        return open(menu, VideoAddMusicActivity.class);
    }

    /**
     * Picks the music in the screen's audio picker, which hands back the uri.
     */
    private void pickMusic(VideoAddMusicActivity screen, Uri music) {
        // The picker intent the screen started is answered directly with RESULT_OK and the music
        // uri as data; idle(500) gives the screen time to load it.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_pick_music));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(music));
        idle(500);
    }

    private AlertDialog openDialog(VideoAddMusicActivity screen, int menuItemId) {
        screen.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        idle(0);
        // The dialog the options item just opened is the latest one Robolectric recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void musicIsMixedInAtTheChosenVolume() {
        VideoInfo video = libraryVideo("clip.mp4", 3);
        // A 4 s audio file beside the clip, so the music outlasts the 3 s video.
        File music = TestMedia.audio(new File(video.fullPath).getParentFile(), "music.mp3", 4);
        VideoAddMusicActivity screen = openScreen(video);

        pickMusic(screen, Uri.fromFile(music));
        // Pulling the end thumb from 100% to 75% of the 4 s music leaves 0 to 3 s, the video's
        // length.
        AlertDialog interval = openDialog(screen, R.id.option_music_interval);
        // the first 3 s of the music
        drag(interval.findViewById(R.id.timeline_dlg_rangeseekar), 1f, 0.75f);
        interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog volumes = openDialog(screen, R.id.option_volumes);
        // the video's sound off, the music at 0.4
        ((SeekBar) volumes.findViewById(R.id.audio_mix_video_volume_seekBar)).setProgress(0);
        ((SeekBar) volumes.findViewById(R.id.audio_mix_music_volume_seekBar)).setProgress(2);
        volumes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_add_music));
        // runJob fails the test if no runner starts, the job outlasts 60 s or it fails.
        FfmpegAction mix = runJob(screen);

        File out = new File(mix.getDestinationPath());
        assertEquals(3000, TestMedia.durationMs(out), 150);
        // 0.4 is -8 dB; amix halves its two inputs (-6 dB) and the mono mix made stereo loses 3 dB
        double level = TestMedia.meanVolumeDb(out, 0, 2);
        // Both means cover 0 to 2 s, before the fade, so only the volume chain separates them.
        assertEquals(TestMedia.meanVolumeDb(music, 0, 2) - 17, level, 1);
        // the 3 s piece fades out over its last second
        assertTrue(TestMedia.meanVolumeDb(out, 2, 3) < level - 3);
    }

    @Test
    public void noMusicIsRefused() {
        VideoInfo video = libraryVideo("clip.mp4", 2);
        VideoAddMusicActivity screen = openScreen(video);

        // a uri the audio library cannot read gives no music
        pickMusic(screen, Uri.parse("content://nowhere/audio/1"));
        // The add-music item runs with no music set.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_add_music));
        // The handler is also called directly with null music; after both, the latest toast must
        // be the refusal and no activity may have started.
        new AudioMixHandler(screen).addMusic(video, null, true, 0, 1000);
        idle(0);

        assertEquals(screen.getString(R.string.NO_MUSIC_SELECTED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
