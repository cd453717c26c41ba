package com.alvovan.util;

import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AppDirectories;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers around the media read through a URI or probed by ffmpeg.
 */
public class MediaInfoUtil {

    /**
     * Copies the content behind the URI to a new file in the temp directory, named with the
     * extension of its MIME type (e.g. "tmp_123456789.mp4"). Returns the file path, or null when
     * the content could not be read.
     */
    public static String copyUriToTempFile(Activity activity, Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        String path = FileUtils.createTempFileName(extension != null ? extension : "mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(path);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return path;
        } catch (Exception e) {
            AppLog.error("MediaInfoUtil.copyUriToTempFile, " + uri + ": " + e.toString());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * True when the probed frame rate can be passed to ffmpeg's "-r": at least 1 and at most 120
     * frames per second (a probe may report 0 or a time base such as 90000).
     */
    public static boolean hasValidFrameRate(AVInfo avInfo) {
        return avInfo != null && avInfo.m_FrameRate >= 1 && avInfo.m_FrameRate <= 120;
    }
}
