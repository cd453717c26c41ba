/*
 * A plain record of public fields, copied across Android state saves by saveToBundle and
 * readFromBundle, which use the same key for each field: "AVInfo." plus the field name. A field
 * added here must be added to both methods, or it is lost on a round trip. calculateCacheCode
 * derives, from a path, a value of the same kind that m_CacheCode holds, and createDefaultAVInfo
 * gives a record to use when no facts were read.
 */
package com.alvovan.videokit;

import android.os.Bundle;

import java.io.File;

/**
 * Audio and video facts of one media file, as the native ffmpeg library reads them. Durations are
 * in milliseconds, bit rates in kb/s; m_RotationAngle is 0, 90, 180 or 270 (clockwise turn needed).
 */
public class AVInfo {

	public String m_FullPath = null;
	public String m_ContainerName = null;
	public int m_Duration = 0;

	public int m_NumOfVideoStreams = 0;
	public String m_VideoCodecName = null;
	public int m_Width = 0;
	public int m_Height = 0;
	public int m_RotationAngle = 0;
	public double m_FrameRate = 0;
	public int m_VideoBitRate = 0;
	public String m_PixelFormat = null;
	public int m_DARNum = 0;
	public int m_DARDen = 0;

	public int m_NumOfAudioStreams = 0;
	public String m_AudioCodecName = null;
	public int m_AudioSampleRate = 0;
	public int m_AudioChannels = 0;
	public String m_AudioChannelLayout = null;
	public int m_AudioBitRate = 0;

	/**
	 * Code of the file this info was read from; -1 means always valid.
	 */
	public long m_CacheCode = -1L;

	public int getAudioChannelCount() {
		return m_AudioChannels;
	}

	/**
	 * A code that changes when the file at path changes (its length and modification time).
	 */
	public static long calculateCacheCode(String path) {
		// A null path gives 0, not -1, so it never takes the always-valid meaning.
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		// java.io.File gives 0 for both the length and the time of a missing file, so every
		// missing path gets code 0. Example: a 1000-byte file last modified at 5000 ms gives
		// 1000*31+5000 = 36000. Different files can share a code: a file 1 byte longer and
		// modified 31 ms earlier also gives 36000.
		return file.length() * 31 + file.lastModified();
	}

	/**
	 * Facts assumed for a file that could not be read: one video and one audio stream.
	 */
	public static AVInfo createDefaultAVInfo() {
		// Every field not set here keeps its declared default: width and height 0, duration 0,
		// rotation 0, null codec names and cache code -1.
		AVInfo info = new AVInfo();
		info.m_NumOfVideoStreams = 1;
		info.m_NumOfAudioStreams = 1;
		info.m_AudioSampleRate = 44100;
		info.m_AudioChannels = 2;
		info.m_AudioChannelLayout = "stereo";
		info.m_FrameRate = 30;
		return info;
	}

	/**
	 * A null string is stored as null and read back as null.
	 */
	public void saveToBundle(Bundle bundle) {
		bundle.putString("AVInfo.m_FullPath", m_FullPath);
		bundle.putString("AVInfo.m_ContainerName", m_ContainerName);
		bundle.putInt("AVInfo.m_Duration", m_Duration);
		bundle.putInt("AVInfo.m_NumOfVideoStreams", m_NumOfVideoStreams);
		bundle.putString("AVInfo.m_VideoCodecName", m_VideoCodecName);
		bundle.putInt("AVInfo.m_Width", m_Width);
		bundle.putInt("AVInfo.m_Height", m_Height);
		bundle.putInt("AVInfo.m_RotationAngle", m_RotationAngle);
		bundle.putDouble("AVInfo.m_FrameRate", m_FrameRate);
		bundle.putInt("AVInfo.m_VideoBitRate", m_VideoBitRate);
		bundle.putString("AVInfo.m_PixelFormat", m_PixelFormat);
		bundle.putInt("AVInfo.m_DARNum", m_DARNum);
		bundle.putInt("AVInfo.m_DARDen", m_DARDen);
		bundle.putInt("AVInfo.m_NumOfAudioStreams", m_NumOfAudioStreams);
		bundle.putString("AVInfo.m_AudioCodecName", m_AudioCodecName);
		bundle.putInt("AVInfo.m_AudioSampleRate", m_AudioSampleRate);
		bundle.putInt("AVInfo.m_AudioChannels", m_AudioChannels);
		bundle.putString("AVInfo.m_AudioChannelLayout", m_AudioChannelLayout);
		bundle.putInt("AVInfo.m_AudioBitRate", m_AudioBitRate);
		bundle.putLong("AVInfo.m_CacheCode", m_CacheCode);
	}

	public void readFromBundle(Bundle bundle) {
		m_FullPath = bundle.getString("AVInfo.m_FullPath");
		m_ContainerName = bundle.getString("AVInfo.m_ContainerName");
		m_Duration = bundle.getInt("AVInfo.m_Duration");
		m_NumOfVideoStreams = bundle.getInt("AVInfo.m_NumOfVideoStreams");
		m_VideoCodecName = bundle.getString("AVInfo.m_VideoCodecName");
		m_Width = bundle.getInt("AVInfo.m_Width");
		m_Height = bundle.getInt("AVInfo.m_Height");
		m_RotationAngle = bundle.getInt("AVInfo.m_RotationAngle");
		m_FrameRate = bundle.getDouble("AVInfo.m_FrameRate");
		m_VideoBitRate = bundle.getInt("AVInfo.m_VideoBitRate");
		m_PixelFormat = bundle.getString("AVInfo.m_PixelFormat");
		m_DARNum = bundle.getInt("AVInfo.m_DARNum");
		m_DARDen = bundle.getInt("AVInfo.m_DARDen");
		m_NumOfAudioStreams = bundle.getInt("AVInfo.m_NumOfAudioStreams");
		m_AudioCodecName = bundle.getString("AVInfo.m_AudioCodecName");
		m_AudioSampleRate = bundle.getInt("AVInfo.m_AudioSampleRate");
		m_AudioChannels = bundle.getInt("AVInfo.m_AudioChannels");
		m_AudioChannelLayout = bundle.getString("AVInfo.m_AudioChannelLayout");
		m_AudioBitRate = bundle.getInt("AVInfo.m_AudioBitRate");
		// With the -1 default, a bundle saved without this key keeps the always-valid meaning. The
		// other getters fall back to 0, or to null for strings, when their key is absent.
		m_CacheCode = bundle.getLong("AVInfo.m_CacheCode", -1L);
	}
}
