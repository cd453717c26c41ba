/*
 * Checks the files that the reverse screen's ffmpeg job writes by reading them back through
 * TestMedia, with Robolectric driving the screen. In each job test a library video is opened on
 * the reverse screen from a menu activity through ActivityUtils.startReverse, and the reverse
 * option is tapped. The action that runJob returns then gives the output path. The first test
 * shows that the output begins where the source ends by comparing grey frames. The second answers
 * the music picker with a faked activity result, and the third starts the screen with an intent
 * that carries no video.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoReverseActivityTest {

    @Test
    public void reversedVideoHasTheSourceLengthAndStartsWithItsLastFrame() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        Activity menu = menu();
        ActivityUtils.startReverse(menu, video);
        VideoReverseActivity screen = open(menu, VideoReverseActivity.class);

        // Tapping the option starts the job; runJob hands back the action, whose destination path
        // is the written file.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_reverse));
        File output = new File(runJob(screen).getDestinationPath());

        File source = new File(video.fullPath);
        // The reversed file must last as long as the source, give or take 100 ms.
        assertEquals(TestMedia.durationMs(source), TestMedia.durationMs(output), 100);
        // the frames carry no sound
        assertEquals(Arrays.asList("video"), TestMedia.streamTypes(output));
        // Both files are sampled with the same arguments, so each frame has the same byte length;
        // nearest depends on that, since it indexes every candidate up to the given frame's
        // length.
        byte[][] sourceFrames = TestMedia.grayFrames(source, 25, "320:240:0:0");
        // The output's first frame must be closest to the source's last one: if the source gives
        // 100 sampled frames, nearest must return 99.
        assertEquals(sourceFrames.length - 1, nearest(TestMedia.grayFrames(output, 25, "320:240:0:0")[0], sourceFrames));
    }

    @Test
    public void reverseWithMusicHasTheMusicsAudio() {
        VideoInfo video = libraryVideo("clip.mp4", 4);
        // The song is 6 s against a 4 s clip, so the length check below also shows that the music
        // does not stretch the output past the video.
        File music = TestMedia.audio(musicFolder(), "song.mp3", 6);
        Activity menu = menu();
        ActivityUtils.startReverse(menu, video);
        VideoReverseActivity screen = open(menu, VideoReverseActivity.class);

        // the music picker answers with the song's media store URI
        screen.findViewById(R.id.joiner_music_pick_button).performClick();
        // The picker intent is taken from the screen's started-for-result queue and answered with
        // the same intent, so the result matches the request the screen made.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaStoreUri(screen, music)));
        // Gives the screen time to handle the picked music before the job is started.
        idle(500);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_perform_reverse));
        File output = new File(runJob(screen).getDestinationPath());

        assertEquals(Arrays.asList("video", "audio"), TestMedia.streamTypes(output));
        assertEquals(TestMedia.durationMs(new File(video.fullPath)), TestMedia.durationMs(output), 150);
    }

    @Test
    public void noVideoClosesTheScreen() {
        // Only create() runs, with an intent that names no video, so the screen has to finish
        // itself and show its toast during onCreate.
        Activity screen = Robolectric.buildActivity(VideoReverseActivity.class, new Intent()).create().get();

        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.CANNOT_LOAD_VIDEO), ShadowToast.getTextOfLatestToast());
    }

    private static File musicFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // The folder may already exist from an earlier test, so the result of mkdirs is not
        // checked.
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds the content URI a music picker would return for the file, from the _ID of the audio
     * media store row whose DATA column is the file's absolute path.
     */
    private static Uri mediaStoreUri(Activity activity, File audio) {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[] {audio.getAbsolutePath()}, null);
        // Fails the test at once when the media store holds no row for the file, instead of
        // returning a URI that points at nothing.
        assertTrue(cursor.moveToFirst());
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        cursor.close();
        return uri;
    }

    /**
     * The index of the frame most like the given one.
     */
    private static int nearest(byte[] frame, byte[][] frames) {
        // Sums the absolute difference of every byte, read as 0 to 255 through & 0xff, so a byte
        // of -1 counts as 255. For example, a frame {10, 200} against {12, 190} scores 2 + 10 =
        // 12. The strict less-than keeps the earliest index on ties, and an empty frames array
        // gives -1.
        int best = -1;
        long bestDifference = Long.MAX_VALUE;
        for (int i = 0; i < frames.length; i++) {
            long difference = 0;
            for (int p = 0; p < frame.length; p++) {
                difference += Math.abs((frame[p] & 0xff) - (frames[i][p] & 0xff));
            }
            if (difference < bestDifference) {
                bestDifference = difference;
                best = i;
            }
        }
        return best;
    }
}
