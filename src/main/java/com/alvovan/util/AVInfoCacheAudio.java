package com.alvovan.util;

import android.util.SparseArray;

import com.alvovan.AlvovanApplication;
import com.alvovan.ffmpeg.AVInfoListener;
import com.alvovan.ffmpeg.AVInfoReader;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

/**
 * Process-wide cache of AVInfo keyed by media id, filled from AVInfoReader results. Each result is
 * forwarded to the most recently registered listener.
 */
public class AVInfoCacheAudio implements AVInfoListener {
  // The singleton instance
  private static AVInfoCacheAudio instance = null;
  
  // The VideoInfoListener implementation to notify.
  private VideoInfoListener cacheListener = null;
  
  // AVInfoReader implementation to use for reading video info.
  private AVInfoReader avInfoReader = null;
  
  // The AV info cache.
  private SparseArray<AVInfo> avInfoCache = null; 
    
  /**
   * Hide the constructor.
   */
  protected AVInfoCacheAudio() {
    avInfoCache = new SparseArray<AVInfo>();
    avInfoReader = AlvovanApplication.getFfmpegHelper();
  }
  
  
  /**
   * Return the singleton instance of AVInfoCacheAudio.
   * @return the AVInfoCacheAudio singleton
   */
  public static AVInfoCacheAudio getInstance() {
    if (instance == null) {
      instance = new AVInfoCacheAudio();
    }
    return instance;
  }
  
  /**
   * Check if there is cached AVInfo by media ID.
   * 
   * @param id of the AVInfo
   * @return true if AVInfo exists in the cache
   */
  public synchronized boolean hasAVInfo(int id) {
	  return (avInfoCache.get(id) != null);	  
  }
  
  
  /**
   * Get AVInfo from cache. Returns null when AVInfo for the specified
   * id does not exist in the cache.
   */
  public synchronized AVInfo getAVInfo(MediaInfo mediaInfo) {
	  return (AVInfo)avInfoCache.get(mediaInfo.m_Id);	  
  }
  
  
  /**
   * Read audio video info for the specified MediaInfo.
   * 
   * @param mediaInfo the video to read the audio video info
   * @param cacheListener the VideoInfoListener implementation to notify about the cache state
   */
  public void readAVInfo(MediaInfo mediaInfo, VideoInfoListener cacheListener) {
    if (mediaInfo != null) {
      // Only one listener is kept. Each call replaces the previous one, so results of an earlier
      // pending read go to the newest listener.
      this.cacheListener = cacheListener;
      if (getAVInfo(mediaInfo) == null) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.id = mediaInfo.m_Id;
        videoInfo.fullPath = mediaInfo.m_FullPath;
        avInfoReader.readAVInfo(AlvovanApplication.getAppContext(), videoInfo, this);
      }
      else {
        AVInfo avInfo = getAVInfo(mediaInfo);
        // A cache hit is reported with isSaved false, so it is not stored again.
        onAVInfoRead(mediaInfo.m_Id, avInfo, false);
      }
    }
    else {
      AppLog.error("AVInfoCacheAudio.readAVInfo, MediaInfo is null!");
      // A null MediaInfo is reported as id -1 with no info, which onAVInfoRead only logs; the
      // listener is not called.
      onAVInfoRead(-1, null, false);
    }
  }
  
  
  //--------------------------------------------------------------
  // AVInfoListener
  //--------------------------------------------------------------
  
  @Override
  public void onAVInfoRead(int videoId, AVInfo avInfo, boolean isSaved) {
    AppLog.debug("AVInfoCacheAudio.onAVInfoRead, id: " + videoId);
    
    if (avInfo == null) {
      AppLog.debug("AVInfoCacheAudio.onAVInfoRead, id: " + videoId);
    }
    else {
      // Only results flagged as saved enter the cache. Others still reach the listener but are
      // read again next time.
      if (isSaved) {
        synchronized(this) {
          avInfoCache.put(videoId, avInfo);
        }
      }
      if (cacheListener != null) {
        try {
          cacheListener.onInfoAvailable(videoId, avInfo);
        } catch (Throwable t) {
          AppLog.error("AVInfoCacheAudio.onAVInfoRead, exception: " + t.toString());
          CrashlyticsWrapper.logException(t);
        }
      }
      else {
        AppLog.warn("AVInfoCacheAudio.onAVInfoRead, No cache listener!");
      }
    }
  }  
  
  
  public int cachedCount() {
    return avInfoCache.size();
  }
  
  /**
   * position is an index from 0 to cachedCount()-1, not a media id.
   */
  public AVInfo getAVInfoAt(int position) {
    return avInfoCache.valueAt(position);
  }

}
