package com.alvovan.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media scanner (robolectric.properties installs it): a scanned file is indexed in the
 * media store stand-in, and the caller hears back on the main thread with the file's content URI,
 * as from the system scanner.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        for (final String path : paths) {
            final Uri scanned = scan(context, path);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, scanned));
            }
        }
    }

    /**
     * The file's entry, which is made when the media store doesn't have it yet; null for a file
     * that isn't media.
     */
    public static Uri scan(Context context, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        for (int pass = 0; pass < 2; pass++) {
            Cursor cursor = context.getContentResolver().query(files, new String[] {"_id", "media_type"},
                    "_data=?", new String[] {path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getInt(1) != 0) {
                        return ContentUris.withAppendedId(contentUri(cursor.getInt(1)), cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            if (pass == 0 && new File(path).isFile()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                context.getContentResolver().insert(files, values);
            }
        }
        return null;
    }

    private static Uri contentUri(int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }
}
