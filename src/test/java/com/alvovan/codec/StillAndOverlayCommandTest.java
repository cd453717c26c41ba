/*
 * Checks the argvs for an image overlay, a two-step GIF sequence, a frame grab and a thumbnail of
 * the testsrc fixture. Each generator keeps the output path or paths of its last build, read after
 * the build call. The GIF sequence reports its path through getDestinationPath. Rotation cases set
 * m_RotationAngle on a fresh fixture and check which transpose or scale option results.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.last;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.steps;
import static com.alvovan.codec.Testsrc.tempDir;
import static com.alvovan.codec.Testsrc.testsrc;
import static com.alvovan.codec.Testsrc.testsrcWithoutAudio;
import static com.alvovan.codec.Testsrc.valueOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.FileProcessAction;
import com.alvovan.videokit.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Image overlay, GIF, frame grab and thumbnail argvs for the testsrc clip.
 */
@RunWith(RobolectricTestRunner.class)
public class StillAndOverlayCommandTest {

    private static final String INPUT = "/storage/emulated/0/DCIM/clip.mp4";
    private static final String IMAGE = "/storage/emulated/0/Pictures/logo.png";

    @Test
    public void overlayShowsTheImageInTheWindowAndCopiesAac() {
        OverlayCommandGenerator generator = new OverlayCommandGenerator();
        // The image shows from 1 s to 2 s, so the enable expression is between(t,1,2), placed at
        // x=20, y=30.
        String[] command = generator.generateOverlayCommand(1, 2, testsrc(INPUT), IMAGE, 20, 30);

        // Video is re-encoded at a fixed -r 30, not the source's 25. The aac track is copied, and
        // the output keeps the input's name in the output directory.
        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT,
                "-vf", "movie=" + IMAGE + " [watermark];  [in] [watermark] overlay=x=20:y=30:enable='between(t,1,2)'",
                "-map", "0:v", "-map", "0:a?",
                "-vcodec", "mpeg4", "-r", "30", "-q:v", "2", "-acodec", "copy",
                "-y", outputDir() + "/clip.mp4"), argv(command));
        assertEquals(outputDir() + "/clip.mp4", generator.getOutputPath());
    }

    @Test
    public void overlayWithoutAudioStreamMapsVideoOnly() {
        String[] command = new OverlayCommandGenerator()
                .generateOverlayCommand(0, 3, testsrcWithoutAudio(INPUT), IMAGE, 0, 0);

        // Without audio, the 0:a? map and every -acodec option are dropped. valueOf then finds the
        // only -map, 0:v.
        assertFalse(argv(command).contains("0:a?"));
        assertFalse(argv(command).contains("-acodec"));
        assertEquals("0:v", valueOf(command, "-map"));
    }

    @Test
    public void gifMakesAPaletteAndThenUsesIt() {
        // Range 500 to 2500 ms, with 120 as the bound on the scaled dimension.
        ActionSequence gif = new GifCommandGenerator().createGifAction(testsrc(INPUT), 500, 2500, 0, 120, 2);

        List<FileProcessAction> steps = steps(gif);
        assertEquals(2, steps.size());
        String[] palette = steps.get(0).getCommandArgv();
        String paletteFile = last(palette);
        // The palette is a png in the temp directory. Its name is generated, so only the prefix
        // and suffix are checked.
        assertTrue(paletteFile, paletteFile.startsWith(tempDir() + "/") && paletteFile.endsWith(".png"));
        // -ss 0.500 and -t 2.000 (2500 - 500) come before -i, so both steps decode the same
        // stretch of the clip.
        assertEquals(Arrays.asList("ffmpeg", "-y", "-ss", "0.500", "-t", "2.000", "-i", INPUT,
                "-vf", "fps=10,scale=-1:120:flags=lanczos,palettegen", "-y", paletteFile), argv(palette));
        // The palette is input 1, so paletteuse reads it as [1:v] next to the scaled stream [x].
        assertEquals(Arrays.asList("ffmpeg", "-y", "-ss", "0.500", "-t", "2.000", "-i", INPUT, "-i", paletteFile,
                "-filter_complex", "fps=10,scale=-1:120::flags=lanczos[x];[x][1:v]paletteuse",
                "-y", outputDir() + "/clip.gif"), argv(steps.get(1).getCommandArgv()));
        assertEquals(outputDir() + "/clip.gif", gif.getDestinationPath());

        // a video shown turned bounds the width instead
        VideoInfo rotated = testsrc(INPUT);
        rotated.getAvInfo().m_RotationAngle = 90;
        String[] rotatedPalette = steps(new GifCommandGenerator().createGifAction(rotated, 0, 1000, 0, 120, 12))
                .get(0).getCommandArgv();
        // For a turned video, 120 moves to the width side, scale=120:-1.
        assertEquals("fps=7,scale=120:-1:flags=lanczos,palettegen", valueOf(rotatedPalette, "-vf"));
    }

    @Test
    public void frameGrabTurnsRotatedVideoAndListsItsFrames() {
        VideoInfo video = testsrc(INPUT);
        video.getAvInfo().m_RotationAngle = 90;
        FrameGrabCommandGenerator generator = new FrameGrabCommandGenerator();
        // The grab starts at 1500 ms, written -ss 1.500.
        String[] command = generator.buildGrabCommand(1500, video);

        // At 90 degrees the grab adds transpose=1. fps=10 with -vframes 10 takes one second of
        // frames from 1.5 s on.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "1.500", "-i", INPUT, "-map", "0:v",
                "-vf", "transpose=1", "-vf", "fps=10", "-vframes", "10"), argv(command).subList(0, 13));
        String pattern = last(command);
        assertTrue(pattern, pattern.startsWith(tempDir() + "/") && pattern.endsWith("%2d.jpg"));
        List<String> frames = generator.getOutputPaths();
        // getOutputPaths lists one path per frame, replacing %2d with 01 through 10 in turn.
        assertEquals(10, frames.size());
        assertEquals(pattern.replace("%2d", "01"), frames.get(0));
        assertEquals(pattern.replace("%2d", "10"), frames.get(9));
    }

    @Test
    public void thumbnailIsOneScaledFrameFromTheMiddle() {
        ThumbnailCommandGenerator generator = new ThumbnailCommandGenerator();
        // The 2 is a divisor, giving scale=iw/2:ih/2. false leaves any rotation unapplied.
        String[] command = generator.buildThumbnailCommand(testsrc(INPUT), 2, false);

        // The name is the title without its extension, the input path's String.hashCode in hex,
        // and the divisor. The grab point 1.500 is half of the 3000 ms duration.
        String thumbnail = String.format("%s/clip_%x_2.jpg", tempDir(), INPUT.hashCode());
        assertEquals(Arrays.asList("ffmpeg", "-ss", "1.500", "-i", INPUT, "-map", "0:v",
                "-vf", "scale=iw/2:ih/2", "-vframes", "1", "-q:v", "2", "-y", thumbnail), argv(command));
        assertEquals(thumbnail, generator.getOutputPath());

        // full size keeps the frame unscaled; a rotation is applied only on request
        VideoInfo rotated = testsrc(INPUT);
        rotated.getAvInfo().m_RotationAngle = 270;
        // Divisor 1 with no rotation request adds no -vf at all, even at 270 degrees.
        assertFalse(argv(generator.buildThumbnailCommand(rotated, 1, false)).contains("-vf"));
        // With the request, 270 degrees maps to transpose=2, while 90 maps to transpose=1 in the
        // frame grab.
        assertEquals("transpose=2", valueOf(generator.buildThumbnailCommand(rotated, 1, true), "-vf"));
    }
}
