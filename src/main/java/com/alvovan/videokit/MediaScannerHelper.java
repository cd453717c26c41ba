package com.alvovan.videokit;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.FileUtils;
import com.alvovan.util.MediaAccessData;
import com.alvovan.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos, read through MediaStore.Video as VideoInfo items, newest first, and the
 * changes the app makes to them (rename, removal, new files for the media scanner). The list is
 * read on first use and again after refresh.
 */
public class MediaScannerHelper {

    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION};

    private static MediaScannerHelper instance = null;
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;

    private final Context context;
    /**
     * Null until read, and after refresh.
     */
    private List<VideoInfo> videos = null;

    protected MediaScannerHelper(Context context) {
        this.context = context;
    }

    /**
     * The one helper of the process; it works on the application context, so any activity, or
     * none, may be given.
     */
    public static synchronized MediaScannerHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new MediaScannerHelper(AlvovanApplication.getAppContext());
        }
        return instance;
    }

    /**
     * The one listener for the settings screen: a changed setting may change what the media store
     * shows, so the list is read again.
     */
    public static synchronized SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener(Activity activity) {
        if (preferenceListener == null) {
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    getInstance(null).refresh();
                }
            };
        }
        return preferenceListener;
    }

    /**
     * Drops the list; the next lookup reads the media store again.
     */
    public synchronized void refresh() {
        videos = null;
    }

    /**
     * The media scanner has added the files given to it: the list is read again now.
     */
    public synchronized void onScanFinished() {
        videos = load();
    }

    /**
     * The listed video with this id; when it is not listed and reload is set, after reading the
     * list again. Null when there is none.
     */
    public synchronized VideoInfo getVideoById(int id, boolean reload) {
        MediaAccessData access = new MediaAccessData();
        access.setMediaId(id);
        return getVideoFromAccessData(access, reload, false);
    }

    /**
     * The video of the URI, listed or else made from the file the URI names; the list is read
     * again first when reload is set and the video is not listed.
     */
    public synchronized VideoInfo getVideoFromUri(Uri uri, boolean reload) {
        return getVideoFromAccessData(MediaAccessData.fromUri(uri), reload, true);
    }

    /**
     * The listed video that the id, URI, path or list position of the access data names, tried in
     * that order; when none is listed and reload is set, after reading the list again. A file the
     * media store does not list is described from the file itself (with a negative id) only when
     * allowUnscanned is set; otherwise the result is null.
     */
    public synchronized VideoInfo getVideoFromAccessData(MediaAccessData access, boolean reload,
                                                         boolean allowUnscanned) {
        VideoInfo video = findVideo(access);
        if (video == null && reload) {
            videos = load();
            video = findVideo(access);
        }
        if (video == null && allowUnscanned) {
            String path = access.getMediaPath();
            if (path == null && access.getMediaUri() != null) {
                path = MediaStoreUtils.getMediaPath(context, access.getMediaUri());
            }
            if (path != null && new File(path).isFile()) {
                video = new VideoInfo();
                video.id = (int) (Math.random() * -1000000);
                video.fullPath = path;
                video.uri = access.getMediaUri();
                video.title = FileUtils.getFileNameWithoutExtension(path);
                video.size = new File(path).length();
                video.setFormat(FileUtils.getExtension(path));
                video.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            }
        }
        return video;
    }

    /**
     * The listed video with this path; null when there is none.
     */
    public synchronized VideoInfo findByPath(String path) {
        for (VideoInfo video : getVideos()) {
            if (video.fullPath != null && video.fullPath.equals(path)) {
                return video;
            }
        }
        return null;
    }

    /**
     * Takes the video out of the list and its row out of the media store; its file is already
     * gone.
     */
    public synchronized void removeVideo(VideoInfo video) {
        VideoInfo listed = findById(video.id);
        if (listed != null) {
            int index = videos.indexOf(listed);
            videos.remove(index);
            for (int i = index; i < videos.size(); i++) {
                videos.get(i).position = i;
            }
        }
        if (video.id > 0) {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media._ID + "=" + video.id, null);
        }
    }

    /**
     * Gives the video the title and, when newPath is set, moves its file there; the media store
     * row and the listed video follow.
     */
    public synchronized void renameVideo(VideoInfo video, String newPath, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        video.title = title;
        if (newPath != null && new File(video.fullPath).renameTo(new File(newPath))) {
            values.put(MediaStore.Video.Media.DATA, newPath);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(newPath).getName());
            video.fullPath = newPath;
        }
        VideoInfo listed = findById(video.id);
        if (listed != null) {
            listed.title = video.title;
            listed.fullPath = video.fullPath;
        }
        if (video.id > 0) {
            context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Video.Media._ID + "=" + video.id, null);
        }
    }

    /**
     * Hands newPath, a copy of the video, to the media scanner; the new entry gets the title and
     * the video's AV info.
     */
    public void scanFile(final VideoInfo video, String newPath, final String title) {
        MediaScannerConnection.scanFile(context, new String[] {newPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.TITLE, title);
                            context.getContentResolver().update(uri, values, null, null);
                            if (video.getAvInfo() != null) {
                                AVInfoCache.getInstance().putInfo((int) ContentUris.parseId(uri), video.getAvInfo());
                            }
                            refresh();
                        }
                    }
                });
    }

    /**
     * Brings the video of the URI into the list: the file of a file URI is handed to the media
     * scanner first; a content URI is already in the media store.
     */
    public void scanFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[] {uri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri contentUri) {
                            refresh();
                        }
                    });
        } else {
            refresh();
        }
    }

    private List<VideoInfo> getVideos() {
        if (videos == null) {
            videos = load();
        }
        return videos;
    }

    private VideoInfo findById(int id) {
        for (VideoInfo video : getVideos()) {
            if (video.id == id) {
                return video;
            }
        }
        return null;
    }

    private VideoInfo findVideo(MediaAccessData access) {
        VideoInfo video = null;
        if (access.getMediaId() > 0) {
            video = findById(access.getMediaId());
        }
        if (video == null && access.getMediaUri() != null) {
            Uri uri = access.getMediaUri();
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                video = findById(MediaStoreUtils.getMediaId(context, uri));
            } else {
                video = findByPath(MediaStoreUtils.getMediaPath(context, uri));
            }
        }
        if (video == null && access.getMediaPath() != null) {
            video = findByPath(access.getMediaPath());
        }
        if (video == null && access.getMediaIndex() >= 0 && access.getMediaIndex() < getVideos().size()) {
            video = getVideos().get(access.getMediaIndex());
        }
        return video;
    }

    /**
     * Reads the media store's videos; without a media provider the list is empty.
     */
    private List<VideoInfo> load() {
        List<VideoInfo> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.id = cursor.getInt(0);
                video.fullPath = cursor.getString(1);
                video.title = cursor.getString(2);
                video.size = cursor.getLong(3);
                video.setFormat(FileUtils.getExtension(video.fullPath));
                // 0 means not known yet
                video.setDuration(cursor.getInt(4));
                video.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                video.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id);
                video.position = list.size();
                list.add(video);
            }
            cursor.close();
        }
        return list;
    }
}
