package com.alvovan.codec;

import com.alvovan.exp.FFMPEGFailException;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AVInfo;

import java.util.Map;

/**
 * Factory Class for kit container files.
 */
public class ContainerFactory {
    private static Map<String, VideoContainer> containersByName = null;

    /**
     * Create a new VideoContainer for a given file extension.
     * A container knows some internals of a specific container file format like 3GP.
     *
     * @param fileExtension file extension for what we are trying to create a VideoContainer
     * @param avInfo        optional AVInfo instance for cases, when the format is not known by extension
     * @return new VideoContainer instance
     */
    public static VideoContainer create(String fileExtension, AVInfo avInfo) {
        VideoContainer container;

        // Without AVInfo the extension alone decides, and a null or unknown extension yields null
        // rather than the default container.
        if (avInfo == null) {
            // create based on file extension only
            container = createByExtension(fileExtension);
        } else {
            // try to create based on file extension and avInfo
            VideoContainer byExtension = createByExtension(fileExtension);
            VideoContainer byAVInfo = createByAVInfo(avInfo);

            // When only one detection succeeds, it is used without checking codecs. When both
            // succeed and agree by extension, the extension's container is kept.
            if (byExtension == null && byAVInfo != null) {
                container = byAVInfo;
            } else if (byExtension != null && byAVInfo == null) {
                container = byExtension;
            } else {
                // the easy case, the container from extension matches
                // the format
                if (byExtension != null && byExtension.isSameContainer(byAVInfo)) {
                    container = byExtension;
                } else {
                    // no container was found at all, or the extension does not agree with
                    // retrieved information from FFmpeg,
                    // i.e. file extension might say .mp4, but it really is a webm file

                    // so, try to get the FFmpeg info for the video and audio codecs
                    AudioCodec avinfoAudio = AudioCodecFactory.createByName(
                            CodecNameMapper.fromFFmpegName(avInfo.m_AudioCodecName));
                    VideoCodec avinfoVideo = VideoCodecFactory.createByName(
                            CodecNameMapper.fromFFmpegName(avInfo.m_VideoCodecName));

                    // The AVInfo container is tried before the extension container, and each must
                    // accept both the stream's audio and its video codec. Both detections being
                    // null also ends up here, and that always falls to the default.
                    if (byAVInfo != null && byAVInfo.supportsAudioCodec(avinfoAudio) && byAVInfo.supportsVideoCodec(avinfoVideo)) {
                        // use the AVInfo information, properly reports the format name
                        container = byAVInfo;
                    } else if (byExtension != null && byExtension.supportsAudioCodec(avinfoAudio) && byExtension.supportsVideoCodec(avinfoVideo)) {
                        container = byExtension;
                    } else {
                        // fall back to the default container and report the error
                        container = new ContainerDefault();
                        AppLog.error("ContainerFactory.createContainer failed!");
                        // The default is returned and the failure is only reported, so callers
                        // never get null from this branch.
                        CrashlyticsWrapper.logException(new FFMPEGFailException());
                    }
                }
            }
        }

        return container;
    }

    /**
     * Create a VideoContainer by extension.
     *
     * @param ext the container file extension
     * @return VideoContainer instance
     */
    private static VideoContainer createByExtension(String ext) {
        // Matching is case-insensitive, and null or unrecognised extensions give null. Aliases
        // share a class: 3gp/3gpp, mp4/m4v and ogg/ogv.
        VideoContainer container = null;

        if (ext != null) {
            if (ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("3gpp")) {
                container = new Container3GP();
            } else if (ext.equalsIgnoreCase("3g2")) {
                container = new Container3G2();
            } else if (ext.equalsIgnoreCase("vob")) {
                container = new Mpeg2VobFormat();
            } else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v")) {
                container = new ContainerMP4();
            } else if (ext.equalsIgnoreCase("mpg")) {
                container = new ContainerMPG();
            } else if (ext.equalsIgnoreCase("mov")) {
                container = new ContainerMOV();
            } else if (ext.equalsIgnoreCase("flv")) {
                container = new ContainerFLV();
            } else if (ext.equalsIgnoreCase("avi")) {
                container = new ContainerAVI();
            } else if (ext.equalsIgnoreCase("mkv")) {
                container = new ContainerMKV();
            } else if (ext.equalsIgnoreCase("wmv")) {
                container = new WmvFormat();
            } else if (ext.equalsIgnoreCase("mp3")) {
                container = new ContainerMP3();
            } else if (ext.equalsIgnoreCase("ogg") || ext.equalsIgnoreCase("ogv")) {
                container = new ContainerOGG();
            } else if (ext.equalsIgnoreCase("webm")) {
                container = new WebmFormat();
            }
        }

        return container;
    }

    /**
     * Create a VideoContainer by extracted AVInf information.
     *
     * @param avInfo the container information extracted by ffmpeg libs
     * @return VideoContainer instance
     */
    private static VideoContainer createByAVInfo(AVInfo avInfo) {
        // Matches by prefix of ffmpeg's container name, and any other name yields null. ffmpeg's
        // mov demuxer uses one name for mp4, mov and 3gp files, so all of them become ContainerMP4
        // here. create() then weighs this against the extension.
        VideoContainer container = null;
        AppLog.info("ContainerFactory.createByAVInfo");
        if (avInfo == null) {
            AppLog.error("ContainerFactory.createByAVInfo, AVInfo is null!");
        } else if (avInfo.m_ContainerName == null) {
            AppLog.error("ContainerFactory.createByAVInfo, AVInfo.m_ContainerName is null!");
        } else if (avInfo.m_ContainerName.startsWith("mov")) {
            // mp4
            container = new ContainerMP4();
        } else if (avInfo.m_ContainerName.startsWith("matroska,webm")) {
            // mkv or webm, check the codecs now
            AudioCodec avinfoAudio = AudioCodecFactory.createByName(
                    CodecNameMapper.fromFFmpegName(avInfo.m_AudioCodecName));
            VideoCodec avinfoVideo = VideoCodecFactory.createByName(
                    CodecNameMapper.fromFFmpegName(avInfo.m_VideoCodecName));
            // Matroska and WebM share one demuxer name, so the codecs decide. vp8 or vp9 video, or
            // vorbis audio, means WebmFormat, and anything else is treated as MKV.
            if (avinfoVideo.getName().equals("vp8") ||
                    avinfoVideo.getName().equals("vp9") ||
                    avinfoAudio.getName().equals("vorbis")) {
                // webm
                container = new WebmFormat();
            } else {
                // mkv
                container = new ContainerMKV();
            }
        } else if (avInfo.m_ContainerName.startsWith("flv")) {
            // flv
            container = new ContainerFLV();
        } else if (avInfo.m_ContainerName.startsWith("asf")) {
            // wmv or asf
            container = new WmvFormat();
        } else if (avInfo.m_ContainerName.startsWith("mpeg")) {
            // mpg
            container = new ContainerMPG();
        }
        return container;
    }
}
