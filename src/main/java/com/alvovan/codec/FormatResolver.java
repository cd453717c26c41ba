package com.alvovan.codec;

import com.alvovan.videokit.VideoInfo;

import java.util.List;

/**
 * Answers which output container can hold a pair of codecs, and which audio sample rate suits a
 * list of clips.
 */
public class FormatResolver {

    /**
     * File extensions of the video containers tried, in this order, when the output has to move
     * to another container. MKV takes every codec, so it is the last resort.
     */
    private static final String[] VIDEO_CONTAINER_EXTENSIONS = {
            "mp4", "3gp", "mov", "avi", "flv", "mpg", "webm", "wmv", "ogg", "mkv"
    };

    /**
     * True when the container takes both codecs. An unknown (null) codec or container is taken as
     * supported, so the output is left as it is.
     */
    public static boolean isSupportedCombination(VideoCodec videoCodec, AudioCodec audioCodec,
                                                 VideoContainer container) {
        if (videoCodec == null || audioCodec == null || container == null) {
            return true;
        }
        return container.supportsVideoCodec(videoCodec) && container.supportsAudioCodec(audioCodec);
    }

    /**
     * Returns the file extension (without the dot) of the first container that takes both codecs,
     * e.g. "3gp" for mpeg4 with amr, or null when none does.
     */
    public static String resolveContainerFormat(VideoCodec videoCodec, AudioCodec audioCodec) {
        for (String extension : VIDEO_CONTAINER_EXTENSIONS) {
            VideoContainer container = ContainerFactory.create(extension, null);
            if (container.supportsVideoCodec(videoCodec) && container.supportsAudioCodec(audioCodec)) {
                return extension;
            }
        }
        return null;
    }

    /**
     * The highest audio sample rate among the clips, in Hz; clips without audio report 0.
     */
    public static int maxAudioSampleRate(List<VideoInfo> videos) {
        int maxSampleRate = 0;
        for (VideoInfo video : videos) {
            maxSampleRate = Math.max(maxSampleRate, video.getAvInfo().m_AudioSampleRate);
        }
        return maxSampleRate;
    }
}
