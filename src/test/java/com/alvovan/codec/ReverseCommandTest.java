/*
 * Checks the ActionSequence from ReverseVideoCommandGenerator.createReverseAction, unpacked with
 * Testsrc.steps, which rebuilds the steps from saved Bundle state. Each segment contributes a
 * frame-extract step that writes numbered JPEGs to the temp directory, then a step that encodes a
 * JPEG pattern into a silent mpeg4 segment. A final stream-copy step joins the segments through a
 * list file. The segment path is taken from the merge step and looked for in that list, which ties
 * the steps together.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.last;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.steps;
import static com.alvovan.codec.Testsrc.tempDir;
import static com.alvovan.codec.Testsrc.testsrc;
import static com.alvovan.codec.Testsrc.valueOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.FileProcessAction;
import com.alvovan.effects2.FrameExtractAction;
import com.alvovan.effects2.ReverseVideoCommandGenerator;
import com.alvovan.videokit.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reversing the testsrc clip: frames out, frames back into a segment, segments joined.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseCommandTest {

    private static final String INPUT = "/storage/emulated/0/DCIM/clip.mp4";

    @Test
    public void shortClipIsOneSegmentThenJoined() throws Exception {
        // Arguments: range 0 to 3000 ms, -1 (no scale filter, unlike the 240 in the next test), 2
        // for -q:v, and 25 for fps. The trailing null and zeros are not examined.
        ActionSequence reverse = new ReverseVideoCommandGenerator()
                .createReverseAction(testsrc(INPUT), 0, 3000, -1, 2, 25, null, 0, 0);

        List<FileProcessAction> steps = steps(reverse);
        // One extract, one merge, one join.
        assertEquals(3, steps.size());

        assertTrue(steps.get(0) instanceof FrameExtractAction);
        String[] extract = steps.get(0).getCommandArgv();
        // The range is written as hh:mm:ss.mmm here, not as bare seconds as in the other
        // generators.
        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-ss", "00:00:00.000", "-to", "00:00:03.000",
                "-vf", "fps=25", "-q:v", "2", "-y"), argv(extract).subList(0, 12));
        // Only the pattern's shape is checked: the temp directory, four word characters, and a
        // four-digit frame counter.
        assertTrue(last(extract), last(extract).matches(Pattern.quote(tempDir() + "/") + "\\w{4}%04d\\.jpg"));

        String[] merge = steps.get(1).getCommandArgv();
        // -framerate 25 comes before -i, so the image sequence is read at the rate the frames were
        // extracted.
        assertEquals(Arrays.asList("ffmpeg", "-framerate", "25", "-i"), argv(merge).subList(0, 4));
        assertTrue(merge[4], merge[4].matches(Pattern.quote(tempDir() + "/") + "\\w{4}%04d\\.jpg"));
        // -an leaves the segment without audio.
        assertEquals(Arrays.asList("-vcodec", "mpeg4", "-q:v", "2", "-an", "-y"), argv(merge).subList(5, 11));
        String segment = last(merge);

        String[] join = steps.get(2).getCommandArgv();
        assertEquals(Arrays.asList("-c", "copy", "-y", outputDir() + "/clip-Reversed.mp4"),
                argv(join).subList(join.length - 4, join.length));
        // The list file is whatever path follows -i in the join step.
        String list = new String(Files.readAllBytes(Paths.get(valueOf(join, "-i"))), StandardCharsets.UTF_8);
        assertEquals("file '" + segment + "'\n", list);
        assertEquals(outputDir() + "/clip-Reversed.mp4", reverse.getDestinationPath());

        // progress shares: 45 % per step of the segment, the join from 90 % on
        assertEquals(0.45, steps.get(1).getVolume(), 1e-9);
        // Pause duration acts as the step's starting percent and volume as its share: the extract
        // starts at 0 and takes 45, so the merge starts at 45, and 45 + 45 = 90 for the join.
        assertEquals(45, steps.get(1).getPauseDuration());
        assertEquals(90, steps.get(2).getPauseDuration());
    }

    @Test
    public void rotatedFramesAreScaledByWidthAndLongClipsSplit() {
        VideoInfo video = testsrc(INPUT);
        // At 90 degrees the frame is shown turned, so the scale bounds the width: 240:-1 rather
        // than -1:240.
        video.getAvInfo().m_RotationAngle = 90;
        // The duration is raised to 45000 ms so the 0 to 45000 range needs more than one segment.
        video.getAvInfo().m_Duration = 45000;

        List<FileProcessAction> steps = steps(new ReverseVideoCommandGenerator()
                .createReverseAction(video, 0, 45000, 240, 12, 25, null, 0, 0));

        // 20 s per segment at this size: three segments of two steps, then the join
        assertEquals(7, steps.size());
        // The scale rides in the same -vf as fps, after it. -1 keeps the aspect ratio.
        assertEquals("fps=25,scale=240:-1", valueOf(steps.get(0).getCommandArgv(), "-vf"));
        assertEquals("12", valueOf(steps.get(0).getCommandArgv(), "-q:v"));
        // Steps alternate extract and merge per segment (0/1, 2/3, 4/5, then the join at 6). Step
        // 4 is the third extract, which runs from 30 s to the clip's 45 s end.
        assertEquals("00:00:30.000", valueOf(steps.get(4).getCommandArgv(), "-ss"));
        assertEquals("00:00:45.000", valueOf(steps.get(4).getCommandArgv(), "-to"));
    }
}
