package com.alvovan.videokit;

import android.content.Context;
import android.os.Environment;

import com.alvovan.AlvovanApplication;

import java.io.File;

/**
 * The app's folders. Each getter creates its folder when it is missing.
 */
public class AppDirectories {

    private static AppDirectories instance = null;

    public static synchronized AppDirectories getInstance() {
        if (instance == null) {
            instance = new AppDirectories();
        }
        return instance;
    }

    /**
     * Where the processed videos, pictures and audio go: "AlvoVan" on the external storage.
     */
    public String getOutputDirectory() {
        return create(new File(Environment.getExternalStorageDirectory(), "AlvoVan"));
    }

    /**
     * Intermediate files (previews, extracted frames, temporary copies): the app's external cache,
     * or its internal cache when no external storage is available.
     */
    public String getTempDirectory() {
        Context context = AlvovanApplication.getAppContext();
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return create(cache);
    }

    /**
     * The app's own files folder on the external storage; null when that storage is not
     * available.
     */
    public String getCustomDirectory() {
        File files = AlvovanApplication.getAppContext().getExternalFilesDir(null);
        return files != null ? create(files) : null;
    }

    /**
     * The app's internal files folder, always available.
     */
    public String getDefaultDirectory() {
        return create(AlvovanApplication.getAppContext().getFilesDir());
    }

    private static String create(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
