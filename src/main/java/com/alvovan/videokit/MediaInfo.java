/*
 * Describes one audio item as public fields plus getters that fill gaps lazily. Size falls back to
 * the file length, format to the upper-cased extension, title to the file name, and duration to an
 * AVInfo. That AVInfo is either held locally or fetched from the AVInfoCacheAudio singleton,
 * depending on m_bUseLocalAvInfo. State goes to and from a Bundle under keys prefixed
 * "MediaInfo.". copy and clear cover only part of the fields.
 */
package com.alvovan.videokit;

import android.net.Uri;
import android.os.Bundle;

import com.alvovan.util.AVInfoCacheAudio;
import com.alvovan.util.FileUtils;

import java.io.File;
import java.util.Vector;

public class MediaInfo {
	
	public int m_Id = 0;
	public Integer m_AlbumId = null;
	public String m_FullPath = null;
	private String m_Title = null;
	public String m_TitleKey = null;
	public String m_Album = null;
	public String m_Artist = null;
	private String m_Format = null;
	public int m_ArtistId = -1;
	public int m_Position = -1;
	private int m_Duration = -1;
	public boolean m_bIsInternal = false;
	// this is an application-specific values
	public int m_IsRingtone = 0;
	public int m_IsNotification = 0;
	public int m_IsAlarm = 0;
	public int m_IsMusic = 0;
	private long m_Size = 0;
	
	public Uri m_Uri = null;
	/**
	 * copy hands over this same Vector, so clear() on either object empties the chapters of both.
	 */
	public Vector<ValueHolder> m_Chapters = null;
	
	/**
	 * When true, loadAvInfo returns m_AVInfo as stored and never consults the shared cache;
	 * restoreFromBundle reads AVInfo back only in that case.
	 */
	private boolean m_bUseLocalAvInfo = false;
	private AVInfo m_AVInfo = null;
	
	@Override
	public Object clone() {
		// Builds the result through copy() rather than super.clone(), so no Cloneable check
		// applies and the same partial-field rules as copy hold.
		return copy();	
	}
	
	public MediaInfo() {
		
	}
	
	public MediaInfo(String fullPath, boolean useRandomId) {
		m_FullPath = fullPath;
		if (useRandomId) {
			// random negative ID
			m_Id = -(int)(Math.random()*Integer.MAX_VALUE);
		}
	}
	
	public void setSize(long size) {
		m_Size = size;
	}
	
	public long getSize() {
		// A stored size counts only when positive. Otherwise the length of the file on disk is
		// used. If the file does not exist, the stored value, 0 or negative, is returned.
		if(m_Size > 0)
			return m_Size;
		else if(FileUtils.exists(m_FullPath)) {
			File f = new File(m_FullPath);
			return f.length();
		}
		return m_Size;
	}
	
	public void setFormat(String format) {
		m_Format = format;
	}
	
	public String getFormat() {
		// With no stored format and an existing file, the extension as returned by FileUtils is
		// upper-cased. A missing file yields the stored value, which may be null or empty.
		if(m_Format != null && !m_Format.isEmpty())
			return m_Format;
		else if(FileUtils.exists(m_FullPath)) {
			String extension = FileUtils.getExtension(m_FullPath);
			if(extension != null)
				return extension.toUpperCase();
		}
		return m_Format;
	}
	
	public void setTitle(String title) {
		m_Title = title;
	}
	
	/**
	 * get the user readable title
	 */
	public String getTitle() {
		// An empty stored title is treated like a missing one. If the file does not exist, the
		// null or empty value comes back unchanged.
		if(m_Title != null && !m_Title.isEmpty())
			return m_Title;
		else if(FileUtils.exists(m_FullPath)) {
			return FileUtils.getFileName(m_FullPath);
		}
		return m_Title;
	}

    public void setUseLocalAvInfo(boolean b) {
        m_bUseLocalAvInfo = b;
    }
	
	public void setAvInfo(AVInfo avInfo) {
		m_AVInfo = avInfo;
	}
	
	public AVInfo getAvInfo() {
		return m_AVInfo;
	}
	
	public void setDuration(int duration) {
		m_Duration = duration;
	}
	
	public int getDuration() {
		// Only a positive stored duration is trusted, so 0 also triggers the AVInfo path. The
		// looked-up value is not stored, so each call repeats the lookup. The result is -1 when no
		// AVInfo is found.
		if(m_Duration > 0)
			return m_Duration;
		else {
			// load AVInfo and return duration from there
			AVInfo avInfo = loadAvInfo();
			if(avInfo != null)
				return avInfo.m_Duration;
		}
		return -1;
	}

	public AVInfo loadAvInfo() {
        if (m_bUseLocalAvInfo) {
            return m_AVInfo;
        } else {
            AVInfoCacheAudio avInfoCacheAudio = AVInfoCacheAudio.getInstance();
            return avInfoCacheAudio.getAVInfo(this);
        }
	}	
	
	public void saveToBundle(Bundle savedInstanceState) {
		// m_AlbumId and m_Chapters are not written. AVInfo adds its own keys to the same bundle.
		savedInstanceState.putInt("MediaInfo.m_Id", m_Id);
		savedInstanceState.putString("MediaInfo.m_FullPath", m_FullPath);
		savedInstanceState.putString("MediaInfo.m_Title", m_Title);
		savedInstanceState.putString("MediaInfo.m_TitleKey", m_TitleKey);
		savedInstanceState.putString("MediaInfo.m_Album", m_Album);
		savedInstanceState.putString("MediaInfo.m_Artist", m_Artist);
		savedInstanceState.putString("MediaInfo.m_Format", m_Format);
		savedInstanceState.putInt("MediaInfo.m_ArtistId", m_ArtistId);
		savedInstanceState.putInt("MediaInfo.m_Position", m_Position);
		savedInstanceState.putInt("MediaInfo.m_Duration", m_Duration);
		savedInstanceState.putBoolean("MediaInfo.m_bIsInternal", m_bIsInternal);
		savedInstanceState.putInt("MediaInfo.m_IsRingtone", m_IsRingtone);
		savedInstanceState.putInt("MediaInfo.m_IsNotification", m_IsNotification);
		savedInstanceState.putInt("MediaInfo.m_IsAlarm", m_IsAlarm);
		savedInstanceState.putInt("MediaInfo.m_IsMusic", m_IsMusic);
		savedInstanceState.putLong("MediaInfo.m_Size", m_Size);
		savedInstanceState.putBoolean("MediaInfo.m_bUseLocalAvInfo", m_bUseLocalAvInfo);
		
		// AVInfo is written whenever present, but restoreFromBundle reads it back only if
		// m_bUseLocalAvInfo was saved as true.
		if(m_AVInfo != null)
			m_AVInfo.saveToBundle(savedInstanceState);
		
		if(m_Uri != null) {
			String uri = m_Uri.toString();
			savedInstanceState.putString("MediaInfo.m_Uri", uri);
		}
	}

	public void restoreFromBundle(Bundle savedInstanceState) {
		// Bundle getters return 0, false or null for absent keys. A bundle lacking these entries
		// therefore yields 0 rather than the -1 defaults for ArtistId, Position and Duration.
		m_Id = savedInstanceState.getInt("MediaInfo.m_Id");
		m_FullPath = savedInstanceState.getString("MediaInfo.m_FullPath");
		m_Title = savedInstanceState.getString("MediaInfo.m_Title");
		m_TitleKey = savedInstanceState.getString("MediaInfo.m_TitleKey");
		m_Album = savedInstanceState.getString("MediaInfo.m_Album");
		m_Artist = savedInstanceState.getString("MediaInfo.m_Artist");
		m_Format = savedInstanceState.getString("MediaInfo.m_Format");
		m_ArtistId = savedInstanceState.getInt("MediaInfo.m_ArtistId");
		m_Position = savedInstanceState.getInt("MediaInfo.m_Position");
		m_Duration = savedInstanceState.getInt("MediaInfo.m_Duration");
		m_bIsInternal = savedInstanceState.getBoolean("MediaInfo.m_bIsInternal");
		m_IsRingtone = savedInstanceState.getInt("MediaInfo.m_IsRingtone");
		m_IsNotification = savedInstanceState.getInt("MediaInfo.m_IsNotification");
		m_IsAlarm = savedInstanceState.getInt("MediaInfo.m_IsAlarm");
		m_IsMusic = savedInstanceState.getInt("MediaInfo.m_IsMusic");
		m_Size = savedInstanceState.getLong("MediaInfo.m_Size");
		m_bUseLocalAvInfo = savedInstanceState.getBoolean("MediaInfo.m_bUseLocalAvInfo");
		
		if(m_bUseLocalAvInfo) {
			m_AVInfo = new AVInfo();
			m_AVInfo.readFromBundle(savedInstanceState);
		}
		
		// Without a saved uri, m_Uri keeps whatever value it already had.
		String uri = savedInstanceState.getString("MediaInfo.m_Uri");
		if(uri != null) {
			m_Uri = Uri.parse(uri);
		}
	}
	
	/**
	 * Shallow and partial. m_Uri and m_Chapters are shared references. m_AlbumId, m_Format,
	 * m_IsMusic, m_Size, m_bUseLocalAvInfo and m_AVInfo are not assigned, so the copy keeps their
	 * defaults.
	 */
	public MediaInfo copy() {
		MediaInfo mi = new MediaInfo();
		mi.m_Id = this.m_Id;
		mi.m_FullPath = this.m_FullPath;
		mi.m_Title = this.m_Title;
		mi.m_TitleKey = this.m_TitleKey;
		mi.m_Album = this.m_Album;
		mi.m_Artist = this.m_Artist;
		mi.m_ArtistId = this.m_ArtistId;
		mi.m_Position = this.m_Position;
		mi.m_Duration = this.m_Duration;
		mi.m_IsRingtone = this.m_IsRingtone;
		mi.m_IsNotification = this.m_IsNotification;
		mi.m_IsAlarm = this.m_IsAlarm;
		mi.m_bIsInternal = this.m_bIsInternal;
		mi.m_Uri = this.m_Uri;
		mi.m_Chapters = this.m_Chapters;
		return mi;
	}
	
	/**
	 * Resets identity and tag fields, but m_Format, m_Size, m_bUseLocalAvInfo and m_AVInfo keep
	 * their values. The chapters Vector is emptied in place rather than dropped.
	 */
	public void clear() {
		m_Id = 0;
		m_AlbumId = null;
		m_FullPath = null;
		m_Title = null;
		m_TitleKey = null;
		m_Album = null;
		m_Artist = null;
		m_ArtistId = -1;
		m_Position = -1;
		m_Duration = -1;
		m_bIsInternal = false;
		m_IsRingtone = 0;
		m_IsNotification = 0;
		m_IsAlarm = 0;
		m_IsMusic = 0;
		m_Uri = null;
		if(m_Chapters != null)
			m_Chapters.clear();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(m_Id);
		sb.append(" | ");
		sb.append(m_Title);
		sb.append(" | ");
		sb.append(m_Album);
		sb.append(" | ");
		sb.append(m_Artist);
		sb.append(" | ");
		sb.append(m_Duration);
		sb.append(" | ");
		sb.append(m_bIsInternal);
		sb.append(" | ");
		sb.append(m_IsRingtone);
		sb.append(" | ");
		sb.append(m_IsNotification);
		sb.append(" | ");
		sb.append(m_IsAlarm);
		sb.append(" | ");
		sb.append(m_IsMusic);
		sb.append(" | ");
		sb.append(m_Uri);
		if(m_Chapters != null) {
			sb.append(" | ");
			for(int i = 0; i < m_Chapters.size(); i++) {
				sb.append(m_Chapters.elementAt(i).value);
				sb.append(";");
			}
		}
		return sb.toString();
	}
	
}
