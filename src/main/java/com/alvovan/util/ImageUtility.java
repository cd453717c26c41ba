/*
 * Bitmap and image-file helpers for the gallery: they apply EXIF orientation or a plain rotation
 * to bitmaps, save bitmaps as PNG or JPEG, read EXIF tags, and hand images to other apps through
 * share and wallpaper intents. The share paths resolve each image to a Uri through getImageUri.
 * They fall back from a direct intent to a chooser, then to a text/plain chooser, before giving up
 * with a toast and a logged exception. createTempImageFromUri ties the pieces together: it reads
 * EXIF from a content stream, decodes a sampled bitmap, rotates it, saves it as a temporary JPEG
 * and registers it with ImageManager.
 */
package com.alvovan.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.exp.AlvovanFailException;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.ImageManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Set;

public class ImageUtility {

    /**
     * Turns the bitmap upright per EXIF orientation codes 1 to 8. Code 1 and any other value
     * return the source as is, including the 0 that readExifFromInterface uses for a missing tag.
     * On success the source is recycled and must not be used again. On OutOfMemoryError it returns
     * null and leaves the source unrecycled.
     */
    public static Bitmap applyExifOrientation(Bitmap srcid,
                                              ExifData exifData) {
        Matrix matrix = new Matrix();
        switch (exifData.orientation) {
            case 1: // Normal
            {
                // no-op
                return srcid;
            }
            case 2: // Flip horizontal
            {
                matrix.setScale(-1, 1);
                break;
            }
            case 3: // Rotate 180
            {
                matrix.setRotate(180);
                break;
            }
            case 4: // Flip vertical
            {
                // Rotating 180 and then mirroring horizontally equals a vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            }
            case 5: // Transpose, Rotate 90 + Flip horizontal
            {
                // postScale appends to the matrix, so the mirror is applied after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            }
            case 6: // Rotate 90
            {
                matrix.setRotate(90);
                break;
            }
            case 7: // Transverse, Rotate 270 + Flip horizontal
            {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            }
            case 8: // Rotate 270
            {
                matrix.setRotate(-90);
                break;
            }
            default: {
                return srcid;
            }
        }
        Bitmap resultBitmap = null;
        try {
            // The final true asks for filtering. The result's width and height swap for the 90 and
            // 270 degree cases.
            resultBitmap = Bitmap.createBitmap(srcid, 0, 0, srcid.getWidth(), srcid.getHeight(),
                    matrix, true);
            srcid.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            resultBitmap = null;
        }
        return resultBitmap;
    }

    /**
     * Asks for confirmation first; the file is decoded and set as wallpaper only inside the
     * positive button's click handler. A null image shows nothing.
     */
    public static void setAsWallpaper(final Activity activity, final ImageInfo image) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageUtility.setCheckedImageAsWallpaper");
        }

        if (null != image) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.SET_AS_WALLPAPER_CONFIRMATION))
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(R.string.YES),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(image.fullPath);
                                    // An undecodable file leaves the wallpaper unchanged with no
                                    // message.
                                    if (bitmap != null) {
                                        WallpaperManager manager = WallpaperManager.getInstance(activity);
                                        try {
                                            manager.setBitmap(bitmap);
                                        } catch (IOException e) {
                                            Toast.makeText(activity, "IO Error occurred!", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        // The bitmap is recycled after the attempt whether or not
                                        // setBitmap failed.
                                        bitmap.recycle();
                                    }
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static void shareCheckedImages(Activity activity, ImageSelection sel) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageUtility.shareCheckedImages");
        }
        if (!sel.isEmpty()) {
            if (sel.getCount() == 1) {
                ImageInfo img = sel.getFirstSelected();
                shareSingleImage(activity, img);
            } else {
                ShareCompat.IntentBuilder sharedIntentBuilder = ShareCompat.IntentBuilder.from(activity)
                        .setType("image/*")
                        .setChooserTitle("Share image using");
                Set<ImageInfo> images = sel.getSelectedImages();
                for (ImageInfo img : images) {
                    Uri imgUri = getImageUri(activity, img);
                    sharedIntentBuilder.addStream(imgUri);
                }
                Intent share = sharedIntentBuilder.getIntent();
                // Lets the receiving app read the content Uris passed as streams.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Tries the plain intent, then a chooser, then a chooser typed text/plain. Only
                // when none resolves is the user told and a failure logged with each image's info.
                if (share.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(share);
                } else {
                    Intent createChooser = sharedIntentBuilder.createChooserIntent();
                    createChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (createChooser.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(createChooser);
                    } else {
                        // The type changes on the builder itself, so the chooser built next
                        // carries text/plain with the same streams.
                        sharedIntentBuilder.setType("text/plain");
                        createChooser = sharedIntentBuilder.createChooserIntent();
                        createChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (createChooser.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(createChooser);
                        } else {
                            final String shareNotSupportedMsg = "No client support this content";
                            Toast.makeText(activity, shareNotSupportedMsg, Toast.LENGTH_SHORT).show();

                            for (ImageInfo img : images) {
                                img.logInfo("Share images failed!");
                            }
                            final AlvovanFailException exception = new AlvovanFailException();
                            CrashlyticsWrapper.logException(exception);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same fallback chain as the multi-image branch of shareCheckedImages, but with the
     * file's own MIME type. The failure report carries that type and the Uri joined by "|".
     */
    public static void shareSingleImage(final Activity activity, final ImageInfo img) {
        final Uri imgUri = getImageUri(activity, img);
        final String mimeType = getMimeType(img);

        final ShareCompat.IntentBuilder sharedIntentBuilder = ShareCompat.IntentBuilder.from(activity)
                .setType(mimeType)
                .setStream(imgUri)
                .setChooserTitle("Share image using");
        Intent shareIntent = sharedIntentBuilder.getIntent();
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } else {
            shareIntent = sharedIntentBuilder.createChooserIntent();
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(shareIntent);
            } else {
                shareIntent = sharedIntentBuilder.setType("text/plain").createChooserIntent();
                if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(shareIntent);
                } else {
                    final String shareNotSupportedMsg = "No client support this content";
                    Toast.makeText(activity, shareNotSupportedMsg, Toast.LENGTH_SHORT).show();
                    img.logInfo("Share image failed");
                    final AlvovanFailException exception = new AlvovanFailException(mimeType + "|" + imgUri.toString());
                    CrashlyticsWrapper.logException(exception);
                }
            }
        }
    }

    /**
     * A Uri stored on the image wins; otherwise FileUtils builds one from fullPath.
     */
    public static Uri getImageUri(Activity activity, ImageInfo image) {
        Uri uri = null;
        if (null != image.uri) {
            uri = image.uri;
        } else {
            uri = FileUtils.getFileUri(activity, image.fullPath);
        }
        return uri;
    }

    public static String getMimeType(ImageInfo image) {
        String mimeType = null;
        MimeTypeUtils.MimeInfo mimeInfo = MimeTypeUtils.getMimeInfo(image.fullPath);
        if (null != mimeInfo) {
            mimeType = mimeInfo.mimeType;
        }
        if (null == mimeType || mimeType.isEmpty()) {
            mimeType = "image/*";
        }
        return mimeType;
    }

    /**
     * Shares a copy rather than the file itself: the copy gets a random name 0..999999 with the
     * same extension in the temp directory and is registered with CacheCleaner. If copying fails,
     * the original path is shared instead.
     */
    public static void shareImageFile(Activity activity, String fileName) {
        final String ext = FileUtils.getExtension(fileName);
        final String tempDir = AppDirectories.getInstance().getTempDirectory();
        final String tempFileName = tempDir + "/" + ((int) (Math.random() * 1000000)) + "." + ext;
        if (FileUtils.copyFile(fileName, tempFileName)) {
            CacheCleaner.getInstance().addFile(tempFileName);
            fileName = tempFileName;
        }
        if (AppConfig.DEBUG_LOGGING)
            AppLog.debug("ImageUtility.shareImage: " + fileName);
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Uri uri = FileUtils.getFileUri(activity, fileName);
        // check if it is a .png format
        if (ext.equalsIgnoreCase("png")) {
            i.setType("image/png");
        } else {
            // Any extension other than png, in any letter case, is announced as JPEG.
            i.setType("image/jpeg");
        }
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Always goes through a chooser, unlike the other share helpers, which try the direct
        // intent first.
        activity.startActivity(Intent.createChooser(i, "Share image using"));
    }

    /**
     * Rotate an image if required.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        // do  nothing if not needed
        if (0 == rotation || null == source) {
            return source;
        }
        // create a matrix
        final Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap then sizes the result to the transformed bounds,
        // so a 90 degree turn of a 400x300 bitmap gives 300x400.
        matrix.setRotate(rotation, source.getWidth() / 2f, source.getHeight() / 2f);

        Bitmap rotated = null;
        try {
            // create a rotated bitmap
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can hand back the source itself, and recycling that would destroy the
            // result.
            if (source != rotated) {
                // recycle the old one
                source.recycle();
            }
        } catch (OutOfMemoryError e) {
            // out of memory happens
            rotated = source;
        }
        // On OutOfMemoryError the unrotated source comes back, so callers cannot tell from the
        // result whether rotation happened.
        return rotated;
    }

    /**
     * Saves the given bitmap to the given location
     *
     * @param keepFormat - if TRUE and the image is PNG or JPG, the given location is kept
     * @return the path written, or null when the file could not be written
     */
    public static String saveImage(Bitmap imageBitmap,
                                   boolean keepFormat,
                                   String location) {

        final boolean isWritable = FileUtils.isWritableDir(FileUtils.getParentPath(location));
        final boolean isOnExternal = FileUtils.isExternalPath(location);

        final String inputExt = FileUtils.getExtension(location);

        // Only .png and .jpg count, in any letter case, so keepFormat with a .jpeg file still gets
        // a new name.
        final boolean keepExtension = keepFormat && (inputExt.equalsIgnoreCase("PNG") || inputExt.equalsIgnoreCase("JPG"));
        String saveFileName = location;
        if (!keepExtension) {
            // An unwritable or external parent sends the file to the output directory. Otherwise it
            // goes next to the original. Either way the name gets "_" plus a random 0..999 and the
            // original extension.
            if (!isWritable || isOnExternal) {
                saveFileName = AppDirectories.getInstance().getOutputDirectory() + "/"
                        + FileUtils.getFileNameWithoutExtension(location) + String.format(Locale.US, "_%d", (int) (Math.random() * 1000)) + ".";
            } else {
                saveFileName = FileUtils.getParentPath(location) + "/" + FileUtils.getFileNameWithoutExtension(location)
                        + String.format(Locale.US, "_%d", (int) (Math.random() * 1000)) + ".";
            }
            // For example, dir/a.jpeg becomes a_417.jpeg, either in the output directory or in
            // dir, depending on the two checks above.
            saveFileName += inputExt;
        }

        boolean saved;
        // The extension alone picks the encoder. png writes PNG; every other extension, such as
        // webp, writes JPEG bytes under that name.
        if (inputExt.equalsIgnoreCase("PNG")) {
            saved = savePngFile(imageBitmap, saveFileName);
        } else {
            saved = saveJpgFile(imageBitmap, saveFileName);
        }
        return saved ? saveFileName : null;
    }

    /**
     * Encodes to PNG at filename; Android ignores the quality value of 90 for lossless PNG.
     * Exceptions are logged and reported, and give false.
     */
    public static boolean savePngFile(Bitmap imageBitmap,
                                      String filename) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("ImageUtility.saveBitmapToPNGFile, file: " + filename);
        }
        boolean result = false;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            result = imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.toString());
            CrashlyticsWrapper.logException(e);
        }
        return result;
    }

    /**
     * Encodes to JPEG at quality 90, overwriting any existing file at that path. Exceptions give
     * false after logging.
     */
    public static boolean saveJpgFile(Bitmap imageBitmap,
                                      String filename) {
        if (AppConfig.DEBUG_LOGGING)
            AppLog.debug("ImageUtility.saveBitmapToJPGFile, file: " + filename);
        boolean result = false;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            result = imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // A compress failure is logged and returned; the file may already exist, empty or
            // partial.
            if (!result) {
                AppLog.warn("ImageUtility.saveBitmapToJPGFile, FAILED!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.toString());
            CrashlyticsWrapper.logException(e);
        }
        return result;
    }

    /**
     * Builds a newline-separated report of sixteen EXIF tags, each as "label: value", with missing
     * tags shown empty. A file that cannot be read yields an empty string.
     */
    public static String getExifInfo(String fileName) {
        String exifInfo = "";
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            exifInfo += "Date & Time: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_DATETIME) + "\n";
            exifInfo += "Flash: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_FLASH) + "\n";
            exifInfo += "Focal Length: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_FOCAL_LENGTH) + "\n";
            exifInfo += "GPS Datestamp: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_DATESTAMP) + "\n";
            exifInfo += "GPS Latitude: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_LATITUDE) + "\n";
            exifInfo += "GPS Latitude Ref: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_LATITUDE_REF) + "\n";
            exifInfo += "GPS Longitude: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_LONGITUDE) + "\n";
            exifInfo += "GPS Longitude Ref: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_LONGITUDE_REF) + "\n";
            exifInfo += "GPS Processing Method: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_PROCESSING_METHOD) + "\n";
            exifInfo += "GPS Timestamp: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_GPS_TIMESTAMP) + "\n";
            exifInfo += "Image Length: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_IMAGE_LENGTH) + "\n";
            exifInfo += "Image Width: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_IMAGE_WIDTH) + "\n";
            exifInfo += "Camera Make: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_MAKE) + "\n";
            exifInfo += "Camera Model: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_MODEL) + "\n";
            exifInfo += "Camera Orientation: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_ORIENTATION) + "\n";
            exifInfo += "Camera White Balance: " + getExifAttribute(exifInterface, android.support.media.ExifInterface.TAG_WHITE_BALANCE) + "\n";
        } catch (IOException e) {
            e.printStackTrace();
            exifInfo = "";
        }
        return exifInfo;
    }

    private static String getExifAttribute(final ExifInterface exifInterface, final String tag) {
        String value = exifInterface.getAttribute(tag);
        if (null == value) {
            value = "";
        }
        return value;
    }

    /**
     * Only the three pure rotation codes map to angles; normal, mirrored and unknown codes all
     * give 0.
     */
    public static int exifOrientationToDegrees(final int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns null when the stream cannot be parsed.
     */
    public static ExifData readExifFromStream(final InputStream stream) {
        ExifData data = null;
        try {
            final ExifInterface exifInterface = new ExifInterface(stream);
            data = ImageUtility.readExifFromInterface(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null when the file cannot be read or parsed.
     */
    public static ExifData readExifFromPath(final String path) {
        ExifData data = null;
        try {
            final ExifInterface exifInterface = new ExifInterface(path);
            data = ImageUtility.readExifFromInterface(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Missing tags read as 0. An orientation of 0 makes applyExifOrientation return the bitmap
     * untouched.
     */
    private static ExifData readExifFromInterface(final ExifInterface exifInterface) {
        ExifData data = new ExifData();
        data.orientation = exifInterface.getAttributeInt(android.support.media.ExifInterface.TAG_ORIENTATION, 0);
        data.imageWidth = exifInterface.getAttributeInt(android.support.media.ExifInterface.TAG_IMAGE_WIDTH, 0);
        data.imageHeight = exifInterface.getAttributeInt(android.support.media.ExifInterface.TAG_IMAGE_LENGTH, 0);
        return data;
    }

    /**
     * Builds a gallery entry for an image reached by Uri. It reads EXIF, decodes a sampled bitmap,
     * bakes the EXIF rotation into the pixels, saves a temporary JPEG and registers it with
     * ImageManager. Any failure is logged and yields null. A Uri without an authority yields null
     * without any attempt.
     */
    public static ImageInfo createTempImageFromUri(final Activity activity, final Uri imageUri) {
        ImageInfo temporaryImage = null;
        if (imageUri.getAuthority() != null) {
            AppLog.info("ViewImageActivity.createTempImageFromUri, authority: " + imageUri.getAuthority());
            InputStream imageStream = null;
            try {
                final ContentResolver contentResolver = AlvovanApplication.getAppContext().getContentResolver();
                imageStream = contentResolver.openInputStream(imageUri);
                // A null from readExifFromStream makes the next line throw, which the catch below
                // turns into a null result.
                final ExifData exifData = readExifFromStream(imageStream);
                final int degrees = exifOrientationToDegrees(exifData.orientation);
                AppLog.info("ViewImageActivity.createTempImageFromUri, image orientation: " + exifData.orientation + " degrees: " + degrees);
                // The first stream has been consumed by the EXIF parser, so decoding needs a fresh
                // one.
                imageStream.close();
                imageStream = contentResolver.openInputStream(imageUri);
                // The sampling target is the larger of the UI's maximum width and height.
                Bitmap originalImage = UiUtils.decodeSampledBitmap(imageStream, exifData, Math.max(UiUtils.getMaxWidth(), UiUtils.getMaxHeight()));
                Bitmap exifRotatedImage = ImageUtility.applyExifOrientation(originalImage, exifData);
                // A null here means rotation ran out of memory, so nothing is saved and null is
                // returned.
                if (null != exifRotatedImage) {
                    final String temporaryImageFileName = FileUtils.createTempFileName("jpg");
                    if (!saveJpgFile(exifRotatedImage, temporaryImageFileName)) {
                        throw new IOException("cannot write " + temporaryImageFileName);
                    }
                    temporaryImage = ImageManager.getInstance(activity).addImageFromFile(temporaryImageFileName);
                    // The rotated bitmap is kept as the thumbnail, so it must not be recycled
                    // here.
                    temporaryImage.thumbnail = exifRotatedImage;
                }
            } catch (Throwable e) {
                AppLog.error("ViewImageActivity.createTempImageFromUri, exception: " + e.toString());
            } finally {
                // Closes whichever stream is still open. That is the first stream if the failure
                // came before its explicit close.
                if (null != imageStream) {
                    try {
                        imageStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return temporaryImage;
    }
}
