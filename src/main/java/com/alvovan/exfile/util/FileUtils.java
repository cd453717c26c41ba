package com.alvovan.exfile.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;

import com.alvovan.R;

import java.util.Locale;

/**
 * Utility methods used across the whole library.
 */
public class FileUtils {

    /**
     * Returns a file extension from the given file name.
     *
     * @param name File name.
     * @return File extension in the lower case, or empty string if the file has no extension.
     */
    @NonNull
    public static String getExtension(@NonNull final String name) {
        // Only the last dot counts: "a.tar.GZ" gives "gz", and a name ending in a dot gives an
        // empty extension.
        final int index = name.lastIndexOf(".");
        if (index == -1) {
            return "";
        } else {
            return name.substring(index + 1, name.length()).toLowerCase(Locale.ROOT);
        }
    }


    /**
     * Returns a human-readable version of the file size.
     */
    @NonNull
    public static String formatSize(@NonNull Context context, long size) {
        String[] units = context.getResources().getStringArray(R.array.efp__size_units);

        // Picks the largest unit the size reaches: 1536 bytes is at least 1024^1, so it becomes
        // round(1.5) = 2 in units[1].
        for (int i = units.length - 1; i >= 0; i--) {
            if (size >= Math.pow(1024, i)) {
                return Math.round(size / Math.pow(1024, i)) + " " + units[i];
            }
        }
        // Reached only for sizes below 1, such as zero or negative values, because 1024^0 is 1.
        return size + " " + units[0];
    }

    /**
     * Return resource id for attributes.
     *
     * @param context Context.
     * @param attr    Attribute to return.
     * @return Resource id.
     */
    public static int getThemeResourceId(@NonNull Context context, @AttrRes int attr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // Returns 0 when the theme does not define the attribute.
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return resId;
    }
}
