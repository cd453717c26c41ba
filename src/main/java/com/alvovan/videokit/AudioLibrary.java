package com.alvovan.videokit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.MediaStoreUtils;
import com.alvovan.util.VideoInfoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio, read through MediaStore.Audio, and the audio files picked from elsewhere, as
 * MediaInfo items kept by id. As the VideoInfoListener of AVInfoCacheAudio it takes the durations
 * read for its items and tells its listeners.
 */
public class AudioLibrary implements VideoInfoListener {

    /**
     * Told when an item of the library got its AV info.
     */
    public interface AudioListUpdateListener {
        void onAudioListUpdated();
    }

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE};

    private static AudioLibrary instance = null;

    private final SparseArray<MediaInfo> items = new SparseArray<>();
    private final List<AudioListUpdateListener> listeners = new ArrayList<>();

    protected AudioLibrary() {
    }

    /**
     * The one library of the process; every activity shares it.
     */
    public static synchronized AudioLibrary getInstance(Activity activity) {
        if (instance == null) {
            instance = new AudioLibrary();
        }
        return instance;
    }

    /**
     * The item with this id: one already known, else the media store's audio with that id; null
     * when neither has it.
     */
    public synchronized MediaInfo getAudioById(int id) {
        MediaInfo item = items.get(id);
        if (item == null) {
            item = queryItem(AlvovanApplication.getAppContext().getContentResolver(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + id);
        }
        return item;
    }

    /**
     * The audio a picker returned: its media store row for a media store URI, else the file the URI
     * names, added with a negative id. Null when the URI gives neither.
     */
    public synchronized MediaInfo getAudioFromUri(Uri uri, Activity activity) {
        MediaInfo item = null;
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            item = queryItem(activity.getContentResolver(), uri, null);
        }
        if (item == null) {
            String path = MediaStoreUtils.getMediaPath(activity, uri);
            if (path != null) {
                item = new MediaInfo(path, true);
                item.m_Uri = uri;
                items.put(item.m_Id, item);
            }
        }
        return item;
    }

    public synchronized void addListener(AudioListUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AudioListUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * AV info read for the item with this id: a known duration is kept in the item, and every
     * listener is told.
     */
    @Override
    public void onInfoAvailable(int id, AVInfo info) {
        List<AudioListUpdateListener> toNotify;
        synchronized (this) {
            MediaInfo item = items.get(id);
            if (item != null && info != null && info.m_Duration > 0) {
                item.setDuration(info.m_Duration);
            }
            toNotify = new ArrayList<>(listeners);
        }
        for (AudioListUpdateListener listener : toNotify) {
            listener.onAudioListUpdated();
        }
    }

    /**
     * The first audio row of the query, kept in the library; null for no row (or no provider).
     */
    private MediaInfo queryItem(ContentResolver resolver, Uri uri, String selection) {
        MediaInfo item = null;
        Cursor cursor = resolver.query(uri, PROJECTION, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new MediaInfo();
                item.m_Id = cursor.getInt(0);
                item.m_FullPath = cursor.getString(1);
                item.setTitle(cursor.getString(2));
                item.m_Album = cursor.getString(3);
                item.m_Artist = cursor.getString(4);
                // 0 means not known yet, as for MediaInfo
                item.setDuration(cursor.getInt(5));
                item.setSize(cursor.getLong(6));
                item.m_Uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.m_Id);
                items.put(item.m_Id, item);
            }
            cursor.close();
        }
        return item;
    }
}
