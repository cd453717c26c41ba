/*
 * Checks that the app's static context and ffmpeg helper are in place once Robolectric has created
 * the application.
 */
package com.alvovan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlvovanApplicationTest {

    @Test
    public void appStarts() {
        // Robolectric runs AlvovanApplication.onCreate before the test; it must have finished.
        assertSame(RuntimeEnvironment.getApplication(), AlvovanApplication.getAppContext());
        assertNotNull(AlvovanApplication.getFfmpegHelper());
    }
}
