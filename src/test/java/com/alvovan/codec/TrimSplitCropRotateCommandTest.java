/*
 * Checks trim, split, crop and rotate argvs for the testsrc fixture. The tests vary codec, sample
 * rate, stream count or rotation to steer each generator's choice between copy and re-encode and
 * its choice of output container. Times given in ms come out as seconds with three decimals: -ss
 * is the start and -t the length. Most tests compare the whole argv, so any option that is added,
 * dropped or reordered fails them.
 */
package com.alvovan.codec;

import static com.alvovan.codec.Testsrc.argv;
import static com.alvovan.codec.Testsrc.last;
import static com.alvovan.codec.Testsrc.outputDir;
import static com.alvovan.codec.Testsrc.steps;
import static com.alvovan.codec.Testsrc.testsrc;
import static com.alvovan.codec.Testsrc.testsrcWithoutAudio;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.FileProcessAction;
import com.alvovan.videokit.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Trim, split, crop and rotate argvs for the testsrc clip.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimSplitCropRotateCommandTest {

    private static final String INPUT = "/storage/emulated/0/DCIM/clip.mp4";

    @Test
    public void trimCopiesBothStreamsTheContainerTakes() {
        TrimOutCommandGenerator generator = new TrimOutCommandGenerator();
        // Range 500 to 2500 ms gives -ss 0.500 and -t 2.000. The last argument is null.
        String[] command = generator.generateTrimOutCommand(500, 2500, testsrc(INPUT), null);

        // mpeg4 and aac both fit mp4, so one -c copy covers both mapped streams.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.500", "-i", INPUT,
                "-map", "0:v", "-map", "0:a?", "-c", "copy",
                "-t", "2.000", "-y", outputDir() + "/clip.mp4"), argv(command));
        assertEquals(outputDir() + "/clip.mp4", generator.getOutputPath());
    }

    @Test
    public void trimReencodesAudioThatCannotBeCopied() {
        // mpeg4 with amr is never copied: the 3gp container's aac replaces amr, at the nearest
        // rate aac takes in 3gp for mono 8000 Hz
        VideoInfo video = testsrc("/storage/emulated/0/DCIM/clip.3gp");
        // The .3gp path and amr_nb at 8000 Hz take the branch that copies the video and re-encodes
        // the audio.
        video.getAvInfo().m_AudioCodecName = "amr_nb";
        video.getAvInfo().m_AudioSampleRate = 8000;

        String[] command = new TrimOutCommandGenerator().generateTrimOutCommand(0, 3000, video, null);

        // -ss 0.000 is written even for a zero start, and the full 3000 ms range gives -t 3.000.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.000", "-i", video.fullPath,
                "-map", "0:v", "-vcodec", "copy",
                "-map", "0:a?", "-acodec", "aac", "-q:a", "255", "-ar", "11025",
                "-t", "3.000", "-y", outputDir() + "/clip.3gp"), argv(command));
    }

    @Test
    public void audioOnlyTrimReencodesAudioTheContainerRefusesToItsAudioCodec() {
        VideoInfo audio = testsrc("/storage/emulated/0/Music/tone.mp4");
        // With no video stream the generator takes the audio-only path, marked by -vn -dn.
        audio.getAvInfo().m_NumOfVideoStreams = 0;
        audio.getAvInfo().m_AudioCodecName = "ac3";

        // The 1000 ms end gives -t 1.000. On this path an aac_adtstoasc bitstream filter and
        // artist metadata follow -t.
        String[] command = new TrimOutCommandGenerator().generateTrimOutCommand(0, 1000, audio, null);

        // mp4 takes aac or mp3 only: ac3 becomes the container's aac
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.000", "-i", audio.fullPath, "-vn", "-dn",
                "-map", "0:a?", "-acodec", "aac", "-q:a", "255", "-t", "1.000",
                "-bsf:a", "aac_adtstoasc", "-metadata", "artist=AlvoVan", "-y", outputDir() + "/tone.mp4"),
                argv(command));
    }

    @Test
    public void trimWithoutAudioStreamCopiesTheVideoOnly() {
        String[] command = new TrimOutCommandGenerator()
                .generateTrimOutCommand(1000, 2000, testsrcWithoutAudio(INPUT), null);

        // With no audio stream there is no 0:a? map, and the video is copied with -vcodec copy
        // instead of -c copy. The length is 2000 - 1000 ms, written 1.000.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "1.000", "-i", INPUT,
                "-map", "0:v", "-vcodec", "copy",
                "-t", "1.000", "-y", outputDir() + "/clip.mp4"), argv(command));
    }

    @Test
    public void trimMovesCodecsTheContainerRefusesToMkv() {
        VideoInfo video = testsrc(INPUT);
        // hevc is enough to move the output from .mp4 to .mkv.
        video.getAvInfo().m_VideoCodecName = "hevc";

        TrimOutCommandGenerator generator = new TrimOutCommandGenerator();
        String[] command = generator.generateTrimOutCommand(0, 1000, video, null);

        assertEquals(outputDir() + "/clip.mkv", generator.getOutputPath());
        // The argv ends with the same path getOutputPath reports.
        assertEquals(generator.getOutputPath(), last(command));
    }

    @Test
    public void splitTrimsBothSidesOfThePointIntoNumberedFiles() {
        // The split point is 1200 ms. The cast is needed to reach the sequence's steps and output
        // path.
        ActionSequence split = (ActionSequence) SplitCommandGenerator.generateSplitAction(1200, testsrc(INPUT), "Splitting");

        List<FileProcessAction> steps = steps(split);
        assertEquals(2, steps.size());
        String[] before = steps.get(0).getCommandArgv();
        String[] after = steps.get(1).getCommandArgv();
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.000", "-i", INPUT), argv(before).subList(0, 5));
        // Indices 11 to 14 hold -t and the output because the same six map and copy entries as the
        // trim come before them. The first part runs 0 to 1.2 s and is written as clip_1.
        assertEquals(Arrays.asList("-t", "1.200", "-y", outputDir() + "/clip_1.mp4"), argv(before).subList(11, 15));
        assertEquals(Arrays.asList("ffmpeg", "-ss", "1.200", "-i", INPUT), argv(after).subList(0, 5));
        // The second part starts at 1.200 and runs 3000 - 1200 = 1800 ms, written 1.800, into
        // clip_2.
        assertEquals(Arrays.asList("-t", "1.800", "-y", outputDir() + "/clip_2.mp4"), argv(after).subList(11, 15));
        // The sequence reports the first part's path as its output.
        assertEquals(outputDir() + "/clip_1.mp4", split.getOutputPath());
    }

    @Test
    public void cropReencodesTheRectangleAtTheSourceFrameRate() {
        // generateCropAction takes an Activity, which Robolectric builds and creates here.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Rect(40, 30, 280, 210) gives width 280 - 40 = 240 and height 210 - 30 = 180 at offset
        // 40:30, hence crop=240:180:40:30.
        FileProcessAction crop = CropCommandGenerator.generateCropAction(activity, testsrc(INPUT),
                new Rect(40, 30, 280, 210), 500, 2500);

        // The crop keeps the source's 25 fps with -r 25, unlike the overlay's fixed 30, and copies
        // the aac track.
        assertEquals(Arrays.asList("ffmpeg", "-ss", "0.500", "-i", INPUT, "-vf", "crop=240:180:40:30",
                "-vcodec", "mpeg4", "-q:v", "2", "-r", "25", "-acodec", "copy", "-vsync", "2",
                "-t", "2.000", "-y", outputDir() + "/clip.mp4"), argv(crop.getCommandArgv()));
        assertEquals(last(crop.getCommandArgv()), crop.getOutputPath());
    }

    @Test
    public void rotateReencodesAtTheSourceFrameRateAndCopiesAac() {
        RotateCommandGenerator2 generator = new RotateCommandGenerator2();
        // ROTATE_90CW becomes transpose=1. Video is re-encoded at the source's 25 fps and the aac
        // track is copied.
        String[] command = generator.generateTranscodeCommand(testsrc(INPUT), VideoRotation.ROTATE_90CW, false);

        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-vf", "transpose=1",
                "-vcodec", "mpeg4", "-q:v", "2", "-r", "25", "-acodec", "copy",
                "-vsync", "2", "-y", outputDir() + "/clip.mp4"), argv(command));
        assertEquals(outputDir() + "/clip.mp4", generator.getOutputPath());
    }

    @Test
    public void rotateReencodesAudioOnlyWhenItIsNotAac() {
        VideoInfo video = testsrc(INPUT);
        video.getAvInfo().m_AudioCodecName = "mp3";

        // FLIP_VERTICAL becomes vflip, at indices 3 and 4.
        String[] command = new RotateCommandGenerator2().generateTranscodeCommand(video, VideoRotation.FLIP_VERTICAL, false);

        assertEquals(Arrays.asList("-vf", "vflip"), argv(command).subList(3, 5));
        // mp3 audio is re-encoded to aac at the source's 44100 Hz with -async 1, just after the
        // eight video entries.
        assertEquals(Arrays.asList("-acodec", "aac", "-ar", "44100", "-q:a", "255", "-async", "1"),
                argv(command).subList(11, 19));
    }

    @Test
    public void quickRotateWritesTheNewAngleAndCopiesStreams() {
        String[] fromUpright = new RotateCommandGenerator2()
                .generateQuickRotateCommand(testsrc(INPUT), VideoRotation.ROTATE_90CCW, false);
        // A quick rotate writes only a new angle: from 0, turning 90 degrees counter-clockwise
        // gives 270.
        assertEquals(Arrays.asList("ffmpeg", "-i", INPUT, "-metadata:s:v:0", "rotate=270",
                "-vcodec", "copy", "-acodec", "copy", outputDir() + "/clip.mp4"), argv(fromUpright));

        VideoInfo rotated = testsrc(INPUT);
        rotated.getAvInfo().m_RotationAngle = 90;
        String[] fromRotated = new RotateCommandGenerator2()
                .generateQuickRotateCommand(rotated, VideoRotation.ROTATE_180, false);
        // From 90, turning 180 gives 270. Index 4 holds the metadata value.
        assertEquals("rotate=270", fromRotated[4]);
    }
}
