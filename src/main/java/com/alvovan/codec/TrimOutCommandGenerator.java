package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Builds ffmpeg argument arrays that cut the span from trimBegin to trimEnd out of a media file.
 * Streams are copied where the codecs allow and re-encoded otherwise. One instance keeps a single
 * argument list that each call clears, so it must not build two commands at the same time.
 */
public class TrimOutCommandGenerator {
    private List<String> commandArgs = null;
    /**
     * Path of the most recently generated output. Each generate call sets it, and it is null
     * before the first call.
     */
    private String outputPath = null;

    public TrimOutCommandGenerator() {
        commandArgs = new LinkedList<String>();
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Rule: mpeg4 video paired with amr audio is never treated as copyable. Every other pair
     * passes this check.
     */
    private boolean isCopyCompatible(VideoCodec videoCodec, AudioCodec audioCodec) {
        // mpeg4 video together with amr audio is never taken as is
        if (videoCodec.getName().equals("mpeg4") && audioCodec.getName().equals("amr")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the full argument array, starting with "ffmpeg". Inputs whose info reports zero
     * video streams take the audio-only path. A null outputPath means the name is derived from the
     * input path. Example: trimBegin 5000 and trimEnd 12000 give "-ss" of 5000 and "-t" of 7000,
     * both passed through UiUtils.formatSeconds.
     */
    public String [] generateTrimOutCommand(int trimBegin, int trimEnd, VideoInfo inputVideo, String outputPath) {
        if( (inputVideo.getAvInfo() != null) && (inputVideo.getAvInfo().m_NumOfVideoStreams == 0) ) {
            // we are handling an Audio file, AAC or MP3, for example
            return generateAudioOnlyTrimOutCommand(trimBegin, trimEnd, inputVideo, outputPath);
        } else {
            // we are handling an Audio - Video file, MP4, MPG, 3GP, for example
            commandArgs.clear(); // reuse command args
            commandArgs.add("ffmpeg");

            // Placing "-ss" before "-i" makes ffmpeg seek in the input, so the "-t" duration
            // counts from the trim start.
            commandArgs.add("-ss");
            commandArgs.add(UiUtils.formatSeconds(trimBegin));

            commandArgs.add("-i");
            commandArgs.add(inputVideo.fullPath);

            // Both codecs stay null when the input has no info, which sends the command down the
            // plain stream-copy branch below.
            VideoCodec videoCodec = null;
            AudioCodec audioCodec = null;
            if (inputVideo.getAvInfo() != null) {
                videoCodec = VideoCodecFactory.createByName(
                        CodecNameMapper.fromFFmpegName(inputVideo.getAvInfo().m_VideoCodecName));

                audioCodec = AudioCodecFactory.createByName(
                        CodecNameMapper.fromFFmpegName(inputVideo.getAvInfo().m_AudioCodecName));
            } else {
                AppLog.error("TrimOutCommandGenerator.generateTrimOutCommand, " +
                        "inputVideo.getAVInfo() is NULL!");
            }

            // The output container is taken from the extension of the input path,
            // not from the AVInfo class.
            String inputPathExtension = FileUtils.getExtension(inputVideo.fullPath);
            // A null container also sends the command down the plain stream-copy branch.
            VideoContainer videoContainer = ContainerFactory.create(inputPathExtension,
                                                                    inputVideo.getAvInfo());

            // We try to use codecs as similar to the input codecs, as possible.
            // If there is not a similar codec that can be copied, we select some
            // alternate codecs, that will be used as video, audio encoder.
            AudioCodec outAudioCodec;
            VideoCodec outVideoCodec;

            // if the input video and audio codec are known
            // and we have a Video container
            if (videoCodec != null
                    && audioCodec != null
                    && videoContainer != null) {
                // Here we try to use the same audio encoder as in the input
                // video, to copy (bitstream) it directly instead of re-encoding it.
                // We copy the audio codec only if it is supported by the target
                // muxer.
                if (isCopyCompatible(videoCodec, audioCodec)
                        && videoContainer.supportsAudioCodec(audioCodec)) {
                    // The audio codec is kept for now. Whether the track is really copied is
                    // decided later by comparing it with the input codec.
                    outAudioCodec = audioCodec;
                } else { // we need to re-encode the audio track
                    // select an audio codec supported by the target muxer
                    outAudioCodec = AudioCodecFactory.createByName(
                            videoContainer.selectAudioCodec(videoCodec,
                                                            inputVideo.getAvInfo().getAudioChannelCount()));
                }

                // if the pair still cannot be taken as is,
                // use the container's default video codec and a matching audio codec
                if (!isCopyCompatible(videoCodec, outAudioCodec)) {
                    // Reached only when mpeg4 video meets amr output audio. The video is then
                    // re-encoded with the container's default codec, and the audio codec is chosen
                    // again to suit that video codec.
                    outVideoCodec = VideoCodecFactory.createByName(videoContainer.getVideoCodecName());
                    outAudioCodec = AudioCodecFactory.createByName(videoContainer.selectAudioCodec(outVideoCodec,
                                                                    inputVideo.getAvInfo().getAudioChannelCount()));
                } else {
                    // output video codec same as input one, to allow copy
                    outVideoCodec = videoCodec;
                }

                // a track whose output codec matches the input one
                // is copied directly to output, with no re-encoding
                boolean videoCopyable = videoCodec.isCompatibleWith(outVideoCodec);
                // An uncompressed output audio codec is never counted as copyable.
                boolean audioCopyable = !outAudioCodec.isUncompressed() && audioCodec.isCompatibleWith(outAudioCodec);

                if ((videoCopyable) && (audioCopyable)) {
                    // "0:a?" maps audio only if the input has any, so inputs without audio do not
                    // fail. "0:v" has no "?" and requires a video stream.
                    commandArgs.add("-map");
                    commandArgs.add("0:v");
                    commandArgs.add("-map");
                    commandArgs.add("0:a?");
                    commandArgs.add("-c");
                    commandArgs.add("copy");
                } else if ((videoCopyable) && (!audioCopyable)) {
                    commandArgs.add("-map");
                    commandArgs.add("0:v");
                    commandArgs.add("-vcodec");
                    commandArgs.add("copy");
                    addAudioCodecArgs(videoContainer, inputVideo.getAvInfo(), outAudioCodec);
                } else if (audioCopyable && !videoCopyable) {
                    // Only audio is mapped here. addVideoCodecArgs adds the video map, and adds
                    // nothing for a lossless codec such as NullVideoCodec.
                    commandArgs.add("-map");
                    commandArgs.add("0:a?");
                    commandArgs.add("-acodec");
                    commandArgs.add("copy");
                    addVideoCodecArgs(outVideoCodec);
                } else {
                    addAudioCodecArgs(videoContainer, inputVideo.getAvInfo(), outAudioCodec);
                    addVideoCodecArgs(outVideoCodec);
                }
            } else {
                // Fallback when a codec or the container is unknown. Everything is stream-copied,
                // and the input codecs, possibly null, go on to the format check below.
                AppLog.error("TrimOutCommandGenerator.generateTrimCommand - Format not supported error!");
                commandArgs.add("-c");
                commandArgs.add("copy");
                outVideoCodec = videoCodec;
                outAudioCodec = audioCodec;
            }

            // "-t" takes a length, not an end time. A trimEnd before trimBegin gives a negative
            // length.
            int trimLength = trimEnd - trimBegin;
            commandArgs.add("-t");
            commandArgs.add(UiUtils.formatSeconds(trimLength));

            if (outputPath == null) {
                // build output file path from input path
                this.outputPath = FileNames.buildOutputPath(inputVideo.fullPath,
                        null, videoContainer != null ? videoContainer.getFileExtension() : inputPathExtension);
                try {
                    // check that output directory exists, and is writeable
                    String outDir = FileUtils.getParentPath(this.outputPath);
                    if (!FileUtils.isWritableDir(outDir)) {
                        AppLog.error("TrimOutCommandGenerator.generateTrimOutCommand, Cannot write to dir: " + outDir);

                        // The fallback name goes in the app output directory with a random number
                        // from 0 to 9999. It keeps the input file's extension rather than the
                        // container's.
                        this.outputPath = AppDirectories.getInstance().getOutputDirectory();
                        // build output video path
                        this.outputPath += String.format(Locale.US,
                                "/AlvoVan_trim_%d.", (int)(Math.random()*10000));
                        this.outputPath += FileUtils.getExtension(inputVideo.fullPath);
                    }
                } catch (Throwable e) {
                    // Any failure while checking the directory is logged, and the path from
                    // buildOutputPath is kept.
                    AppLog.error("TrimOutCommandGenerator.generateTrimOutCommand: " + e.toString());
                    CrashlyticsWrapper.logException(e);
                }
            } else {
                this.outputPath = outputPath;
            }

            // if the container cannot hold the chosen codecs, switch the output format
            if (!FormatResolver.isSupportedCombination(outVideoCodec, outAudioCodec, videoContainer)) {
                // try to give it another suffix
                String newSuffix = FormatResolver.resolveContainerFormat(outVideoCodec, outAudioCodec);
                // A null suffix means no other format was found, and the output path stays as it
                // is.
                if (newSuffix != null) {
                    // rename output file, switch output format (extension)
                    this.outputPath = UiUtils.replaceExtension(this.outputPath, newSuffix);
                    this.outputPath = FileNames.buildOutputPath(this.outputPath, null, null);
                }
            }
            // "-y" lets ffmpeg overwrite an existing file without prompting. The output path must
            // remain the last argument.
            commandArgs.add("-y");
            commandArgs.add(this.outputPath);

            String[] commandArr = new String[commandArgs.size()];
            commandArgs.toArray(commandArr);
            return commandArr;
        }
    }

    /**
     * Adds the video map, the encoder, the quality and a fixed 30 fps rate. A null or lossless
     * codec adds nothing.
     */
    private void addVideoCodecArgs(VideoCodec videoCodec) {
        if ((videoCodec != null) && !videoCodec.isLossless()) {
            commandArgs.add("-map");
            commandArgs.add("0:v?");

            commandArgs.add("-vcodec"); // set the video codec

            commandArgs.add(CodecNameMapper.toEncoderName(videoCodec.getName()));
            commandArgs.add("-q:v"); // quality
            // getDefaultQuality, which is 2 for every compressed codec here, becomes the "-q:v"
            // value.
            commandArgs.add(String.format(Locale.US, "%d", videoCodec.getDefaultQuality()));

            commandArgs.add("-r"); // set video frame rate
            commandArgs.add("30");
        }
    }

    /**
     * Adds the audio map, the encoder, the quality and, when needed, a sample rate. A null or
     * uncompressed codec adds nothing. A null avInfo skips the sample-rate check.
     */
    private void addAudioCodecArgs(VideoContainer videoContainer, AVInfo avInfo, AudioCodec audioCodec) {
        if (audioCodec != null && !audioCodec.isUncompressed()) {
            commandArgs.add("-map");
            commandArgs.add("0:a?");

            commandArgs.add("-acodec");
            commandArgs.add(CodecNameMapper.toEncoderName(audioCodec.getName()));
            commandArgs.add("-q:a"); // quality
            // getMaxQuality becomes the "-q:a" value, for example 255 for Ac3Codec.
            commandArgs.add(String.format(Locale.US, "%d", audioCodec.getMaxQuality()));

            if (avInfo != null) {
                int sampleRate = avInfo.m_AudioSampleRate;
                // "-ar" is added only when the codec rejects the input rate for this container and
                // channel count. The value is the codec's nearest supported rate.
                if (!audioCodec.supportsSampleRate(sampleRate,
                                                    videoContainer, avInfo.getAudioChannelCount())) {
                    commandArgs.add("-ar");
                    commandArgs.add(String.valueOf(audioCodec.nearestSampleRate(sampleRate, videoContainer)));
                }
            }
        }
    }

    /**
     * Audio-only variant. It drops video and data streams, adds an artist metadata tag, and adds a
     * bitstream filter for aac in 3gp or mp4.
     */
    private String [] generateAudioOnlyTrimOutCommand(int trimBegin, int trimEnd, VideoInfo inputVideo, String outputPath) {
        commandArgs.clear();

        commandArgs.add("ffmpeg");

        commandArgs.add("-ss");
        commandArgs.add(UiUtils.formatSeconds(trimBegin));

        commandArgs.add("-i");
        commandArgs.add(inputVideo.fullPath);

        commandArgs.add("-vn"); // no video
        commandArgs.add("-dn"); // no data

        AudioCodec inputAudioCodec = null;
        if (inputVideo.getAvInfo() != null) {
            inputAudioCodec = AudioCodecFactory.createByName(
                    CodecNameMapper.fromFFmpegName(inputVideo.getAvInfo().m_AudioCodecName));
        } else {
            AppLog.error("TrimOutCommandGenerator.generateAudioOnlyTrimOutCommand, " +
                    "inputVideo.getAVInfo() is NULL!");
        }

        // The output container is taken from the extension of the input path,
        // not from the AVInfo class.
        String inputPathExtension = FileUtils.getExtension(inputVideo.fullPath);
        VideoContainer videoContainer = ContainerFactory.create(inputPathExtension, inputVideo.getAvInfo());

        AudioCodec outAudioCodec;
        // if input audio codec is known
        // and we have a Video container
        if (inputAudioCodec != null
                && videoContainer != null) {
            if (!videoContainer.supportsAudioCodec(inputAudioCodec)) {
                // video container does not support the input audio codec
                // select another, default audio codec for the Video container
                outAudioCodec = AudioCodecFactory.createByName(videoContainer.selectAudioCodec(
                        VideoCodecFactory.createByName(videoContainer.getVideoCodecName()),
                        inputVideo.getAvInfo().getAudioChannelCount()));
            } else {
                // the video container supports the input audio codec, we can copy it directly
                outAudioCodec = inputAudioCodec;
            }
            // unless the output codec matches the input one, the audio track is re-encoded
            if (outAudioCodec.getName().equals("AudioCodecNull")
                    || (!inputAudioCodec.isCompatibleWith(outAudioCodec))) {
                // if we re-encode the audio track, set the target audio encoder
                if (!outAudioCodec.getName().equals("AudioCodecNull")) {
                    // When the output codec is the null codec, no map or encoder is added here.
                    commandArgs.add("-map");
                    commandArgs.add("0:a?");

                    commandArgs.add("-acodec");
                    commandArgs.add(CodecNameMapper.toEncoderName(outAudioCodec.getName()));
                }

                // Quality and sample rate are set only when the codecs really differ.
                if (!inputAudioCodec.isCompatibleWith(outAudioCodec)) {
                    // audio codecs not compatible, we must re-encode the audio track
                    commandArgs.add("-q:a"); // quality
                    commandArgs.add(String.format(Locale.US, "%d", outAudioCodec.getMaxQuality()));
                    // getInfo() is non-null here, because inputAudioCodec is set only when info
                    // exists.
                    int sampleRate = inputVideo.getAvInfo().m_AudioSampleRate;
                    if (!outAudioCodec.supportsSampleRate(sampleRate, videoContainer,
                                                    inputVideo.getAvInfo().getAudioChannelCount())) {
                        // if the audio codec does not support the
                        // current audio sample rate, reset to the closest supported value
                        commandArgs.add("-ar");
                        int ar = outAudioCodec.nearestSampleRate(sampleRate,
                                                                        videoContainer);
                        commandArgs.add(String.valueOf(ar));
                    }
                }
            } else {
                // audio codecs are compatible, the audio track can be copied directly
                commandArgs.add("-map");
                commandArgs.add("0:a?");

                commandArgs.add("-acodec");
                commandArgs.add("copy");
            }
        } else {
            AppLog.error("TrimOutCommandGenerator.generateTrimCommand - Format not supported error!");
            // Fallback for an unknown codec or container: all streams are stream-copied.
            commandArgs.add("-c");
            commandArgs.add("copy");
            outAudioCodec = inputAudioCodec;
        }

        commandArgs.add("-t");
        // Duration, not end time, as "-t" expects. For example 12000 minus 5000 gives 7000.
        int trimLength = trimEnd - trimBegin;
        commandArgs.add(UiUtils.formatSeconds(trimLength));

        // build output file path
        if (outputPath == null) {
            this.outputPath = FileNames.buildOutputPath(inputVideo.fullPath,
                    null, videoContainer != null ? videoContainer.getFileExtension() : inputPathExtension);
            try {
                // check that output directory exists, and is writeable
                String outDir = FileUtils.getParentPath(this.outputPath);
                if (!FileUtils.isWritableDir(outDir)) {
                    AppLog.error("TrimOutCommandGenerator.generateTrimOutCommand, Cannot write to dir: " + outDir);

                    this.outputPath = AppDirectories.getInstance().getOutputDirectory();
                    // build output video path
                    this.outputPath += String.format(Locale.US,
                            "/AlvoVan_trim_%d.", (int)(Math.random()*10000));
                    this.outputPath += FileUtils.getExtension(inputVideo.fullPath);
                }
            } catch (Throwable e) {
                AppLog.error("TrimOutCommandGenerator.generateTrimOutCommand: " + e.toString());
                CrashlyticsWrapper.logException(e);
            }
        } else {
            this.outputPath = outputPath;
        }

        // AAC in 3GP / MP4 containers gets the aac_adtstoasc bitstream filter
        if (outAudioCodec != null && videoContainer != null
                && outAudioCodec.getName().equals("aac") && (videoContainer.getFormatName().equals("3gp")
                                                || videoContainer.getFormatName().equals("mp4"))) {
            // aac_adtstoasc converts ADTS-framed AAC into the form that MP4-family containers
            // store.
            commandArgs.add("-bsf:a");
            commandArgs.add("aac_adtstoasc");
        }

        // An artist tag is written into the output file's metadata.
        commandArgs.add("-metadata");
        commandArgs.add("artist=AlvoVan");
        commandArgs.add("-y");
        commandArgs.add(this.outputPath);

        String[] commandArr = new String[commandArgs.size()];
        commandArgs.toArray(commandArr);

        return commandArr;
    }
}
