/*
 * Builds FfmpegAction objects whose argument arrays join several videos or put music onto a video.
 * The transcode join decodes every input, scales and rotates each through ScaleRotateUtil and
 * concatenates them in a filter graph, inserting a silent source for any clip without audio. The
 * plain join writes a concat list file and stream-copies. The mixing and overlay builders share
 * the looping and video-codec helpers. They choose between looping the whole track as an input and
 * trimming and looping a selected part inside the graph, and they name the output after the video
 * plus a timestamp.
 */
package com.alvovan.codec;

import android.app.Activity;
import android.text.TextUtils;

import com.alvovan.action.FfmpegAction;
import com.alvovan.util.AppLog;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.MediaScannerHelper;
import com.alvovan.videokit.VideoInfo;
import com.alvovan.videokit.AVInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MergeUtils {

	/**
	 * Requires a non-empty list whose items all have AvInfo, since the first path and every
	 * duration are read from them. audioStreamId tracks the ffmpeg input index: a clip lacking
	 * audio takes two indices, its silent source and then its file, so later labels shift. Example
	 * with A lacking audio and B having it: [0:a] is silence for A, A's video is [1:v], B is [2:a]
	 * and [2:v], and the audio concat reads [0:a][2:a].
	 */
	public static FfmpegAction generateTranscodeAndJoinAction(List<VideoInfo> videos, int targetWidth,
			int targetHeight, int quality) {
		AppLog.debug("MergeUtils.generateAction01TranscodeAndJoinFiles, Width: " + targetWidth + " Height: " + targetHeight);
		// When every clip lacks audio, no audio concat, map or codec arguments are added, and each
		// input index equals its list index.
		boolean onlyVideoFiles = UiUtils.allWithoutAudio(videos);
		final List<String> commandList = new LinkedList<String>();
		FfmpegAction action = new FfmpegAction(40);
		commandList.add("ffmpeg");

		String audioFilterChainBuilder = "";
		String videoFilterChainBuilder = "";

		int audioStreamId = 0;

		List<String> filterChainList = new LinkedList<String>();

		// One instance serves every input; its label and chain are read right after each generate
		// call.
		ScaleRotateUtil scaleRotateUtil = new ScaleRotateUtil();

		if (onlyVideoFiles == false) {

			for (int i = 0; i < videos.size(); i++) {
				VideoInfo info = videos.get(i);

				//audio stream filter editPart ---- -------------------------------
				if (UiUtils.lacksAudio(info)) {
					commandList.add("-f");
					commandList.add("lavfi");
					commandList.add("-i");
					// Six zero expressions give six silent channels; the duration converts
					// milliseconds to seconds, so 4500 becomes d=4.500.
					commandList.add(String.format(Locale.US, "aevalsrc=0|0|0|0|0|0:d=%.3f", info.getAvInfo().m_Duration / 1000.0f));
					audioFilterChainBuilder += String.format(Locale.US, "[%d:a]", audioStreamId);
					audioStreamId++;

					commandList.add("-i");
					commandList.add(info.fullPath);

					scaleRotateUtil.generateScaleRotateString(info,
							String.format(Locale.US, "[%d:v]", audioStreamId),
							targetWidth, targetHeight);
					videoFilterChainBuilder += scaleRotateUtil.getOutputLabel();
					filterChainList.add(scaleRotateUtil.getFilterChain());
					audioStreamId++;
				} else {
					commandList.add("-i");
					commandList.add(info.fullPath);
					audioFilterChainBuilder += String.format(Locale.US, "[%d:a]", audioStreamId);

					scaleRotateUtil.generateScaleRotateString(info,
							String.format(Locale.US, "[%d:v]", audioStreamId),
							targetWidth, targetHeight);
					videoFilterChainBuilder += scaleRotateUtil.getOutputLabel();
					filterChainList.add(scaleRotateUtil.getFilterChain());
					audioStreamId++;
				}
			}
		} else {
			for (int i = 0; i < videos.size(); i++) {
				VideoInfo videoInfo = videos.get(i);

				commandList.add("-i");
				commandList.add(videoInfo.fullPath);
				scaleRotateUtil.generateScaleRotateString(
						videoInfo,
						String.format(Locale.US, "[%d:v]", i),
						targetWidth, targetHeight);
				videoFilterChainBuilder += scaleRotateUtil.getOutputLabel();
				filterChainList.add(scaleRotateUtil.getFilterChain());
			}
		}
		//----------- merge filter editPart ---------------
		commandList.add("-filter_complex");
		if (onlyVideoFiles == false) {
			audioFilterChainBuilder += String.format(Locale.US, " concat=n=%d:v=0:a=1 [a] ", videos.size());
		}
		videoFilterChainBuilder += String.format(Locale.US, " concat=n=%d:v=1:a=0 [v] ", videos.size());

		// FILTER CHAIN
		String filterChain = TextUtils.join(";", filterChainList);
		if (audioFilterChainBuilder.isEmpty() == false) {
			filterChain += ";";
			filterChain += audioFilterChainBuilder;
		}
		filterChain += ";";
		filterChain += videoFilterChainBuilder;
		commandList.add(filterChain);

		// MAPS
		if (onlyVideoFiles == false) {
			commandList.add("-map");
			// The trailing ? marks the mapping as optional.
			commandList.add("[a]?");
		}
		commandList.add("-map");
		commandList.add("[v]?");

		//------------ video codec ---------------------
		int videoFrameRate = 30;

		// The output always uses the MP4 container and its default video codec at a fixed 30 fps,
		// whatever the input formats are.
		VideoContainer container = new ContainerMP4();
		VideoCodec videoCodecInstance = VideoCodecFactory.createByName(container.getVideoCodecName());
		commandList.add("-vcodec");
		commandList.add(CodecNameMapper.toEncoderName(videoCodecInstance.getName()));
		commandList.add("-r");
		commandList.add(String.valueOf(videoFrameRate));
		addQualityArgs(commandList, quality, videoCodecInstance);

		//------------ audio codec ---------------------
		if (onlyVideoFiles == false) {
			AudioCodec audioCodecInstance = AudioCodecFactory.createByName(
					container.selectAudioCodec(videoCodecInstance, 2));
			commandList.add("-acodec");
			commandList.add(CodecNameMapper.toEncoderName(audioCodecInstance.getName()));

			int sampleRate = FormatResolver.maxAudioSampleRate(videos);
			commandList.add("-ar");
			commandList.add(String.valueOf(sampleRate));
			commandList.add("-q:a");
			commandList.add(String.valueOf(audioCodecInstance.getMaxQuality()));
		}

		// set the output file
		String outputFullPath = AppDirectories.getInstance().getOutputDirectory() + "/"
				+ "AlvoVan_join.";
		// buildOutputPath receives the fixed base name plus the container extension, e.g.
		// <output>/AlvoVan_join.mp4.
		outputFullPath = FileNames.buildOutputPath(outputFullPath + container.getFileExtension(), null, null);
		commandList.add("-y");
		commandList.add(outputFullPath);

		action.setReencode(false);
		action.setSourcePath(videos.get(0).fullPath);
		action.setOutputPath(outputFullPath);
		action.setCommandArgv(commandList.toArray(new String[commandList.size()]));

		// Per-clip durations are stored on the action in list order.
		int[] durations = new int[videos.size()];
		for (int i = 0; i < videos.size(); i++) {
			durations[i] = videos.get(i).getAvInfo().m_Duration;
		}
		action.setTrackIds(durations);

		return action;
	}

	/**
	 * Adds the video quality argument for the requested quality level.
	 *
	 * @param commandList  the command argument list
	 * @param quality      the app quality level
	 * @param videoCodec   the video codec being used
	 */
	private static void addQualityArgs(List<String> commandList, int quality, VideoCodec videoCodec) {
		commandList.add("-q:v");
		// Only levels 2 and 12 are recognised: 2 picks the codec's default value and 12 its max
		// value. Any other level, including 0 or negatives, falls to its min value.
		if (quality == 2) {
			commandList.add(String.valueOf(videoCodec.getDefaultQuality()));
		} else if (quality == 12) {
			commandList.add(String.valueOf(videoCodec.getMaxQuality()));
		} else {
			commandList.add(String.valueOf(videoCodec.getMinQuality()));
		}
	}

	/**
	 * Joins without re-encoding through ffmpeg's concat demuxer and stream copy. The extension
	 * comes from the first input's file, not from videoContainer, while the AMR check below reads
	 * videoContainer's extension. The list must be non-empty.
	 */
	public static FfmpegAction generateJoinAction(List<VideoInfo> videos, VideoContainer videoContainer,
			VideoCodec videoCodec, AudioCodec audioCodec, String outputFileName) {
		AppLog.debug("MergeUtils.generateAction01JoinFiles");
		final List<String> commandList = new LinkedList<String>();
		FfmpegAction action = new FfmpegAction(40);
		commandList.add("ffmpeg");
		String outputFullPath = AppDirectories.getInstance().getOutputDirectory() + "/";
		outputFullPath += outputFileName;
		outputFullPath += ".";
		String ext = FileUtils.getExtension(videos.get(0).fullPath);
		outputFullPath = FileNames.buildOutputPath(outputFullPath + ext, null, null);

		// AMR audio in an MP4 container: switch to 3gp if it supports the video codec
		if (videoContainer.getFileExtension().equalsIgnoreCase("mp4")) {
			if (audioCodec.getName().equals("amr")) {
				// The extension changes only when the container is mp4, the audio codec is named
				// amr and a 3gp container accepts the video codec; otherwise the path keeps its
				// extension.
				if (ContainerFactory.create("3gp", null).supportsVideoCodec(videoCodec)) {
					outputFullPath = UiUtils.replaceExtension(outputFullPath, "3gp");
					// The rename changes the path, so buildOutputPath runs again on the new name.
					outputFullPath = FileNames.buildOutputPath(outputFullPath , null, null);
				}
			}
		}

		// use concatenate filter
		String concatFilePath = MergeUtils.writeConcatFileList(videos);
		commandList.add("-f");
		commandList.add("concat");
		// -safe 0 lets the list hold absolute paths that the concat demuxer would otherwise
		// reject.
		commandList.add("-safe");
		commandList.add("0");
		commandList.add("-i");
		commandList.add(concatFilePath);

		// Apply rotation metadata if all inputs share the same non-zero rotation angle.
		addRotationMetadata(commandList, videos);

		commandList.add("-c");
		commandList.add("copy");

		// Sums per-clip durations, but any clip with a zero or negative duration resets the total
		// to 0 and ends the loop; e.g. 3000 and 4500 give 7500, while 3000 and 0 give 0.
		int duration = 0;
		for (VideoInfo v : videos) {
			if (v.getDuration() <= 0) {
				duration = 0;
				break;
			} else {
				duration += v.getDuration();
			}
		}

		commandList.add("-t");
		commandList.add(UiUtils.formatSeconds(duration));

		commandList.add("-y");
		commandList.add(outputFullPath);

		action.setReencode(false);
		action.setSourcePath(videos.get(0).fullPath);
		action.setOutputPath(outputFullPath);
		action.setCommandArgv(commandList.toArray(new String[commandList.size()]));
		return action;
	}

	/**
	 * Adds rotation metadata to the FFmpeg command when all input videos share the
	 * same non-zero rotation angle.
	 */
	private static void addRotationMetadata(List<String> commandList, List<VideoInfo> videos) {
		// Example: rotations 90 and 90 add rotate=90; 90 and 0, or 0 and 0, add nothing. The first
		// clip must exist and every clip needs AvInfo.
		int commonRotation = videos.get(0).getAvInfo().m_RotationAngle;
		if (commonRotation == 0) {
			return;
		}
		for (VideoInfo video : videos) {
			if (video.getAvInfo().m_RotationAngle != commonRotation) {
				return;
			}
		}
		commandList.add("-metadata:s:v:0");
		commandList.add(String.format(Locale.US, "rotate=%d", commonRotation));
	}

	/**
	 * Writes one line per video, in list order, as file '<path>' to a five-character random name
	 * in the temp directory. The file is registered with CacheCleaner before it is written. Errors
	 * are logged and swallowed, so the path is returned even when the file is missing or only
	 * partly written.
	 */
	public static String writeConcatFileList(List<VideoInfo> videos) {
		final String concatFilePath = AppDirectories.getInstance().getTempDirectory() + "/"
				+ UiUtils.randomString(5);
		CacheCleaner.getInstance().addFile(concatFilePath);
		File concatFile = new File(concatFilePath);
		boolean logging = CrashlyticsWrapper.isLoggingEnabled();
		// Logging is forced on for the write, and the earlier flag is restored afterwards on both
		// the success and the error path.
		CrashlyticsWrapper.setLoggingEnabled(true);
		String concatLine;
		try {
			AppLog.info("CONCAT FILE: " + concatFile.getName());
			FileOutputStream outputStream = new FileOutputStream(concatFile);
			// OutputStreamWriter without a charset uses the platform default encoding.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			for (int i = 0; i < videos.size(); i++) {
				concatLine = "file '" + MergeUtils.escapeInputPath(videos.get(i)) + "'\n";
				writer.write(concatLine);
				AppLog.info("CONCAT LINE " + i + " : " + concatLine);
			}
			writer.flush();
			writer.close();
		} catch (Throwable t) {
			AppLog.error("MergeUtils.generateConcatFileList, exception: " + t.toString());
			CrashlyticsWrapper.logException(t);
		}
		CrashlyticsWrapper.setLoggingEnabled(logging);
		return concatFilePath;
	}

	private static String escapeInputPath(final VideoInfo info) {
		// If the path has a newline, the file is copied to a sanitized name in the same directory,
		// and the copy is scanned and used. If the copy fails or throws, the original path is
		// returned unchanged.
		String path = info.fullPath;
		if (info.fullPath.contains("\n")) {
			// a line break would split the concat entry,
			// so copy the file to a new location with a sanitized name
			try {
				File originalFile = new File(info.fullPath);
				String parent = originalFile.getParent();
				String name = UiUtils.sanitizeFileName(originalFile.getName());
				File newFile = new File(parent + "/" + name);

				AppLog.info("NEW FILE PATH: " + newFile.getAbsolutePath());
				boolean success = FileUtils.copyFile(info.fullPath, newFile.getAbsolutePath());
				if (success) {
					MediaScannerHelper.getInstance((Activity) null).scanFile(info,
							newFile.getAbsolutePath(),
							FileUtils.getFileNameWithoutExtension(newFile.getName()));
					path = newFile.getAbsolutePath();
				}

			} catch (Throwable t) {
				AppLog.error("MergeUtils.replaceEscapeChars, exception: " + t.toString());
				CrashlyticsWrapper.logException(t);
			}
		} else if (path.contains("'")) {
			// Inside the single-quoted concat entry each ' becomes '\'' (close quote, escaped
			// quote, reopen), so /v/it's.mp4 is written as file '/v/it'\''s.mp4'.
			path = path.replace("'", "'\\''");
		}

		return path;
	}

	/**
	 * Mixes the video's own audio with music. amix=duration=first ends the mix with the video's
	 * audio, and -t caps the output at the video's duration.
	 */
	public static FfmpegAction generateMusicMixingAction(VideoInfo video, MediaInfo audio,
			float videoVolume, float audioVolume,
			int audioStartTime, int audioEndTime, AudioCodec audioCodec, VideoContainer videoContainer) {
		AppLog.debug("MergeUtils.generateVideoMakerActionVideoMusicMixing, "
				+ String.format(
				Locale.US,
				"VidVol:%.1f AudioVol:%.1f AudioStart:%d AudioEnd: %d AudioDuration: %d",
				videoVolume,
				audioVolume,
				audioStartTime,
				audioEndTime,
				audio.getDuration()));
		final AVInfo videoAVInfo = video.getAvInfo();
		final AVInfo audioAVInfo = audio.loadAvInfo();

		// A selection counts only if it starts after 0 or ends more than 50 ms before the track's
		// end. With a 60000 ms track, end 59960 uses the whole track and end 30000 uses the
		// selected part.
		boolean useSelectedPart = audioStartTime > 0 || audioEndTime < (audio.getDuration() - 50);

		final List<String> commandList = new LinkedList<String>();
		FfmpegAction action = new FfmpegAction(30);
		commandList.add("ffmpeg");

		// video input
		commandList.add("-i");
		commandList.add(video.fullPath);

		// audio input
		if (!useSelectedPart) {
			// Whole track: input 1 may be an amovie source looping the file to cover the video.
			// Selected part: input 1 is the raw file, and the filter graph trims and loops it.
			addLoopedAudioInput(commandList, video.getDuration(), audio);
		} else {
			commandList.add("-i");
			commandList.add(audio.m_FullPath);
		}

		// filter_complex
		final StringBuilder filterComplex = new StringBuilder();

		// AUDIO INPUT 0
		String mixInput1 = "[0:a]";
		// Float.compare means exactly 1.0 adds no volume filter and leaves [0:a] as the first mix
		// input.
		if (Float.compare(videoVolume, 1.0f) != 0) {
			filterComplex.append(String.format(
					Locale.US,
					"[0:a] volume=volume=%.2f [a1] ; ",
					videoVolume));
			mixInput1 = "[a1]";
		}

		// AUDIO INPUT 1
		String mixInput2 = "[1:a]";
		if (useSelectedPart) {
			// The returned chain carries no output label; the appends below end it with [a2], with
			// or without a volume step, and close the statement with a semicolon.
			filterComplex.append(getLoopInputAudioSelectedPart(
					video.getDuration(),
					audio,
					audioStartTime,
					audioEndTime,
					mixInput2));
			if (Float.compare(audioVolume, 1.0f) != 0) {
				filterComplex.append(String.format(
						Locale.US,
						" , volume=volume=%.2f [a2] ; ",
						audioVolume));
			} else {
				filterComplex.append(" [a2] ; ");
			}
			mixInput2 = "[a2]";
		} else {
			if (Float.compare(audioVolume, 1.0f) != 0) {
				filterComplex.append(String.format(
						Locale.US,
						" [1:a] volume=volume=%.2f [a2] ; ",
						audioVolume));
				mixInput2 = "[a2]";
			}
		}

		// mix filter
		filterComplex
				.append(mixInput1)
				.append(mixInput2)
				.append("amix=duration=first [a]");

		commandList.add("-filter_complex");
		commandList.add(filterComplex.toString());

		// output mapping
		commandList.add("-map");
		commandList.add("0:v");
		commandList.add("-map");
		commandList.add("[a]?");

		// audio channels
		// select audio mono or two channels
		if (audioCodec.supportsQualityFlag()) {
			commandList.add("-ac");
			commandList.add("2");
		} else {
			commandList.add("-ac");
			commandList.add("1");
		}

		addVideoCodecArgs(commandList, video, videoContainer);

		// audio codec
		commandList.add("-acodec");
		commandList.add(CodecNameMapper.toEncoderName(audioCodec.getName()));

		// select appropriate audio sampling rate
		int maxVideoSampleingRate = Math.max(videoAVInfo.m_AudioSampleRate, audioAVInfo.m_AudioSampleRate);
		int sampleRate = audioCodec.nearestSampleRate(maxVideoSampleingRate, videoContainer);
		commandList.add("-ar");
		commandList.add(String.format(Locale.US, "%d", sampleRate));

		// audio quality
		commandList.add("-q:a");
		commandList.add(String.format(Locale.US, "%d", audioCodec.getMaxQuality()));

		commandList.add("-t");
		commandList.add(UiUtils.formatSeconds(videoAVInfo.m_Duration));

		// set the output file
		String outputFullPath = AppDirectories.getInstance().getOutputDirectory() + "/"
				+ FileUtils.getFileNameWithoutExtension(video.fullPath)
				+ "_"
				+ UiUtils.getTimestamp()
				+ "."
				+ videoContainer.getFileExtension();
		// This name skips buildOutputPath, and -y overwrites any file with the same name.
		commandList.add("-y");
		commandList.add(outputFullPath);

		action.setReencode(true);
		action.setSourcePath(video.fullPath);
		action.setOutputPath(outputFullPath);
		action.setCommandArgv(commandList.toArray(new String[commandList.size()]));
		return action;
	}

	/**
	 * Generates a filter_complex string that loops a partial audio segment
	 * (with a fade-out at each loop boundary) to match the video duration.
	 * Loop copies are labelled "[as1]...[asN]" and concatenated here.
	 */
	public static String getLoopInputAudioSelectedPart(int videoDurationMsec, final MediaInfo audio,
			int audioStartTime, int audioEndTime, final String mixInput) {
		// loopCount is the video duration divided by the selection length, plus one; it stays 1
		// when the end is 0 or equals the start. Example: a 25000 ms video with selection 10000 to
		// 20000 gives 25000/10000+1 = 3.
		int loopCount = 1;
		if (audioEndTime > 0 && (audioStartTime != audioEndTime)) {
			int audioSelectedDuration = audioEndTime - audioStartTime;
			try {
				// calculation when selected part of the audio is looped
				loopCount = videoDurationMsec / audioSelectedDuration + 1;

			} catch (Throwable t) {
				// log exception and let loop count be set to 1
				AppLog.error("MergeUtils.getLoopInputAudioSelectedPart, "
						+ "videoDuration: " + videoDurationMsec
						+ " audioStartTime: " + audioStartTime
						+ " audioEndTime: " + audioEndTime
						+ "");
			}
		}

		final StringBuilder filterBuilder = new StringBuilder();
		float audioSelectionDuration = (audioEndTime - audioStartTime) / 1000.0f;

		// FADEOUT OPTIONS
		float fadeoutTime = 1.0f;
		// Fade length grows with the selection: 1 s under 5 s, 2 s under 10 s, 2.5 s under 20 s,
		// otherwise 3 s. A 10 s selection fades for 2.5 s starting at 7.5 s.
		if (audioSelectionDuration < 5.0f) {
			fadeoutTime = 1.0f;
		} else if (audioSelectionDuration < 10.0f) {
			fadeoutTime = 2.0f;
		} else if (audioSelectionDuration < 20.0f) {
			fadeoutTime = 2.5f;
		} else {
			fadeoutTime = 3.0f;
		}

		// One copy: the segment is trimmed, its timestamps rebuilt from the sample count and
		// faded, and it is left unlabelled for the caller.
		if (loopCount == 1) {
			filterBuilder.append(" ")
					.append(mixInput)
					.append(String.format(
							Locale.US,
							" atrim=start=%.2f:end=%.2f," +
									"asetpts=N/SR/TB," +
									"afade=t=out:st=%.2f:d=%.2f ",
							audioStartTime / 1000.0f, audioEndTime / 1000.0f,
							audioSelectionDuration - fadeoutTime,
							fadeoutTime));
		} else {
			// trimm and loop
			String loopAudioLabels = "";
			// Each copy trims the same segment, restarts timestamps at zero, fades and passes
			// through afifo before taking label [asN]. With 3 loops, [as1][as2][as3] feed
			// concat=n=3, and timestamps are then rebuilt from the sample count.
			for (int i = 0; i < loopCount; ++i) {
				filterBuilder
						.append(" ")
						.append(mixInput)
						.append(String.format(
								Locale.US,
								" atrim=start=%.2f:end=%.2f," +
										"asetpts=PTS-STARTPTS," +
										"afade=t=out:st=%.2f:d=%.2f, " +
										"afifo ",
								audioStartTime / 1000.0f, audioEndTime / 1000.0f,
								audioSelectionDuration - fadeoutTime,
								fadeoutTime));
				final String outputLabel = String.format(Locale.US, "[as%d]", i + 1);
				loopAudioLabels += outputLabel;
				filterBuilder
						.append(outputLabel)
						.append(" ; ");
			}
			filterBuilder
					.append(loopAudioLabels)
					.append(String.format(Locale.US,
							" concat=n=%d:v=0:a=1, asetpts=N/SR/TB ",
							loopCount));
		}
		return filterBuilder.toString();
	}

	public static int addLoopedAudioInput(List<String> commandList, int videoDurationMsec, MediaInfo audio) {
		// Adds input 1 for the music. A track longer than the video is added as the file itself.
		// Otherwise an amovie lavfi source loops the file loopCount times; e.g. a 25000 ms video
		// and a 10000 ms track give 3, and equal lengths give 2.
		int loopCount = 1;
		if (audio.getDuration() > videoDurationMsec) {
			commandList.add("-i");
			commandList.add(audio.m_FullPath);
		} else {
			try {
				loopCount = videoDurationMsec / audio.getDuration() + 1;
				// Counts outside 1 to 1000 are logged and replaced with 1.
				if (loopCount <= 0 || loopCount > 1000) {
					AppLog.error("MergeUtils.loopInputAudio, "
							+ "videoDurationMsec: " + videoDurationMsec
							+ " audio.getDuration: " + audio.getDuration()
							+ " loopCount: " + loopCount
							+ "");
					loopCount = 1;
				}
			} catch (Throwable t) {
				// A zero track duration throws ArithmeticException in the division, and loopCount
				// then stays 1.
				AppLog.error("MergeUtils.loopInputAudio, "
						+ "videoDurationMsec: " + videoDurationMsec
						+ " audio.getDuration: " + audio.getDuration()
						+ "");
				CrashlyticsWrapper.logException(t);
			}
			commandList.add("-f");
			commandList.add("lavfi");
			commandList.add("-i");
			commandList.add(
					String.format(
							Locale.US,
							"amovie='%s':loop=%d,asetpts=N/SR/TB",
							UiUtils.escapeForFilter(audio.m_FullPath),
							loopCount));
		}
		// Callers in this file ignore the returned count.
		return loopCount;
	}

	/**
	 * Replaces the video's audio with the music instead of mixing, since only the music stream is
	 * mapped next to the video stream. Input setup and codec choices follow
	 * generateMusicMixingAction.
	 */
	public static FfmpegAction generateMusicOverlayAction(VideoInfo video, MediaInfo audio,
			float audioVolume,
			int audioStartTime, int audioEndTime, AudioCodec audioCodec, VideoContainer videoContainer) {
		AppLog.debug("MergeUtils.generateVideoMakerActionVideoMusicMixing, "
				+ String.format(
				Locale.US,
				"AudioVol:%.1f AudioStart:%d AudioEnd: %d AudioDuration: %d",
				audioVolume,
				audioStartTime,
				audioEndTime,
				audio.getDuration()));
		final AVInfo videoAVInfo = video.getAvInfo();
		final AVInfo audioAVInfo = audio.loadAvInfo();

		boolean useSelectedPart = audioStartTime > 0 || audioEndTime < (audio.getDuration() - 50);

		final List<String> commandList = new LinkedList<String>();
		FfmpegAction action = new FfmpegAction(200);
		commandList.add("ffmpeg");

		// video input
		commandList.add("-i");
		commandList.add(video.fullPath);

		// audio input
		if (!useSelectedPart) {
			addLoopedAudioInput(commandList, video.getDuration(), audio);
		} else {
			commandList.add("-i");
			commandList.add(audio.m_FullPath);
		}

		// filter_complex
		final StringBuilder filterComplex = new StringBuilder();

		String mixInput = "[1:a]";
		if (useSelectedPart) {
			filterComplex.append(getLoopInputAudioSelectedPart(
					video.getDuration(),
					audio,
					audioStartTime,
					audioEndTime,
					mixInput));
			if (Float.compare(audioVolume, 1.0f) != 0) {
				filterComplex.append(String.format(Locale.US, " , volume=volume=%.2f [a2] ", audioVolume));
				mixInput = "[a2]";
			} else {
				filterComplex.append(" [a2] ");
				mixInput = "[a2]";
			}
		} else {
			if (Float.compare(audioVolume, 1.0f) != 0) {
				filterComplex.append(String.format(Locale.US, " [1:a] volume=volume=%.2f [a2] ", audioVolume));
				mixInput = "[a2]";
			}
		}

		// A filter graph exists only for a selected part or a volume other than 1, and then its
		// [a2] output is mapped. Otherwise input 1's audio is mapped directly. The ? is appended
		// to the label, giving e.g. [a2]?.
		if (filterComplex.length() > 0) {
			commandList.add("-filter_complex");
			commandList.add(filterComplex.toString());
			commandList.add("-map");
			commandList.add("0:v");
			commandList.add("-map");
			commandList.add(mixInput + "?");
		} else {
			commandList.add("-map");
			commandList.add("0:v");
			commandList.add("-map");
			commandList.add("1:a?");
		}

		// audio channels
		// select audio mono or two channels
		if (audioCodec.supportsQualityFlag()) {
			commandList.add("-ac");
			commandList.add("2");
		} else {
			commandList.add("-ac");
			commandList.add("1");
		}

		addVideoCodecArgs(commandList, video, videoContainer);

		// audio codec
		commandList.add("-acodec");
		commandList.add(CodecNameMapper.toEncoderName(audioCodec.getName()));

		// select appropriate audio sampling rate
		int maxVideoSampleingRate = Math.max(videoAVInfo.m_AudioSampleRate, audioAVInfo.m_AudioSampleRate);
		int sampleRate = audioCodec.nearestSampleRate(maxVideoSampleingRate, videoContainer);
		commandList.add("-ar");
		commandList.add(String.format(Locale.US, "%d", sampleRate));

		// audio quality
		commandList.add("-q:a");
		commandList.add(String.format(Locale.US, "%d", audioCodec.getMaxQuality()));

		commandList.add("-t");
		commandList.add(UiUtils.formatSeconds(videoAVInfo.m_Duration));

		// set the output file
		String outputFullPath = AppDirectories.getInstance().getOutputDirectory() + "/"
				+ FileUtils.getFileNameWithoutExtension(video.fullPath)
				+ "_"
				+ UiUtils.getTimestamp()
				+ "."
				+ videoContainer.getFileExtension();
		// As in the mixing action, -y overwrites any file with this timestamped name.
		commandList.add("-y");
		commandList.add(outputFullPath);

		action.setReencode(true);
		action.setSourcePath(video.fullPath);
		action.setOutputPath(outputFullPath);
		action.setCommandArgv(commandList.toArray(new String[commandList.size()]));
		return action;
	}

	private static void addVideoCodecArgs(List<String> commandList, VideoInfo video,
			VideoContainer videoContainer) {
		// The input's ffmpeg codec name is mapped to the app's codec. If the container supports
		// it, the video stream is copied; otherwise it is re-encoded with the container's default
		// codec at 30 fps and that codec's default quality.
		VideoCodec inputCodec = VideoCodecFactory.createByName(
				CodecNameMapper.fromFFmpegName(video.getAvInfo().m_VideoCodecName));
		if (videoContainer.supportsVideoCodec(inputCodec)) {
			commandList.add("-vcodec");
			commandList.add("copy");
		} else {
			VideoCodec videoCodecInstance = VideoCodecFactory.createByName(videoContainer.getVideoCodecName());
			commandList.add("-vcodec");
			commandList.add(CodecNameMapper.toEncoderName(videoCodecInstance.getName()));
			commandList.add("-r");
			commandList.add("30");
			commandList.add("-q:v");
			commandList.add(String.valueOf(videoCodecInstance.getDefaultQuality()));
		}
	}
}
