package com.alvovan.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.AlvovanApplication;
import com.alvovan.TestMedia;
import com.alvovan.action.FfmpegAction;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * What a user does on the job screens: picks a video of the library, opens the screen a starter
 * started, drags the range bar's thumbs, and waits on the runner screen for the job's end.
 */
final class ScreenUse {

    private ScreenUse() {
    }

    /**
     * A testsrc clip with a sine track in Movies/ on external storage, as the media store lists it.
     */
    static VideoInfo libraryVideo(String name, int seconds) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        File clip = TestMedia.video(dir, name, 320, 240, seconds, true);
        // the library is read again, as after a scan
        MediaScannerHelper.getInstance(null).refresh();
        return MediaScannerHelper.getInstance(null).findByPath(clip.getAbsolutePath());
    }

    /**
     * An activity to start screens from.
     */
    static Activity menu() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the screen that the activity started.
     */
    static <T extends Activity> T open(Activity starter, Class<T> screenClass) {
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idle(500);
        return screen;
    }

    /**
     * Drags a thumb of a range bar (gui's or player's, both inset 16 dp) from one position (0-1)
     * to another.
     */
    static void drag(View bar, float from, float to) {
        float padding = 16 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * padding;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, padding + from * width, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, padding + to * width, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, padding + to * width, y, 0));
        idle(0);
    }

    /**
     * Opens the runner screen the job started, waits until its action has ended and returns the
     * runner's action.
     */
    static FfmpegAction runJob(Activity screen) {
        Intent intent = null;
        long end = System.currentTimeMillis() + 60000;
        while (intent == null) {
            assertTrue("the job did not start", System.currentTimeMillis() < end);
            idle(50);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(AlvovanRunnerActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(AlvovanRunnerActivity.class, intent).setup();
        FfmpegAction running = AlvovanApplication.getFfmpegHelper()
                .getAction(FfmpegAction.createFromBundle(intent.getExtras()).getInstanceId());
        while (!running.isFinished()) {
            assertTrue("the job did not end", System.currentTimeMillis() < end);
            idle(50);
        }
        idle(200);
        assertFalse(running.getErrorMessage(), running.isFailed());
        return running;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
