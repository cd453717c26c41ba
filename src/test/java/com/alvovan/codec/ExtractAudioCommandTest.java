/*
 * Checks the argv that ExtractAudioCommandGenerator builds to pull audio out of the testsrc
 * fixture, an aac, mono, 44100 Hz track of 3000 ms. Each test compares either the whole argv or a
 * fixed slice of it by position. With -1, -1 as the last two arguments, the argv carries no -ss or
 * -t. The output path is read from the generator after generateExtractAudioArgs, so that call has
 * to come first.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.testsrc;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Audio extraction from the testsrc clip: stream copy when the asked codec is the source's,
 * re-encoding otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioCommandTest {

    private static final String INPUT = "/storage/emulated/0/DCIM/clip.mp4";

    @Test
    public void sameCodecIsCopiedIntoItsOwnExtension() {
        ExtractAudioCommandGenerator generator = new ExtractAudioCommandGenerator();
        // Asking for aac on an aac source takes the copy branch, and the extension becomes .m4a
        // even though the input is named .mp4.
        String[] command = generator.generateExtractAudioArgs(testsrc(INPUT), "aac", -1, -1);

        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-vn", "-dn", "-acodec", "copy",
                "-y", outputDir() + "/clip.m4a"), argv(command));
        assertEquals(outputDir() + "/clip.m4a", generator.getOutputPath());
    }

    @Test
    public void rangeIsCutWithStartAndLength() {
        String[] command = new ExtractAudioCommandGenerator()
                .generateExtractAudioArgs(testsrc(INPUT), "aac", 500, 2500);

        // The 500 ms start is written as seconds with three decimals, 0.500, and sits before -i.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.500", "-i", INPUT), argv(command).subList(0, 5));
        // -t is the length, 2500 - 500 = 2000 ms, written 2.000. The two -ss entries push it to
        // index 9.
        assertEquals(Arrays.asList("-t", "2.000"), argv(command).subList(9, 11));
    }

    @Test
    public void otherCodecIsReencoded() {
        String[] mp3 = new ExtractAudioCommandGenerator()
                .generateExtractAudioArgs(testsrc(INPUT), "mp3", -1, -1);
        // The mp3 re-encode uses libmp3lame at 48000 Hz, 128k and two channels, even though the
        // source is mono at 44100 Hz.
        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-vn", "-dn",
                "-acodec", "libmp3lame", "-ar", "48000", "-ab", "128k", "-ac", "2",
                "-y", outputDir() + "/clip.mp3"), argv(mp3));

        // the source rate is kept when the codec takes it
        String[] mp2 = new ExtractAudioCommandGenerator()
                .generateExtractAudioArgs(testsrc(INPUT), "mp2", -1, -1);
        // Indices 5 to 8 hold these options because no range options come before them. mp2 keeps
        // the source's 44100 Hz rate.
        assertEquals(Arrays.asList("-acodec", "mp2", "-ar", "44100"), argv(mp2).subList(5, 9));
    }
}
