/*
 * Builds WarmEffect's preview command for Testsrc's clip descriptions and compares the argv. With
 * audio and true, it cuts three seconds and encodes mpeg4 with aac; without audio, it encodes
 * video only. With sFeatureDisabled set, the Warm curves are combined with a watermark overlay
 * unless the effect is disabled.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.testsrc;
import static com.alvovan.codec.Testsrc.testsrcWithoutAudio;
import static com.alvovan.codec.Testsrc.valueOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvovan.effects.WarmEffect;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.AppDirectories;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * A video effect (Warm) on the testsrc clip, and the watermark EffectUtils adds to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectCommandTest {

    private static final String INPUT = "/storage/emulated/0/DCIM/clip.mp4";
    /**
     * WarmEffect's filter, exactly as the command must carry it.
     */
    private static final String WARM = "curves=r='0/0 .34/.81 1/1':g='0/0 .55/.73 1/1':b='0/0 .60/.56 1/1'";

    @After
    public void restoreFeatureFlag() {
        // The flag is static, so it is reset after each test to keep other tests from seeing it
        // set.
        AppConfig.sFeatureDisabled = false;
    }

    @Test
    public void previewFiltersThreeSecondsAndEncodesMpeg4WithAac() {
        WarmEffect effect = new WarmEffect();
        // Here true comes with -t 3 in the expected argv; the output keeps the input's file name
        // in the output folder, and the description is that path.
        String[] command = effect.buildPreviewCommand(testsrc(INPUT), true);

        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-vf", WARM, "-t", "3",
                "-vcodec", "mpeg4", "-q:v", "2", "-r", "30",
                "-acodec", "aac", "-q:a", "255", "-ar", "44100",
                "-y", outputDir() + "/clip.mp4"), argv(command));
        assertEquals(outputDir() + "/clip.mp4", effect.getDescription());
    }

    @Test
    public void withoutAudioStreamOnlyVideoIsEncoded() {
        String[] command = new WarmEffect().buildPreviewCommand(testsrcWithoutAudio(INPUT), false);

        // With false and a clip without audio, neither the three-second cut nor an audio codec
        // appears.
        assertFalse(argv(command).contains("-t"));
        assertFalse(argv(command).contains("-acodec"));
    }

    @Test
    public void freeVersionOverlaysTheWatermark() throws Exception {
        AppConfig.sFeatureDisabled = true;
        // WatermarkUtil's image for a 240 pixel side (text size 15), made beforehand
        File watermark = new File(AppDirectories.getInstance().getCustomDirectory(), "watermark 15.png");
        watermark.createNewFile();

        WarmEffect effect = new WarmEffect();
        effect.setEnabled(true);
        // The movie source loads the watermark, and overlay puts it 10 pixels in from the right
        // and bottom edges.
        String[] command = effect.buildPreviewCommand(testsrc(INPUT), false);

        assertEquals("movie=" + watermark.getPath() + " [watermark]; [in] " + WARM
                        + "[filteredImg], [filteredImg][watermark] overlay=main_w-overlay_w-10:main_h-overlay_h-10 [out]",
                valueOf(command, "-vf"));

        // the screen turns the watermark off for its still-image previews
        effect.setEnabled(false);
        assertEquals(WARM, valueOf(effect.buildPreviewCommand(testsrc(INPUT), false), "-vf"));
    }
}
