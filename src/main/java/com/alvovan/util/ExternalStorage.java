/*
 * Lists root paths of secondary external storage, or returns null if anything throws.
 */
package com.alvovan.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alvovan.AlvovanApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper class to read paths of physical external storage
 * devices.
 */
public class ExternalStorage {
    /**
     * Returns all the possible SDCard directories
     * @return A string array
     */
    public static String[] getStorageDirectories()
    {
        // May be null; when set it holds paths separated by File.pathSeparator.
        String rawExternalStorage = System.getenv("SECONDARY_STORAGE");

        try {
            final String[] storageDirectories;
            // On KitKat and later each root is taken from the app's external files directories by
            // cutting at "/Android", e.g. "/storage/sdcard1/Android/data/x/files" gives
            // "/storage/sdcard1".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                List<String> out = new ArrayList<String>();
                File[] externalCacheDirs = AlvovanApplication.getAppContext().getExternalFilesDirs(null);
                for (File file : externalCacheDirs) {
                    String pathUpToTheAndroid = null;
                    // getExternalFilesDirs can return null entries for storage that is not
                    // available; these are skipped.
                    if (file != null) {
                        pathUpToTheAndroid = file.getPath().split("/Android")[0];
                    }
                    // A root is kept only if Lollipop or later reports it removable, or the
                    // environment variable contains it as a substring.
                    if (pathUpToTheAndroid != null &&
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file) ||
                            rawExternalStorage != null && rawExternalStorage.contains(pathUpToTheAndroid)
                            )) {
                        out.add(pathUpToTheAndroid);

                    }
                }
                storageDirectories = out.toArray(new String[0]);
            } else {
                // Before KitKat only the environment variable is used; the HashSet drops duplicate
                // paths and does not keep their order.
                final Set<String> result = new HashSet<String>();
                if (!TextUtils.isEmpty(rawExternalStorage)) {
                    // Device has physical external storage; use plain paths.
                    String[] paths = rawExternalStorage.split(File.pathSeparator);
                    Collections.addAll(result, paths);
                }
                storageDirectories = result.toArray(new String[result.size()]);
            }

            return storageDirectories;
        }
        catch (Throwable ex) {
            // Callers get null, not an empty array, on failure.
            AppLog.error("ExternalStorage.getStorageDirectories: " + ex.toString());
            return null;
        }
    }
}
