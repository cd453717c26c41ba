package com.alvovan.codec;

import android.os.Bundle;

import com.alvovan.action.ActionSequence;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inputs for the generator tests: what ffprobe reports for three seconds of ffmpeg's testsrc
 * (320x240, 25 fps) encoded as mpeg4 with a mono 44100 Hz aac track in an mp4 file.
 */
final class Testsrc {

    private Testsrc() {
    }

    static VideoInfo testsrc(String path) {
        AVInfo info = new AVInfo();
        info.m_FullPath = path;
        info.m_ContainerName = "mov,mp4,m4a,3gp,3g2,mj2";
        info.m_Duration = 3000;
        info.m_NumOfVideoStreams = 1;
        info.m_VideoCodecName = "mpeg4";
        info.m_Width = 320;
        info.m_Height = 240;
        info.m_FrameRate = 25;
        info.m_PixelFormat = "yuv420p";
        info.m_NumOfAudioStreams = 1;
        info.m_AudioCodecName = "aac";
        info.m_AudioSampleRate = 44100;
        info.m_AudioChannels = 1;
        info.m_AudioChannelLayout = "mono";

        VideoInfo video = new VideoInfo();
        video.fullPath = path;
        video.title = path.substring(path.lastIndexOf('/') + 1);
        video.setUseLocalAvInfo(true);
        video.setAvInfo(info);
        return video;
    }

    /** The same clip without its audio track. */
    static VideoInfo testsrcWithoutAudio(String path) {
        VideoInfo video = testsrc(path);
        video.getAvInfo().m_NumOfAudioStreams = 0;
        video.getAvInfo().m_AudioCodecName = null;
        video.getAvInfo().m_AudioSampleRate = 0;
        video.getAvInfo().m_AudioChannels = 0;
        video.getAvInfo().m_AudioChannelLayout = null;
        return video;
    }

    static String outputDir() {
        return AppDirectories.getInstance().getOutputDirectory();
    }

    static String tempDir() {
        return AppDirectories.getInstance().getTempDirectory();
    }

    static List<String> argv(String[] command) {
        return Arrays.asList(command);
    }

    /** The value that follows the first occurrence of option in the argv. */
    static String valueOf(String[] command, String option) {
        List<String> args = argv(command);
        int i = args.indexOf(option);
        return i < 0 || i + 1 >= args.size() ? null : args.get(i + 1);
    }

    /** The steps of a sequence, rebuilt from its saved state. */
    static List<FileProcessAction> steps(ActionSequence sequence) {
        Bundle state = new Bundle();
        sequence.saveState(state);
        List<FileProcessAction> steps = new ArrayList<>();
        for (Bundle step : state.<Bundle>getParcelableArrayList("ActionSequence.m_Actions")) {
            steps.add(FfmpegAction.createFromBundle(step));
        }
        return steps;
    }

    static String last(String[] command) {
        return command[command.length - 1];
    }
}
