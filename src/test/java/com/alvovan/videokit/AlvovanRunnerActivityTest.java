/*
 * Runs real ffmpeg actions end to end under Robolectric and checks what they leave behind. That
 * means the output file's size or length via TestMedia, the EVENT_FILE_PROCESSED counter in the
 * EventManager preferences, and the file's row in the media store. runThroughRunner starts the
 * action through ActivityUtils, builds the runner activity from the intent the host started, looks
 * the running action up in the ffmpeg helper by instance id, and pumps the main looper until it
 * ends. The failure test calls the helper directly with its own listener. The last test parcels a
 * sequence and checks which fields survive.
 */
package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.TestMedia;
import com.alvovan.action.ActionSequence;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.effects2.FrameExtractAction;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.util.ActivityUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Actions run the way every job runs them: ActivityUtils.runFFmpegActionWithInfos starts the
 * action and opens the runner screen, which hands the result to the completion handler.
 */
@RunWith(RobolectricTestRunner.class)
public class AlvovanRunnerActivityTest {

    /**
     * Each test gets a fresh folder for its inputs and outputs, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void actionMakesItsFileAndReachesTheCompletionHandler() {
        File input = TestMedia.video(folder.getRoot(), "in.mp4", 320, 240, 2, true);
        File output = new File(folder.getRoot(), "small.mp4");
        FfmpegAction action = new FfmpegAction();
        // Scaling to 160:120 lets the size check tell the output from the 320x240 input.
        action.setCommandArgv(new String[] {"ffmpeg", "-i", input.getPath(), "-vf", "scale=160:120",
                "-c:v", "mpeg4", "-c:a", "aac", "-y", output.getPath()});
        action.setSourcePath(input.getPath());
        action.setOutputPath(output.getPath());

        // The id is handed to ActivityUtils together with the action. This test expects the
        // effects of the completion handler.
        AlvovanRunnerActivity runner = runThroughRunner(action, 300);

        assertEquals("160x120", TestMedia.size(output));
        assertEquals(1, fileProcessedEvents());
        // The row exists because the handler asked for a scan. ShadowMediaScanner inserts it and
        // posts the callback to the main looper.
        assertTrue(indexed(output));
        assertEquals(View.VISIBLE, runner.findViewById(R.id.runner_result).getVisibility());
    }

    @Test
    public void sequenceRunsItsActionsInOrderAndReachesTheSplitHandler() {
        File input = TestMedia.video(folder.getRoot(), "in.mp4", 320, 240, 2, true);
        File first = new File(folder.getRoot(), "first.mp4");
        File second = new File(folder.getRoot(), "second.mp4");
        // the second action reads what the first wrote
        FfmpegAction cut = new FfmpegAction();
        cut.setCommandArgv(new String[] {"ffmpeg", "-i", input.getPath(), "-t", "1", "-c", "copy", "-y", first.getPath()});
        cut.setOutputPath(first.getPath());
        // Volume and pause duration split progress in half: the first step starts at 0, the second
        // at 50.
        cut.setVolume(0.5);
        cut.setPauseDuration(0);
        FfmpegAction scale = new FfmpegAction();
        scale.setCommandArgv(new String[] {"ffmpeg", "-i", first.getPath(), "-vf", "scale=160:120",
                "-c:v", "mpeg4", "-y", second.getPath()});
        scale.setOutputPath(second.getPath());
        scale.setVolume(0.5);
        scale.setPauseDuration(50);
        ActionSequence sequence = new ActionSequence();
        sequence.addAction(cut);
        sequence.addAction(scale);
        // The sequence's output path is the first file and its temp path the second.
        sequence.setOutputPath(first.getPath());
        sequence.setTempPath(second.getPath());

        runThroughRunner(sequence, 200);

        // The 100 ms tolerance lets a stream-copy cut at -t 1 land near 1000 ms rather than
        // exactly on it.
        assertEquals(1000, TestMedia.durationMs(first), 100);
        assertEquals("160x120", TestMedia.size(second));
        // The counter rises once for the whole sequence, not once per action.
        assertEquals(1, fileProcessedEvents());
        // the split handler scans the first file, then the second once the first is in
        assertTrue(indexed(first));
    }

    @Test
    public void argvThatFfmpegRefusesEndsInOnActionFailed() {
        File input = TestMedia.video(folder.getRoot(), "in.mp4", 320, 240, 1, false);
        File output = new File(folder.getRoot(), "out.mp4");
        FfmpegAction action = new FfmpegAction();
        // ffmpeg rejects the unknown option, so the action fails without writing output.
        action.setCommandArgv(new String[] {"ffmpeg", "-i", input.getPath(), "-no-such-option", "-y", output.getPath()});
        final ArrayList<String> outcomes = new ArrayList<>();
        // The listener sits on the shared helper and records one word per callback. The list shows
        // which outcomes fired and how often.
        AlvovanApplication.getFfmpegHelper().setListener(new FfmpegListener() {
            @Override
            public void onProgressUpdate(int percentComplete) {
            }

            @Override
            public void onActionCompleted(FileProcessAction action) {
                outcomes.add("completed");
            }

            @Override
            public void onActionFailed(FileProcessAction action) {
                outcomes.add("failed");
            }

            @Override
            public void onActionCancelled(FileProcessAction action) {
                outcomes.add("cancelled");
            }
        });

        // runAction is called directly, without the runner, so only this listener sees the
        // outcome.
        AlvovanApplication.getFfmpegHelper().runAction(RuntimeEnvironment.getApplication(), action);
        // Callbacks reach the listener only once the main looper is pumped.
        waitUntilFinished(action);

        // Exactly one callback fires, and it is the failure.
        assertEquals(Arrays.asList("failed"), outcomes);
        // The error message carries ffmpeg's complaint, which names the option. It is also the
        // assertion's message.
        assertTrue(action.getErrorMessage(), action.getErrorMessage().contains("no-such-option"));
        // Nothing is written, not even an empty output file.
        assertFalse(output.exists());
    }

    @Test
    public void bundleRoundTripKeepsArgvAndPaths() {
        FrameExtractAction extract = new FrameExtractAction("abcd", "efgh");
        extract.setCommandArgv(new String[] {"ffmpeg", "-i", "in.mp4", "-vf", "fps=25", "-y", "media/abcd%04d.jpg"});
        extract.setSourcePath("in.mp4");
        extract.setVolume(0.45);
        FfmpegAction music = new FfmpegAction();
        music.setName("FFMPEGAddMusicCommandGenerator");
        Bundle generatorData = new Bundle();
        generatorData.putFloat("fAudioVolumeLevel", 0.8f);
        music.setExtras(generatorData);
        music.setInputFiles(Arrays.asList("a.jpg", "b.jpg"));
        music.setPauseDuration(95);
        ActionSequence sequence = new ActionSequence();
        sequence.addAction(extract);
        sequence.addAction(music);
        // Progress, the three paths and the message are set so each can be compared on the copy.
        sequence.setProgress(280);
        sequence.setSourcePath("in.mp4");
        sequence.setDestinationPath("out.mp4");
        sequence.setTempPath("second.mp4");
        sequence.setProgressMessage("Preparing");

        // createFromBundle picks the subclass from the saved state, which the instanceof check
        // confirms.
        FfmpegAction copy = FfmpegAction.createFromBundle(throughParcel(sequence));

        assertTrue(copy instanceof ActionSequence);
        assertEquals(sequence.getInstanceId(), copy.getInstanceId());
        assertEquals(280, copy.getProgress());
        assertEquals("in.mp4", copy.getSourcePath());
        assertEquals("out.mp4", copy.getDestinationPath());
        assertEquals("second.mp4", copy.getTempPath());
        assertEquals("Preparing", copy.getProgressMessage());
        // A sequence has no argv of its own. Its steps carry theirs.
        assertNull(copy.getCommandArgv());
        // the actions inside, saved again from the copy
        Bundle copyState = new Bundle();
        copy.saveState(copyState);
        // This is the same key Testsrc.steps reads to unpack a sequence.
        ArrayList<Bundle> actions = copyState.getParcelableArrayList("ActionSequence.m_Actions");
        assertEquals(2, actions.size());
        FfmpegAction extractCopy = FfmpegAction.createFromBundle(actions.get(0));
        assertTrue(extractCopy instanceof FrameExtractAction);
        assertEquals(Arrays.asList(extract.getCommandArgv()), Arrays.asList(extractCopy.getCommandArgv()));
        assertEquals("in.mp4", extractCopy.getSourcePath());
        // The delta is 0 because the value must come back exactly.
        assertEquals(0.45, extractCopy.getVolume(), 0);
        FfmpegAction musicCopy = FfmpegAction.createFromBundle(actions.get(1));
        assertEquals("FFMPEGAddMusicCommandGenerator", musicCopy.getName());
        assertEquals(0.8f, musicCopy.getExtras().getFloat("fAudioVolumeLevel"), 0);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), musicCopy.getInputFiles());
        assertEquals(95, musicCopy.getPauseDuration());
        // Nested actions keep their instance id too. The helper lookup by id depends on that.
        assertEquals(music.getInstanceId(), musicCopy.getInstanceId());
    }

    /**
     * Starts the action as a job does and opens the runner screen from the intent it was given.
     */
    private AlvovanRunnerActivity runThroughRunner(FfmpegAction action, int handlerId) {
        // setup() takes the host through create, start and resume so it can start another
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.runFFmpegActionWithInfos(host, action, handlerId);
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity returns it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AlvovanRunnerActivity.class.getName(), intent.getComponent().getClassName());
        // The runner is built from that same intent, so it sees the extras ActivityUtils put
        // there.
        AlvovanRunnerActivity runner = Robolectric.buildActivity(AlvovanRunnerActivity.class, intent).setup().get();
        // The helper keeps the action under its instance id. For a sequence this is the sequence's
        // id.
        FfmpegAction running = AlvovanApplication.getFfmpegHelper().getAction(action.getInstanceId());
        assertNotNull(running);
        waitUntilFinished(running);
        // isFailed must be false. The error message serves as the assertion text.
        assertFalse(running.getErrorMessage(), running.isFailed());
        return runner;
    }

    /**
     * The worker reports to the main looper, which Robolectric runs only when asked.
     */
    private static void waitUntilFinished(FfmpegAction action) {
        // The wait gives up after 60 s rather than looping forever on an action that never ends.
        long end = System.currentTimeMillis() + 60000;
        while (!action.isFinished()) {
            assertTrue("the action did not end in time", System.currentTimeMillis() < end);
            // The sleep lets the worker thread make progress between pumps of the looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final pump runs callbacks posted as the action ended, such as scans and handlers,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle throughParcel(FileProcessAction action) {
        Bundle bundle = new Bundle();
        action.saveState(bundle);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The read position is rewound to 0 so readBundle starts at the written data, not at its
        // end.
        parcel.setDataPosition(0);
        // The test's class loader lets readBundle resolve the classes inside the Bundle.
        Bundle received = parcel.readBundle(AlvovanRunnerActivityTest.class.getClassLoader());
        parcel.recycle();
        return received;
    }

    /**
     * The file is in the media store: the completion handler had it scanned.
     */
    private static boolean indexed(File file) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[] {file.getPath()}, null);
        // Exactly one row may hold the path. A missing cursor counts as not found.
        boolean found = cursor != null && cursor.getCount() == 1;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    private static int fileProcessedEvents() {
        // The counter reads 0 when the event was never recorded.
        return RuntimeEnvironment.getApplication().getSharedPreferences("EventManager", Context.MODE_PRIVATE)
                .getInt("EVENT_FILE_PROCESSED", 0);
    }
}
