package com.alvovan.videokit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, read through MediaStore.Images as ImageInfo items, newest first, plus
 * the image files the app adds itself. Positions are the items' places in this list.
 */
public class ImageManager {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DESCRIPTION,
            MediaStore.Images.Media.DATE_MODIFIED};

    private static ImageManager instance = null;

    private final List<ImageInfo> images = new ArrayList<>();
    private boolean initialized = false;

    protected ImageManager() {
    }

    /**
     * The one manager of the process; every activity shares it.
     */
    public static synchronized ImageManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * True once the pictures have been read.
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized void initialize(Activity activity) {
        load(activity.getContentResolver());
    }

    /**
     * Reads the pictures again, e.g. after one was changed.
     */
    public synchronized void reload() {
        load(AlvovanApplication.getAppContext().getContentResolver());
    }

    /**
     * The number of pictures; they are read first if that has not happened yet.
     */
    public synchronized int getImageCount() {
        if (!initialized) {
            reload();
        }
        return images.size();
    }

    /**
     * The picture at the position, with its thumbnail and its Exif data read if asked; null before
     * the pictures were read or for a position outside the list.
     */
    public synchronized ImageInfo getImageAt(int position, boolean loadThumbnail, boolean readExif) {
        if (position < 0 || position >= images.size()) {
            return null;
        }
        ImageInfo image = images.get(position);
        if (loadThumbnail && image.thumbnail == null && image.id > 0) {
            image.thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                    AlvovanApplication.getAppContext().getContentResolver(), image.id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        if (readExif) {
            image.getExifData();
        }
        return image;
    }

    /**
     * The picture of the URI: the listed one (when not listed and reload is set, after reading
     * the pictures again), else one made from the file the URI names; null when there is none.
     */
    public synchronized ImageInfo getImageFromUri(Uri uri, boolean reload) {
        if (!initialized || reload && findImage(uri) == null) {
            reload();
        }
        ImageInfo image = findImage(uri);
        if (image == null) {
            String path = MediaStoreUtils.getMediaPath(AlvovanApplication.getAppContext(), uri);
            if (path != null && new File(path).isFile()) {
                image = new ImageInfo(path, true);
                image.uri = uri;
                image.size = (int) new File(path).length();
            }
        }
        return image;
    }

    /**
     * True for the path of a listed picture.
     */
    public synchronized boolean isManagedImage(String path) {
        if (!initialized) {
            reload();
        }
        return findImage(path) != null;
    }

    /**
     * Adds the image file at the end of the list, with a negative id as the media store does not
     * know it.
     */
    public synchronized ImageInfo addImageFromFile(String path) {
        File file = new File(path);
        ImageInfo image = new ImageInfo(path, true);
        image.uri = Uri.fromFile(file);
        image.size = (int) file.length();
        image.position = images.size();
        images.add(image);
        return image;
    }

    /**
     * Takes the picture out of the list and its row out of the media store.
     */
    public synchronized void removeImage(ImageInfo image) {
        images.remove(image);
        for (int i = 0; i < images.size(); i++) {
            images.get(i).position = i;
        }
        if (image.id > 0) {
            AlvovanApplication.getAppContext().getContentResolver().delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=" + image.id, null);
        }
    }

    private ImageInfo findImage(Uri uri) {
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            int id = MediaStoreUtils.getMediaId(AlvovanApplication.getAppContext(), uri);
            for (ImageInfo image : images) {
                if (image.id == id) {
                    return image;
                }
            }
            return null;
        }
        return findImage(MediaStoreUtils.getMediaPath(AlvovanApplication.getAppContext(), uri));
    }

    private ImageInfo findImage(String path) {
        for (ImageInfo image : images) {
            if (image.fullPath != null && image.fullPath.equals(path)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Reads the media store's pictures into the list; without a media provider the list is empty.
     */
    private void load(ContentResolver resolver) {
        images.clear();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageInfo image = new ImageInfo(cursor.getString(1), false);
                image.id = cursor.getInt(0);
                image.size = cursor.getInt(2);
                image.setMediaStoreOrientation(cursor.getInt(3));
                image.description = cursor.getString(4);
                // DATE_MODIFIED is in seconds
                image.setDateModified(cursor.getLong(5) * 1000L);
                image.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.id);
                image.position = images.size();
                images.add(image);
            }
            cursor.close();
        }
        initialized = true;
    }
}
