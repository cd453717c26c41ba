package com.alvovan.util;

import android.webkit.MimeTypeMap;

/**
 * MIME type of a file, from the extension of its path.
 */
public class MimeTypeUtils {

    /**
     * Type of the pictures the app itself can show and edit.
     */
    private static final int TYPE_IMAGE = 32;

    private static final String[][] IMAGE_TYPES = {
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"webp", "image/webp"},
    };

    public static class MimeInfo {
        /**
         * e.g. "image/jpeg".
         */
        public String mimeType;
        /**
         * 32 for a picture, 0 for any other file.
         */
        public int type;

        MimeInfo(String mimeType, int type) {
            this.mimeType = mimeType;
            this.type = type;
        }
    }

    /**
     * The MIME info for the path's extension; null when the extension is unknown.
     */
    public static MimeInfo getMimeInfo(String path) {
        if (path == null) {
            return null;
        }
        String extension = FileUtils.getNormalizedExtension(path);
        for (String[] image : IMAGE_TYPES) {
            if (image[0].equals(extension)) {
                return new MimeInfo(image[1], TYPE_IMAGE);
            }
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? new MimeInfo(mimeType, 0) : null;
    }
}
