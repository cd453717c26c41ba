package com.alvovan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reads the media store columns of a content URI.
 */
public class MediaStoreUtils {

    /**
     * The media store id of the URI's item; -1 when the URI has none.
     */
    public static int getMediaId(Context context, Uri uri) {
        String id = queryColumn(context, uri, MediaStore.MediaColumns._ID);
        return id != null ? Integer.parseInt(id) : -1;
    }

    /**
     * The file path of the URI's item: the path of a file URI, or the DATA column of a content
     * URI; null when there is none.
     */
    public static String getMediaPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    /**
     * The column's value in the URI's first row; null when the provider has no such row or
     * column (providers other than the media store throw for unknown columns).
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String value = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Throwable t) {
            AppLog.warn("MediaStoreUtils.queryColumn, " + column + " of " + uri + ": " + t.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
}
