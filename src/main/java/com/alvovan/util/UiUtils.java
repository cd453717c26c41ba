package com.alvovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.ads.RewardedAdManager;
import com.alvovan.gui.ImageSize;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.PreviewActionHandler;
import com.alvovan.videokit.VideoInfo;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and the command generators: time and name formatting, media list
 * checks, bitmap decoding, messages and dialogs.
 */
public class UiUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final Random random = new Random();

    /**
     * Characters that break a file name inside an ffmpeg command or a concat list: control
     * characters (line breaks), quotes, backslash, path and drive separators, wildcards and '%'.
     */
    private static final Pattern UNSAFE_NAME_CHARS = Pattern.compile("[\\p{Cntrl}'\"\\\\/:*?<>|%]");

    /// time and names

    /**
     * Milliseconds as seconds for ffmpeg time options and filter values, e.g. 1500 gives "1.500"
     * and -250 gives "-0.250".
     */
    public static String formatSeconds(int ms) {
        long abs = Math.abs((long) ms);
        return String.format(Locale.US, "%s%d.%03d", ms < 0 ? "-" : "", abs / 1000, abs % 1000);
    }

    /**
     * Milliseconds as "HH:MM:SS", followed by ".mmm" when withMillis is set, e.g. 83456 gives
     * "00:01:23" or "00:01:23.456". Both forms are also valid ffmpeg times.
     */
    public static String formatTime(int ms, boolean withMillis) {
        long abs = Math.abs((long) ms);
        String text = String.format(Locale.US, "%s%02d:%02d:%02d", ms < 0 ? "-" : "",
                abs / 3600000, (abs / 60000) % 60, (abs / 1000) % 60);
        if (withMillis) {
            text += String.format(Locale.US, ".%03d", abs % 1000);
        }
        return text;
    }

    /**
     * The current local time for output file names, e.g. "20240131_154501".
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Random lower-case letters and digits, for temporary file names and filter labels.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Replaces the extension of the file name in path (the part after its last dot) with
     * extension, given without the dot; a name without extension gets one appended.
     */
    public static String replaceExtension(String path, String extension) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String base = (dot > slash) ? path.substring(0, dot) : path;
        return base + "." + extension;
    }

    /**
     * Replaces the characters of UNSAFE_NAME_CHARS in a file name with '_'.
     */
    public static String sanitizeFileName(String fileName) {
        return UNSAFE_NAME_CHARS.matcher(fileName).replaceAll("_");
    }

    /**
     * True when the file name holds a character of UNSAFE_NAME_CHARS, so the file is better
     * handed to ffmpeg through a copy with a plain name.
     */
    public static boolean needsTempCopy(String fileName) {
        return UNSAFE_NAME_CHARS.matcher(fileName).find();
    }

    /**
     * True when the extension is missing or not in lower case, so the file is better handed to
     * ffmpeg through a copy with its normalized extension.
     */
    public static boolean needsRenaming(String extension) {
        return TextUtils.isEmpty(extension) || !extension.equals(extension.toLowerCase(Locale.US));
    }

    /**
     * Escapes a path for a single-quoted filter option value such as amovie='...': first for
     * the option parser (backslash, quote and ':'), then each quote for the quoted graph text.
     */
    public static String escapeForFilter(String path) {
        String value = path.replace("\\", "\\\\").replace("'", "\\'").replace(":", "\\:");
        return value.replace("'", "'\\''");
    }

    /**
     * Width of a "WIDTHxHEIGHT" size, e.g. 1280 for "1280x720".
     */
    public static int parseWidth(String size) {
        return Integer.parseInt(size.substring(0, size.indexOf('x')).trim());
    }

    /**
     * Height of a "WIDTHxHEIGHT" size, e.g. 720 for "1280x720".
     */
    public static int parseHeight(String size) {
        return Integer.parseInt(size.substring(size.indexOf('x') + 1).trim());
    }

    /// media lists

    /**
     * True when the video has no audio stream.
     */
    public static boolean lacksAudio(VideoInfo video) {
        AVInfo info = video.getAvInfo();
        return info == null || info.m_NumOfAudioStreams < 1;
    }

    /**
     * True when none of the videos has an audio stream.
     */
    public static boolean allWithoutAudio(List<VideoInfo> videos) {
        for (VideoInfo video : videos) {
            if (!lacksAudio(video)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when all videos have the same video codec and the same audio codec. A video without
     * AV info never matches.
     */
    public static boolean haveSameCodecs(List<VideoInfo> videos) {
        return haveSameCodecs(videos, true);
    }

    /**
     * True when all videos have the same video codec. A video without AV info never matches.
     */
    public static boolean haveSameVideoCodec(List<VideoInfo> videos) {
        return haveSameCodecs(videos, false);
    }

    private static boolean haveSameCodecs(List<VideoInfo> videos, boolean compareAudio) {
        AVInfo first = null;
        for (VideoInfo video : videos) {
            AVInfo info = video.getAvInfo();
            if (info == null) {
                return false;
            }
            if (first == null) {
                first = info;
            } else if (!TextUtils.equals(first.m_VideoCodecName, info.m_VideoCodecName)
                    || (compareAudio && !TextUtils.equals(first.m_AudioCodecName, info.m_AudioCodecName))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when all videos show the same "WxH" once their rotation is applied.
     */
    public static boolean haveSameResolution(List<VideoInfo> videos) {
        String first = null;
        for (VideoInfo video : videos) {
            String resolution = video.getResolution(true);
            if (first == null) {
                first = resolution;
            } else if (!first.equals(resolution)) {
                return false;
            }
        }
        return true;
    }

    /// free space

    /**
     * True when the storage holding path (a file or folder, which need not exist yet) has at
     * least requiredBytes free.
     */
    public static boolean hasEnoughSpace(Activity activity, long requiredBytes, String path) {
        File dir = new File(path).getAbsoluteFile();
        while (!dir.exists()) {
            dir = dir.getParentFile();
        }
        long freeBytes = dir.getUsableSpace();
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("UiUtils.hasEnoughSpace, required: " + requiredBytes + " free: " + freeBytes);
        }
        return freeBytes >= requiredBytes;
    }

    /**
     * As above, with the sum of the videos' file sizes as the required space.
     */
    public static boolean hasEnoughSpace(Activity activity, List<VideoInfo> videos, String path) {
        long requiredBytes = 0;
        for (VideoInfo video : videos) {
            requiredBytes += video.size;
        }
        return hasEnoughSpace(activity, requiredBytes, path);
    }

    /// bitmaps

    /**
     * Size of the image in the file, read from its header only; -1 x -1 when it cannot be read.
     */
    public static ImageSize getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ImageSize size = new ImageSize();
        size.width = options.outWidth;
        size.height = options.outHeight;
        return size;
    }

    public static int getImageWidth(String path) {
        return getImageSize(new File(path)).width;
    }

    /**
     * Decodes the image file with the largest power-of-two subsampling that keeps its longer side
     * at or above maxSize.
     */
    public static Bitmap decodeSampledBitmap(File file, int maxSize) {
        ImageSize size = getImageSize(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(Math.max(size.width, size.height), maxSize);
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes the image stream like decodeSampledBitmap(File, int); the stream can be read only
     * once, so the image size comes from its EXIF data (no subsampling when that has none).
     */
    public static Bitmap decodeSampledBitmap(InputStream stream, ExifData exifData, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(Math.max(exifData.imageWidth, exifData.imageHeight), maxSize);
        return BitmapFactory.decodeStream(stream, null, options);
    }

    private static int calculateSampleSize(int longerSide, int maxSize) {
        int sampleSize = 1;
        if (maxSize > 0) {
            while (longerSide / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Display width in pixels, the bound for decoded images.
     */
    public static int getMaxWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Display height in pixels, the bound for decoded images.
     */
    public static int getMaxHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /// screens

    /**
     * Gives the status bar the app colour; called before setContentView.
     */
    public static void applyTheme(AppCompatActivity activity) {
        ActivityUtils.setStatusBarColor(activity);
    }

    /**
     * Keeps the screen on while a video screen is shown; called before setContentView.
     */
    public static void applyWindowSettings(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Finishes the activity and all activities below it in the task.
     */
    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message with an OK button and returns the shown dialog.
     */
    public static Dialog showMessageDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * Dismisses the dialog; a failure (e.g. its window is already gone) is only logged.
     */
    public static void dismissDialog(ProgressDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Throwable t) {
            AppLog.error("UiUtils.dismissDialog: " + t.toString());
        }
    }

    /**
     * Offers the Pro version: the title, then the limitation message and the Pro text. The
     * positive button opens the app's store page.
     */
    public static void showProVersionDialog(Activity activity, int titleId, int messageId, int textId) {
        showStoreDialog(activity, activity.getString(titleId),
                activity.getString(messageId) + "\n\n" + activity.getString(textId));
    }

    /**
     * Offers the upgrade with the given message and title; null and 0 stand for the default Pro
     * text and title. The positive button opens the app's store page.
     */
    public static void showUpgradeDialog(Activity activity, String message, int titleId) {
        showStoreDialog(activity,
                activity.getString(titleId != 0 ? titleId : R.string.buy_alvovan_pro_title),
                message != null ? message : activity.getString(R.string.buy_alvovan_pro_text));
    }

    private static void showStoreDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.GET_PRO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.NO_THANKS, null)
                .show();
    }

    /**
     * Tells that the free version only makes a preview; the preview button hands actionId back
     * to the handler, the other button opens the app's store page.
     */
    public static void showPreview(final FragmentActivity activity, final PreviewActionHandler handler,
                                   final int actionId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.buy_alvovan_pro_title)
                .setMessage(R.string.FREE_VERSION_PREVIEW_TEXT)
                .setPositiveButton(R.string.PREVIEW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.executePreviewAction(actionId);
                    }
                })
                .setNeutralButton(R.string.GET_PRO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private static void openStorePage(Activity activity) {
        openPage(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public static void openFacebookPage(Activity activity) {
        openPage(activity, activity.getString(R.string.facebook_page_url));
    }

    public static void openTwitterPage(Activity activity) {
        openPage(activity, activity.getString(R.string.twitter_page_url));
    }

    private static void openPage(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.error("UiUtils.openPage, no app opens " + url);
        }
    }

    /// ads

    /**
     * Ads are shown in the free version, while no rewarded ad has unlocked the Pro mode and the
     * device is online.
     */
    public static boolean shouldShowAds(Context context) {
        return !AppConfig.isFeatureEnabled()
                && !RewardedAdManager.getInstance().isRewardActive()
                && isOnline(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().a();
    }
}
