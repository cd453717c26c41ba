/*
 * Checks the two join paths over two testsrc fixtures. MergeUtils.generateTranscodeAndJoinAction
 * scales every clip inside one filter_complex graph and re-encodes the result.
 * JoinCommandGenerator.generateJoinAction writes a list file for the concat demuxer and copies the
 * streams. Assertions read the argv by position and through valueOf, and they read the list file
 * from disk using the path the argv names. A clip without audio gets a silent lavfi input, which
 * shifts the input numbers of the clips after it.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.last;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.testsrc;
import static com.alvovan.codec.Testsrc.testsrcWithoutAudio;
import static com.alvovan.codec.Testsrc.valueOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvovan.action.FileProcessAction;
import com.alvovan.videokit.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Joining two testsrc clips: re-encoded through the concat filter, or stream-copied through the
 * concat demuxer.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMergeCommandTest {

    private static final String FIRST = "/storage/emulated/0/DCIM/first.mp4";
    private static final String SECOND = "/storage/emulated/0/DCIM/second.mp4";

    @Test
    public void transcodeJoinGivesTheClipWithoutAudioASilentTrack() {
        // The last three arguments are the target width and height and a value that comes back as
        // -q:v: 2 here, 24 in the next test.
        FileProcessAction join = MergeUtils.generateTranscodeAndJoinAction(
                Arrays.asList(testsrc(FIRST), testsrcWithoutAudio(SECOND)), 320, 240, 2);
        String[] command = join.getCommandArgv();

        // the silence is its own input, just before the clip it stands in for
        assertEquals(Arrays.asList("ffmpeg", "-i", FIRST, "-f", "lavfi", "-i", "aevalsrc=0|0|0|0|0|0:d=3.000",
                "-i", SECOND, "-filter_complex"), argv(command).subList(0, 10));
        // The graph is checked in pieces because the labels between the scale chains and the
        // concat filters are generated. Only the fixed text is matched.
        String graph = command[10];
        assertTrue(graph, graph.startsWith("[0:v]scale=320:240,setsar=sar=1/1 ["));
        // The inputs are numbered 0 = FIRST, 1 = the 3.000 s silence (the fixture's 3000 ms), 2 =
        // SECOND. So the second video is [2:v], and the audio concat pairs [0:a] with [1:a].
        assertTrue(graph, graph.contains(";[2:v]scale=320:240,setsar=sar=1/1 ["));
        // Audio and video are concatenated in separate chains, a=1 here and v=1 at the end, joined
        // by semicolons.
        assertTrue(graph, graph.contains(";[0:a][1:a] concat=n=2:v=0:a=1 [a] ;"));
        assertTrue(graph, graph.endsWith(" concat=n=2:v=1:a=0 [v] "));
        // Both maps end in "?", so ffmpeg skips a label the graph lacks. The output name is the
        // fixed AlvoVan_join.mp4, not one taken from an input.
        assertEquals(Arrays.asList("-map", "[a]?", "-map", "[v]?", "-vcodec", "mpeg4", "-r", "30", "-q:v", "2",
                "-acodec", "aac", "-ar", "44100", "-q:a", "255", "-y", outputDir() + "/AlvoVan_join.mp4"),
                argv(command).subList(11, command.length));
        // getOutputPath agrees with the last argv element.
        assertEquals(last(command), join.getOutputPath());
    }

    @Test
    public void transcodeJoinOfSilentClipsHasNoAudioChain() {
        // With both clips silent there is no lavfi input, so SECOND is input 1.
        String[] command = MergeUtils.generateTranscodeAndJoinAction(
                Arrays.asList(testsrcWithoutAudio(FIRST), testsrcWithoutAudio(SECOND)), 640, 480, 24).getCommandArgv();

        assertEquals(Arrays.asList("ffmpeg", "-i", FIRST, "-i", SECOND, "-filter_complex"), argv(command).subList(0, 6));
        // valueOf returns the first -map. It is [v]? because no [a] map precedes it.
        assertEquals("[v]?", valueOf(command, "-map"));
        assertEquals("24", valueOf(command, "-q:v"));
        // indexOf returning -1 shows that no audio encoding options are added at all.
        assertEquals(-1, argv(command).indexOf("-acodec"));
    }

    @Test
    public void copyJoinListsTheClipsForTheConcatDemuxer() throws Exception {
        FileProcessAction join = new JoinCommandGenerator().generateJoinAction(
                Arrays.asList(testsrc(FIRST), testsrc(SECOND)));
        String[] command = join.getCommandArgv();

        assertEquals(Arrays.asList("ffmpeg", "-f", "concat", "-safe", "0", "-i"), argv(command).subList(0, 6));
        // -t 6.000 is the sum of the two fixture lengths, 3000 + 3000 ms.
        assertEquals(Arrays.asList("-c", "copy", "-t", "6.000", "-y", outputDir() + "/AlvoVan_join.mp4"),
                argv(command).subList(7, command.length));
        String list = new String(Files.readAllBytes(Paths.get(command[6])), StandardCharsets.UTF_8);
        // Each clip is one newline-terminated "file" line, with the path in single quotes, in
        // input order.
        assertEquals("file '" + FIRST + "'\nfile '" + SECOND + "'\n", list);
    }

    @Test
    public void copyJoinKeepsACommonRotationAndMovesAmrTo3gp() {
        VideoInfo first = testsrc(FIRST);
        VideoInfo second = testsrc(SECOND);
        for (VideoInfo video : Arrays.asList(first, second)) {
            // Both clips get the same angle and amr audio. The loop edits the AvInfo objects the
            // generator reads.
            video.getAvInfo().m_RotationAngle = 90;
            video.getAvInfo().m_AudioCodecName = "amr_nb";
        }
        String[] command = new JoinCommandGenerator().generateJoinAction(Arrays.asList(first, second)).getCommandArgv();

        // The shared 90 degree angle is written as metadata on the first video stream.
        assertEquals("rotate=90", valueOf(command, "-metadata:s:v:0"));
        // amr audio moves the output from .mp4 to .3gp.
        assertEquals(outputDir() + "/AlvoVan_join.3gp", last(command));
    }
}
