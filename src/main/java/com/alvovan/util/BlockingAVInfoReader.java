package com.alvovan.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.SparseArray;

import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * Reads the AVInfo of the given videos and audios, showing a progress
 * dialog until all of them are available.
 */
public class BlockingAVInfoReader implements VideoInfoListener {
    /**
     * Shows a progress dialog while AVInfo is read for videos and audios, then calls the callback
     * once per request.
     */
    private Activity activity;
    // list of video info to read
    private List<VideoInfo> videos = null;
    private List<MediaInfo> audios = null;
    // AVInfo records read so far, by id
    private SparseArray<AVInfo> infoById = new SparseArray<AVInfo>();
    protected ProgressDialog progressDialog = null;

    //
    // interface to notify caller when the reading is finished
    //
    private ReadCallback callback = null;
    private String callbackTag = null;

    public void readAVInfo(final Activity act, final VideoInfo info,
            ReadCallback cb, String callTag) {
        AppLog.debug("BlockingAVInfoReader.readAVInfo");

        // The callback is stored first because finishReading may run at once on a cache hit.
        callback = cb;
        callbackTag = callTag;

        // check if the AVInfo for video is in the cache
        if (AVInfoCache.getInstance().hasInfo(info.id)) {
            // if all videos are cached
            finishReading();
        } else {
            // reset videos
            activity = act;

            // Only the video list is reset; audios from an earlier request stay in the set that
            // allInfoLoaded waits on.
            prepareVideoList();
            videos.add(info);

            startReading();
        }
    }

    public void readAudioInfo(final Activity act, final MediaInfo audio,
            ReadCallback cb, String callTag) {
        AppLog.debug("BlockingAVInfoReader.readAVInfo");

        callback = cb;
        callbackTag = callTag;

        // check if the AVInfo for the audio is in the cache
        if (AVInfoCacheAudio.getInstance().hasAVInfo(audio.m_Id)) {
            finishReading();
        } else {
            activity = act;

            prepareAudioList();
            audios.add(audio);

            startReading();
        }
    }

    public void readAVInfoList(final Activity act, final List<VideoInfo> videoList,
            List<MediaInfo> audioList,
            ReadCallback cb, String callTag) {
        AppLog.debug("BlockingAVInfoReader.readAVInfoList");

        callback = cb;
        callbackTag = callTag;

        // check if the AVInfo for video is in the cache
        if (allVideosCached(videoList) && allAudioCached(audioList)) {
            // if all videos are cached
            finishReading();
        } else {
            // reset videos
            activity = act;

            // The caller's lists are kept as given, not copied, so later changes to them affect
            // allInfoLoaded.
            videos = videoList;
            audios = audioList;

            startReading();
        }
    }

    private void prepareVideoList() {
        // reset videos
        if (videos == null) {
            videos = new LinkedList<VideoInfo>();
        } else {
            videos.clear();
        }
    }

    private void prepareAudioList() {
        // reset audios
        if (audios == null) {
            audios = new LinkedList<MediaInfo>();
        } else {
            audios.clear();
        }
    }

    /**
     * Starts reading of AVInfo record below various cases
     * <p/>
     * see constructor parameters
     */
    private void startReading() {
        AppLog.debug("BlockingAVInfoReader.startReading");
        // The dialog is indeterminate and cancelable; cancelling it does not stop the reads.
        progressDialog = ProgressDialog.show(
                activity, "", "Reading Videos ...", true, true);

        // start loading AVInfo for each audio and video
        if (audios != null) {
            for (MediaInfo audio : audios)
            {
                // A cached item can call onInfoAvailable during this loop, before later items have
                // been requested.
                AVInfoCacheAudio.getInstance().readAVInfo(audio, this);
            }
        }
        if (videos != null) {
            for (VideoInfo vinfo : videos)
            {
                // AVInfoCache keeps only its latest listener, so reads that another caller started
                // now report here.
                AVInfoCache.getInstance().readAVInfo(vinfo, this);
            }
        }
    }

    private void finishReading() {
        AppLog.debug("BlockingAVInfoReader.finishReading");
        // Dismissed only if it is still showing.
        if (null != progressDialog && progressDialog.isShowing()) {
            UiUtils.dismissDialog(progressDialog);
        }

        // got thru all items, notify the caller
        if (callback != null) {
            callback.onReadFinished(callbackTag);
            // Cleared so later onInfoAvailable calls cannot fire the callback a second time.
            callback = null;
            callbackTag = null;
        }
    }

    /**
     * Called when the AVInfo of a video or audio is available. The method
     * checks if all AVInfo records are read and then notifies the callback.
     */
    @Override
    public void onInfoAvailable(int videoId, AVInfo avinfo) {
        AppLog.debug("BlockingAVInfoReader.onAVInfoAdded");
        // store the record
        infoById.put(videoId, avinfo);

        // check if all VideoInfos are loaded
        if (allInfoLoaded()) {
            finishReading();
        }
    }

    private boolean allVideosCached(List<VideoInfo> videoList) {
        AppLog.debug("BlockingAVInfoReader.allExistInCache - Videos");
        // A null list counts as fully cached.
        if (videoList != null) {
            for (VideoInfo info : videoList) {
                if (AVInfoCache.getInstance().hasInfo(info.id) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean allAudioCached(List<MediaInfo> audioList) {
        AppLog.debug("BlockingAVInfoReader.allExistInCache - Audio");
        if (audioList != null) {
            for (MediaInfo audio : audioList) {
            	// Null audio entries are skipped here.
            	if (audio == null)
            		continue;
            	
                if (AVInfoCacheAudio.getInstance().hasAVInfo(audio.m_Id) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null or empty lists count as loaded.
     */
    private boolean allInfoLoaded() {
        boolean res = true;
        if (videos != null) {
            for (VideoInfo info : videos) {
                if (infoById.get(info.id) == null) {
                    res = false;
                    break;
                }
            }
        }
        if (audios != null) {
            for (MediaInfo audio : audios) {
                if (audio == null) {
                    continue;
                }
                if (infoById.get(audio.m_Id) == null) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    // callback interface
    public static interface ReadCallback {
        public void onReadFinished(String tag);
    }
}
