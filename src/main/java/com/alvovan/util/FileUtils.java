package com.alvovan.util;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;

import com.alvovan.AlvovanApplication;
import com.alvovan.videokit.AppDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Static helpers for files given by their full path: names, extensions, checks, copies and the
 * content URIs handed to other apps.
 */
public class FileUtils {

    /**
     * Authority suffix of the app's FileProvider (declared in the manifest).
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Copies a file; false when the copy failed.
     */
    public static boolean copyFile(String sourcePath, String destinationPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            AppLog.error("FileUtils.copyFile, " + sourcePath + " -> " + destinationPath + ": " + e.toString());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * A new file path in the temp directory with the given extension, e.g. "png" gives
     * "<temp>/tmp_123456789.png". The file itself is not created.
     */
    public static String createTempFileName(String extension) {
        return AppDirectories.getInstance().getTempDirectory() + "/tmp_" + System.nanoTime() + "." + extension;
    }

    /**
     * Deletes a file; true when it is gone.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * True when the path names an existing file or folder; false for null.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A size in bytes as text for the user, e.g. "1.50 MB".
     */
    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(AlvovanApplication.getAppContext(), size);
    }

    /**
     * Extension without the dot, e.g. "/a/b.mp4" gives "mp4"; "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The extension in lower case, e.g. "/a/b.MP3" gives "mp3".
     */
    public static String getNormalizedExtension(String path) {
        return getExtension(path).toLowerCase(Locale.US);
    }

    /**
     * File name with its extension, e.g. "/a/b.mp4" gives "b.mp4".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * File name without folder and extension, e.g. "/a/b.mp4" gives "b".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Folder of the file, e.g. "/a/b.mp4" gives "/a"; null for a bare name.
     */
    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * A content URI of the file, readable by the app it is handed to with
     * FLAG_GRANT_READ_URI_PERMISSION.
     */
    public static Uri getFileUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, new File(path));
    }

    /**
     * True when the file exists and is not empty.
     */
    public static boolean hasContent(String path) {
        return new File(path).length() > 0;
    }

    /**
     * True when the path lies on a removable storage volume (an SD card), where the app cannot
     * write through file paths.
     */
    public static boolean isExternalPath(String path) {
        String[] volumes = ExternalStorage.getStorageDirectories();
        if (path != null && volumes != null) {
            for (String volume : volumes) {
                if (path.startsWith(volume + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the file exists and can leave its folder, i.e. the folder is writable.
     */
    public static boolean isMovable(String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        return file.exists() && folder != null && folder.canWrite();
    }

    /**
     * True when the folder exists and files can be written into it.
     */
    public static boolean isWritableDir(String path) {
        if (path == null) {
            return false;
        }
        File folder = new File(path);
        return folder.isDirectory() && folder.canWrite();
    }

    /**
     * True when the file can be renamed to the new path: the target is free and its folder is
     * writable.
     */
    public static boolean renamePossible(String path, String newPath) {
        File target = new File(newPath);
        return new File(path).exists() && !target.exists() && isWritableDir(target.getParent());
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
