package com.alvovan.videokit;

import android.net.Uri;
import android.os.Bundle;

import com.alvovan.util.AVInfoCache;
import com.alvovan.util.AppLog;

/**
 * Video record: the media store entry of one video file and its audio video info. The info is
 * kept locally when setUseLocalAvInfo(true), otherwise it comes from the AVInfoCache.
 */
public class VideoInfo {

	/*
	 * Media store id; negative for a file that the media store doesn't know.
	 */
	public int id = 0;
	/**
	 * Full path with the file name.
	 */
	public String fullPath = null;
	public Uri uri = null;
	/**
	 * Title shown to the user.
	 */
	public String title = null;
	/**
	 * File size in bytes.
	 */
	public long size = 0;
	/**
	 * MediaStore.Files.FileColumns media type.
	 */
	public int mediaType = 0;
	/**
	 * Position in a list, used for sorting.
	 */
	public int position = -1;
	/**
	 * Index of the video in a filter graph with several inputs.
	 */
	public int streamIndex = 0;

	private String format = null;
	private int duration = -1;
	private boolean watermarkBlocked = false;
	private boolean watermarkFree = false;
	private boolean useLocalAvInfo = false;
	private AVInfo avInfo = null;

	public void setUseLocalAvInfo(boolean useLocalAvInfo) {
		this.useLocalAvInfo = useLocalAvInfo;
	}

	public void setAvInfo(AVInfo avInfo) {
		this.avInfo = avInfo;
	}

	/**
	 * The local info when set so, else the cached one.
	 */
	public AVInfo getAvInfo() {
		if (useLocalAvInfo) {
			return avInfo;
		}
		AVInfo cached = AVInfoCache.getInstance().getInfo(this);
		return cached != null ? cached : avInfo;
	}

	public VideoInfo getSourceVideo() {
		return this;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Duration in ms, from the info when it was not set.
	 */
	public int getDuration() {
		if (duration <= 0) {
			AVInfo info = getAvInfo();
			if (info != null) {
				return info.m_Duration;
			}
		}
		return duration;
	}

	public int getWidth() {
		AVInfo info = getAvInfo();
		return info != null ? info.m_Width : 0;
	}

	public int getHeight() {
		AVInfo info = getAvInfo();
		return info != null ? info.m_Height : 0;
	}

	public int getRotation() {
		AVInfo info = getAvInfo();
		return info != null ? info.m_RotationAngle : 0;
	}

	/**
	 * The height, by which resolutions are compared.
	 */
	public int getResolution() {
		return getHeight();
	}

	/**
	 * "width x height", turned when the video is shown rotated.
	 */
	public String getResolution(boolean applyRotation) {
		if (applyRotation && (getRotation() == 90 || getRotation() == 270)) {
			return getHeight() + "x" + getWidth();
		}
		return getWidth() + "x" + getHeight();
	}

	public boolean isWatermarkBlocked() {
		return watermarkBlocked;
	}

	public boolean isWatermarkFree() {
		return watermarkFree;
	}

	public String getDescription() {
		return id + " | " + fullPath + " | " + title;
	}

	public void logInfo(String hint) {
		AVInfo info = getAvInfo();
		AppLog.info(hint + " | " + getDescription() + " | " + size + " | " + format
				+ (info != null ? " | " + info.m_Width + "x" + info.m_Height + " | " + info.m_Duration + " ms" : ""));
	}

	public void saveToBundle(Bundle bundle) {
		bundle.putInt("VideoInfo.id", id);
		bundle.putString("VideoInfo.fullPath", fullPath);
		bundle.putString("VideoInfo.uri", uri != null ? uri.toString() : null);
		bundle.putString("VideoInfo.title", title);
		bundle.putLong("VideoInfo.size", size);
		bundle.putInt("VideoInfo.mediaType", mediaType);
		bundle.putInt("VideoInfo.position", position);
		bundle.putInt("VideoInfo.streamIndex", streamIndex);
		bundle.putString("VideoInfo.format", format);
		bundle.putInt("VideoInfo.duration", duration);
		bundle.putBoolean("VideoInfo.watermarkBlocked", watermarkBlocked);
		bundle.putBoolean("VideoInfo.watermarkFree", watermarkFree);
		bundle.putBoolean("VideoInfo.useLocalAvInfo", useLocalAvInfo);
		if (avInfo != null) {
			avInfo.saveToBundle(bundle);
		}
	}

	public void restoreFromBundle(Bundle bundle) {
		id = bundle.getInt("VideoInfo.id");
		fullPath = bundle.getString("VideoInfo.fullPath");
		String uriString = bundle.getString("VideoInfo.uri");
		uri = uriString != null ? Uri.parse(uriString) : null;
		title = bundle.getString("VideoInfo.title");
		size = bundle.getLong("VideoInfo.size");
		mediaType = bundle.getInt("VideoInfo.mediaType");
		position = bundle.getInt("VideoInfo.position", -1);
		streamIndex = bundle.getInt("VideoInfo.streamIndex");
		format = bundle.getString("VideoInfo.format");
		duration = bundle.getInt("VideoInfo.duration", -1);
		watermarkBlocked = bundle.getBoolean("VideoInfo.watermarkBlocked");
		watermarkFree = bundle.getBoolean("VideoInfo.watermarkFree");
		useLocalAvInfo = bundle.getBoolean("VideoInfo.useLocalAvInfo");
		if (bundle.containsKey("AVInfo.m_Duration")) {
			avInfo = new AVInfo();
			avInfo.readFromBundle(bundle);
		}
	}
}
