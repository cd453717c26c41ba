/*
 * Keeps one process-wide map from video id to AVInfo. The map is filled once from storage by
 * loadCache and later from the reader when a lookup misses. readAVInfo answers from the map when a
 * record is still valid. Otherwise it drops the record and asks the reader, which reports back
 * through onAVInfoRead with this cache as its listener. onAVInfoRead stores records flagged as
 * cached and then passes every non-null record to the single listener set by the most recent
 * readAVInfo call.
 */
package com.alvovan.util;

import android.app.Activity;
import android.util.SparseArray;

import com.alvovan.AlvovanApplication;
import com.alvovan.ffmpeg.AVInfoListener;
import com.alvovan.ffmpeg.AVInfoReader;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.VideoInfo;

public class AVInfoCache implements AVInfoListener 
{
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static AVInfoCache instance = null;

    private AVInfoReader reader;
    // listener notified when an AVInfo is available
    private VideoInfoListener listener = null;
    // AVInfo records by video id
    private SparseArray<AVInfo> infoById = null;
    // state
    private boolean cacheLoaded = false;
    
    protected AVInfoCache() 
    {
    	this.infoById = new SparseArray<AVInfo>();
        this.reader = AlvovanApplication.getFfmpegHelper();
    }
    
    public void loadCache(Activity ctx) 
    {
    	// Runs the storage load at most once per instance, so later calls are ignored even when
    	// they pass another Activity.
    	if (cacheLoaded == false)
    	{
    		// load cache
    	    AVInfoStorage.loadCache(ctx, "AVInfoCacheVideo", this.infoById);
			cacheLoaded = true;
    	}
    }
    
    public static AVInfoCache getInstance() 
    {
        if (instance == null) 
        {
            instance = new AVInfoCache();
        }
        return instance;
    }

    //------------------------------------------
    
    public synchronized boolean hasInfo(int videoID) 
    {
        AVInfo av = infoById.get(videoID);
        return (av != null);
    }

    public synchronized AVInfo getInfo(VideoInfo inf) 
    {
        return infoById.get(inf.id);
    }

    public synchronized void putInfo(int id, AVInfo inf) 
    {
    	infoById.put(id, inf);
    }

    //------------------------------------------

    private void notifyListener(int id, AVInfo inf)
    {
        // A Throwable thrown by the listener is logged and reported here, so it never propagates
        // to whoever called onAVInfoRead.
        if (listener != null) 
		{
			try
			{
				listener.onInfoAvailable(id, inf);
			}
			catch (Throwable ex)
			{
			    AppLog.error("AVInfoCacheVideo.onAVInfoRead, exception: " + ex.toString());
	            CrashlyticsWrapper.logException(ex);
			}
		}
        else
        {
			AppLog.warn("AVInfoCacheVideo.onAVInfoRead, No cache listener!");
        }
    }
    
    // try to find AVInfo in cache
    // if not in cache then start slow reading from file
    // notify ui with final AVInfo in both cases
    public void readAVInfo(VideoInfo inf, VideoInfoListener l) 
    {
    	if (inf == null)
    	{
    		AppLog.error("AVInfoCacheVideo.readAVInfo, videoinfo is null!");
    		// A null video still goes through onAVInfoRead, but the null record makes it return at
    		// once, so no listener is notified and the listener field is left as it was.
    		onAVInfoRead(-1, null, false);
    		return;
    	}
    	
        // The listener is replaced before the lookup, so results still pending from earlier calls
        // are delivered to this one; a null listener means results are only logged with a warning.
        listener = l;
        
        AVInfo av = this.getInfo(inf);
        if (av == null) 
        {
        	AppLog.debug("AVInfoCacheVideo.readAVInfo, data is not in Cache");
            reader.readAVInfo(AlvovanApplication.getAppContext(), inf, this);
        } 
        else if (av.m_CacheCode == -1L || av.m_CacheCode == AVInfo.calculateCacheCode(inf.fullPath)) 
        {
        	// A record whose cache code is -1 is accepted without a check; any other code must
        	// equal calculateCacheCode of the current path.
        	AppLog.debug("AVInfoCacheVideo.readAVInfo, data in cache is Valid : " + inf.fullPath);
            // Passing cached=false keeps an already valid record from being recalculated and saved
            // again; it is only handed to the listener.
            onAVInfoRead(inf.id, getInfo(inf), false);
        } 
        else 
        {
        	AppLog.debug("AVInfoCacheVideo.readAVInfo, data in cache not valid : " + inf.fullPath + " av.m_CacheCode" + av.m_CacheCode + " calculatedCache: " + AVInfo.calculateCacheCode(inf.fullPath));
        	
            // invalid cache record
        	AVInfoStorage.removeAVInfo("AVInfoCacheVideo", inf.id);
            // The stale record has already been removed from storage, and is deleted from the map
            // under the same lock the accessors use.
            synchronized (this)
            {
            	infoById.delete(inf.id);
            }
            
            reader.readAVInfo(AlvovanApplication.getAppContext(), inf, this);
        }
    }
    
    @Override
    public void onAVInfoRead(int id, AVInfo av, boolean cached) 
    {
    	AppLog.debug("AVInfoCacheVideo.onAVInfoRead, id: " + id);

    	// With no record there is nothing to store, and the listener is not notified.
    	if (av == null)
    	{
    		AppLog.debug("AVInfoCacheVideo.onAVInfoRead, id: " + id);
    		return;
    	}
    	
    	//----------------------------
    	// store the record in the cache and in the storage
    	if (cached == true)
    	{
    		synchronized (this) 
    		{
    			// The code is recomputed from the record's own path before storing, and readAVInfo
    			// later compares this value against its check.
    			av.m_CacheCode = AVInfo.calculateCacheCode(av.m_FullPath);
    			infoById.put(id, av);
    			AVInfoStorage.saveAVInfo("AVInfoCacheVideo", id, av);
			}
    	}
    	notifyListener(id, av);
    }

    // number of items in cache
    public int getCount() 
    {
        // Not synchronized, unlike hasInfo, getInfo and putInfo.
        return infoById.size();
    }

    public AVInfo getInfoAt(int position) 
    {
        // Positions follow SparseArray index order, which is ascending video id, and are valid
        // from 0 to getCount()-1.
        return infoById.valueAt(position);
    }
}
