/*
 * Drives the app's menu screens and the end of a job under Robolectric. The settings and help
 * tests start the video list, choose an options item, then build whichever screen the list started
 * from its recorded intent and check what it shows. The save test runs a real rotate job through
 * ActivityUtils, builds the runner screen from the started intent, polls the helper's action until
 * it has finished, then answers the runner's two dialogs in turn. The main looper only runs queued
 * work when idled, so each step that posts work is followed by idle().
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;
import com.alvovan.util.ActivityUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAfterJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsListItsPreferencesAndATapOnPrivacyPolicyOpensIt() {
        // openList returns the list activity, whose next started intent is the settings screen;
        // setup() runs create, start and resume, and idle() then lets posted fragment work finish.
        AppPreferencesActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class,
                shadowOf(openList(R.id.option_settings)).getNextStartedActivity()).setup().get();
        idle();
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // The key order is checked exactly, and a key's index in it is then used as the row to
        // click in the preference list view.
        assertEquals(Arrays.asList("pref.analytics", "pref.crash_reporting", "pref.feedback", "pref.localization",
                "pref.privacy_policy", "pref.facebook", "pref.twitter"), keys);

        ListView list = settings.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(keys.indexOf("pref.privacy_policy"));

        // The policy page is built from the intent the settings screen recorded after the click.
        assertText(R.string.screen_privacy_policy_text, Robolectric.buildActivity(AlvovanPrivacyPolicyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get());
    }

    @Test
    public void helpMenuOpensTheManual() {
        assertText(R.string.screen_manual_text, Robolectric.buildActivity(AlvovanManualActivity.class,
                shadowOf(openList(R.id.option_help)).getNextStartedActivity()).setup().get());
    }

    /**
     * A job that may overwrite its source offers the saving options; "save as new" with a new
     * name keeps the source and moves the result to that name.
     */
    @Test
    public void saveAsNewKeepsTheSourceAndTheResult() {
        // A 2 s 320x240 clip; transpose=1 turns the picture a quarter turn, so the result is
        // 240x320, which tells the two files apart at the end.
        File source = TestMedia.video(folder.getRoot(), "source.mp4", 320, 240, 2, true);
        File output = new File(folder.getRoot(), "source_rotated.mp4");
        FfmpegAction action = new FfmpegAction(150);
        action.setCommandArgv(new String[] {"ffmpeg", "-i", source.getPath(), "-vf", "transpose=1",
                "-c:v", "mpeg4", "-c:a", "aac", "-y", output.getPath()});
        action.setSourcePath(source.getPath());
        action.setOutputPath(output.getPath());
        action.setOverwriteSource(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.runFFmpegActionWithInfos(host, action, 160);
        AlvovanRunnerActivity runner = Robolectric.buildActivity(AlvovanRunnerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The runner's dialogs are looked for only after the helper's own action for this instance
        // id has finished.
        waitUntilFinished(AlvovanApplication.getFfmpegHelper().getAction(action.getInstanceId()));

        AlertDialog options = dialog(runner, "MaterialIconContextMenu");
        // item 2, save as new
        shadowOf(options.getListView()).performItemClick(1);
        idle();
        AlertDialog saveAs = dialog(runner, "SaveAsDialogFragment");
        ((EditText) saveAs.findViewById(R.id.video_rename_edit)).setText("holiday");
        saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The typed name gets the .mp4 extension in the source's folder; the source keeps its size
        // and the job's output file no longer exists, so the result was moved, not copied.
        File saved = new File(folder.getRoot(), "holiday.mp4");
        assertEquals("320x240", TestMedia.size(source));
        assertEquals("240x320", TestMedia.size(saved));
        assertFalse(output.exists());
    }

    private Activity openList(int optionId) {
        // Any data source gets a 2000 ms duration and zero preparation delay from the shadow
        // player, as no real player runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        idle();
        list.onOptionsItemSelected(new RoboMenuItem(optionId));
        return list;
    }

    private static void assertText(int textId, Activity page) {
        assertEquals(page.getString(textId), ((TextView) page.findViewById(R.id.text_page_text)).getText().toString());
    }

    /**
     * The && keeps a missing fragment from reaching getDialog(), so that case fails as an
     * assertion naming the tag.
     */
    private static AlertDialog dialog(AlvovanRunnerActivity runner, String tag) {
        DialogFragment fragment = (DialogFragment) runner.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " is not shown", fragment != null && fragment.getDialog().isShowing());
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Polls for up to 60 s: each round runs queued main-looper work and sleeps 50 ms so the job's
     * thread can advance; the last idle runs what the action posted on finishing.
     */
    private static void waitUntilFinished(FfmpegAction action) {
        long end = System.currentTimeMillis() + 60000;
        while (!action.isFinished()) {
            assertTrue("the action did not end in time", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /**
     * Runs only work already queued on the main looper, without sleeping.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
