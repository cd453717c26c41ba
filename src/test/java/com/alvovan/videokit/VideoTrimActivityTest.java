/*
 * Trims a 6 s library video by dragging both thumbs of the range seek bar and checks that the file
 * the trim job writes lasts 3 s, within 150 ms.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.drag;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {

    @Test
    public void trimFromTwoToFiveSecondsGivesThreeSeconds() {
        VideoInfo video = libraryVideo("clip.mp4", 6);
        // The faked player reports the 6000 ms the clip lasts, so fractions of the bar map onto
        // seconds of the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity menu = menu();
        ActivityUtils.startTrim(menu, video);
        VideoTrimActivity screen = open(menu, VideoTrimActivity.class);

        RangeSeekBar bar = screen.findViewById(R.id.rsb_range_seek_bar);
        // The start thumb moves from 0 to 2/6 of the bar (2 s) and the end thumb from 1 to 5/6 (5
        // s), so 5 − 2 = 3 s remain.
        drag(bar, 0f, 2 / 6f);
        drag(bar, 1f, 5 / 6f);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_trim_video));
        FfmpegAction trim = runJob(screen);

        assertEquals(3000, TestMedia.durationMs(new File(trim.getDestinationPath())), 150);
    }
}
