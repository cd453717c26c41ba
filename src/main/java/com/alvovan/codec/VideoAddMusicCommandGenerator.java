/*
 * Builds the action that adds a music file to a video: it picks an output container and audio
 * codec from the video's codec, then chooses mixing or overlay from the video's audio stream count
 * and volume. initializeCodecInformation fills the container and codec fields passed to
 * MergeUtils, and generateAddMusicAction runs it on every call, overwriting earlier values. The
 * video's AVInfo is read without a null check.
 */
package com.alvovan.codec;

import com.alvovan.action.FileProcessAction;
import com.alvovan.util.AppLog;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

/**
 * Calculates codec parameters and generates an action that adds
 * an audio file from storage to a video file.
 */
public class VideoAddMusicCommandGenerator {

    @SuppressWarnings("unused")
    private String outPath = null;

    private VideoContainer videoCodecInfo = null;
    private VideoCodec videoCodec = null;
    private AudioCodec audioCodec = null;

    private void initializeCodecInformation(AVInfo avInfo, MediaInfo audioInfo) {
        AppLog.debug("VideoAddMusicCommandGenerator.initializeCodecInformation");

        videoCodec = VideoCodecFactory.createByName(CodecNameMapper.fromFFmpegName(avInfo.m_VideoCodecName));

        // H263 input goes to 3GP; every other name, including the placeholder for unknown codecs,
        // goes to MP4.
        if (videoCodec.getName().equalsIgnoreCase("h263")) {
            videoCodecInfo = new Container3GP();
        } else {
            videoCodecInfo = new ContainerMP4();
        }

        // The channel count is fixed at 2 here, whatever the video or music actually contains.
        audioCodec = AudioCodecFactory.createByName(videoCodecInfo.selectAudioCodec(videoCodec, 2));
    }

    public FileProcessAction generateAddMusicAction(VideoInfo inVideoInfo,
            MediaInfo inMusicInfo, float videoVolumeScale,
            float musicVolumeScale, int startTime, int endTime) {
        AppLog.debug("VideoAddMusicCommandGenerator.generateAddMusicAction");
        initializeCodecInformation(inVideoInfo.getAvInfo(), inMusicInfo);

        FileProcessAction action = null;
        // Example: volume 0.0 with one audio stream mixes at 0.01; volume 0.0 with two streams
        // falls to the last branch and mixes at 0.0.
        if (videoVolumeScale < 0.01f && inVideoInfo.getAvInfo().m_NumOfAudioStreams == 1) {
            // video volume below the minimum: mix with the minimal video volume
            float nullSmallValue = 0.01f;
            action = MergeUtils.generateMusicMixingAction(inVideoInfo,
                    inMusicInfo, nullSmallValue, musicVolumeScale, startTime,
                    endTime, audioCodec, videoCodecInfo);
        } else if (inVideoInfo.getAvInfo().m_NumOfAudioStreams == 0) {
            // video has no audio stream
            action = MergeUtils.generateMusicOverlayAction(inVideoInfo,
                    inMusicInfo, musicVolumeScale, startTime, endTime, audioCodec,
                    videoCodecInfo);
        } else {
            action = MergeUtils.generateMusicMixingAction(inVideoInfo,
                    inMusicInfo, videoVolumeScale, musicVolumeScale, startTime,
                    endTime, audioCodec, videoCodecInfo);
        }
        return action;
    }
}
