/*
 * Builds an ffmpeg argument array that seeks into a video, keeps only its video stream, may add
 * rotation filters and writes a numbered run of JPEG frames to the temp directory. It also records
 * the paths those frames are expected at. buildGrabCommand must run before getOutputPaths, because
 * it clears and refills both instance lists on every call.
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Builds FFmpeg command arrays for video frame capture.
 */
public class FrameGrabCommandGenerator {

	/**
	 * Reused across calls: cleared at the start of each build, then turned into the returned
	 * array.
	 */
	private List<String> commandArgs = null;
	private List<String> outputPaths = null;

	public FrameGrabCommandGenerator() {
		commandArgs = new LinkedList<String>();
		outputPaths = new LinkedList<String>();
	}

	/**
	 * Returns the live list, not a copy, so the next buildGrabCommand call clears and refills what
	 * a caller holds.
	 */
	public List<String> getOutputPaths() {
		return outputPaths;
	}

	public String[] buildGrabCommand(int positionMsec, VideoInfo selectedVideoItem) {

		commandArgs.clear();
		commandArgs.add("ffmpeg");
		// Placed before -i so ffmpeg seeks within the input instead of decoding up to the
		// position.
		commandArgs.add("-ss");
		commandArgs.add(UiUtils.formatSeconds(positionMsec));
		commandArgs.add("-i");
		commandArgs.add(selectedVideoItem.fullPath); // input
		commandArgs.add("-map");
		commandArgs.add("0:v"); // get video stream only
		// apply rotation
		if (selectedVideoItem.getAvInfo() != null) {
			if (selectedVideoItem.getAvInfo().m_RotationAngle == 90) {
				commandArgs.add("-vf");
				commandArgs.add("transpose=1");
			} else if (selectedVideoItem.getAvInfo().m_RotationAngle == 270) {
				commandArgs.add("-vf");
				commandArgs.add("transpose=2");
			} else if (selectedVideoItem.getAvInfo().m_RotationAngle == 180) {
				commandArgs.add("-vf");
				commandArgs.add("hflip,vflip");
			}
		} else {
			AppLog.warn("FrameGrabCommandGenerator.generateGrabCommand, AvInfo in NULL!");
		}
		// grab frames at the configured rate and count
		commandArgs.add("-vf");
		commandArgs.add(String.format(Locale.US, "fps=%d", AppConfig.shortTimeout));
		commandArgs.add("-vframes");
		commandArgs.add(String.format(Locale.US, "%d", AppConfig.shortTimeout));
		// output files
		StringBuilder sb = new StringBuilder(
				AppDirectories.getInstance().getTempDirectory()).append("/")
				.append(UiUtils.randomString(4));
		// prefix is kept without the pattern so the loop below can rebuild concrete file names
		// from it.
		String prefix = sb.toString();
		sb.append("%2d").append(".jpg");
		commandArgs.add("-threads");
		commandArgs.add("0");

		commandArgs.add("-q:v");
		commandArgs.add("2");
		commandArgs.add("-y");

		commandArgs.add(sb.toString());
		String path = "";
		outputPaths.clear();
		// With a count of 3 and prefix <temp>/abcd this yields <temp>/abcd01.jpg,
		// <temp>/abcd02.jpg and <temp>/abcd03.jpg.
		for (int i = 1; i <= AppConfig.shortTimeout; ++i) {
			sb.setLength(0);
			path = sb.append(prefix)
					.append(String.format(Locale.US, "%02d", i))
					.append(".jpg").toString();
			outputPaths.add(path);
		}
		return commandArgs.toArray(new String[commandArgs.size()]);
	}
}
