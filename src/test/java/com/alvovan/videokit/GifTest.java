/*
 * Makes a GIF from a 2 s library clip through the video menu. The test accepts the default
 * resolution in the dialog, then runs the job and checks that the job is an ActionSequence, the
 * output is a .gif and its length matches the clip. The player stub reports 2000 ms, the clip's
 * length.
 */
package com.alvovan.videokit;

import static com.alvovan.videokit.ScreenUse.idle;
import static com.alvovan.videokit.ScreenUse.libraryVideo;
import static com.alvovan.videokit.ScreenUse.menu;
import static com.alvovan.videokit.ScreenUse.open;
import static com.alvovan.videokit.ScreenUse.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.ActionSequence;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.MediaAccessData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * "Make a GIF" of the per-video menu: a palette pass, then the GIF pass that uses the palette.
 */
@RunWith(RobolectricTestRunner.class)
public class GifTest {

    @Test
    public void gifOfATwoSecondClipLastsTwoSeconds() {
        VideoInfo video = libraryVideo("clip.mp4", 2);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity list = menu();
        ActivityUtils.startVideoPlayerMenu(list, MediaAccessData.fromQuery(video), null);
        VideoPlayerMenuActivity menu = open(list, VideoPlayerMenuActivity.class);

        // The resolution dialog is a fragment shown after posted work, so the looper is idled
        // before it is looked up by its tag.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.option_gif));
        idle(0);
        DialogFragment resolution = (DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("VideoResolutionSelectionDialog");
        ((AlertDialog) resolution.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runJob gives back the action the menu started, so its type and destination path can be
        // checked.
        FfmpegAction job = runJob(menu);

        // An ActionSequence is how the two passes, palette then GIF, show up as one job.
        assertTrue(job instanceof ActionSequence);
        File gif = new File(job.getDestinationPath());
        assertTrue(gif.getName().endsWith(".gif"));
        // The GIF may differ from the clip's 2000 ms by up to 150 ms.
        assertEquals(2000, TestMedia.durationMs(gif), 150);
    }
}
