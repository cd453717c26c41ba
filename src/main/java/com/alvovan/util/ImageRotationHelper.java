/*
 * Rotates a gallery image by updating both its MediaStore orientation column and the EXIF
 * orientation tag in the file itself. rotateImageBy drives the work. It computes both new angles,
 * writes the MediaStore row through setDegreesRotated and writes EXIF through
 * writeExifOrientation. It then clears the image's cached EXIF data and reloads the ImageManager
 * so later reads see the change.
 */
package com.alvovan.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.ImageManager;

/**
 * ImageRotationHelper
 */
public class ImageRotationHelper {

    public ImageRotationHelper(ContentResolver resolver) {
        contentResolver = resolver;
    }

    /**
     * Writes degrees into the image's MediaStore row, matched by its _ID, and tags the row's
     * description as rotated. The in-memory ImageInfo is changed first, so it holds the new value
     * even when the update matches no row.
     */
    public static void setDegreesRotated(Activity activity,
                                         ImageInfo img,
                                         int degrees) {
        AppLog.debug("ImageRotationHelper.setDegreesRotated, img.m_Orientation: " + img.getMediaStoreOrientation() + " degrees: " + degrees);
        // Equal angles skip the database write entirely, leaving only a warning in the log.
        if (img.getMediaStoreOrientation() != degrees) {
            img.setMediaStoreOrientation(degrees);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.ORIENTATION, img.getMediaStoreOrientation());
            values.put(MediaStore.Images.Media.DESCRIPTION, ImageInfo.ROTATED_IMAGE_TAG);
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = activity.getContentResolver();
            String selectionClause = "_ID=" + img.id;
            int result = cr.update(imageUri, values, selectionClause, null);
            if (result <= 0) {
                AppLog.error("ImageRotationHelper.setDegreesRotated, updating orientation failed!");
            } else {
                AppLog.info("ImageRotationHelper.setDegreesRotated, image orientation successfully updated.");
                ImageManager.getInstance(activity);
            }
        } else {
            AppLog.warn("ImageRotationHelper.setDegreesRotated, no need to change orientation!");
        }
    }

    /**
     * Maps an angle to one of the four EXIF rotation codes and saves it into the file at fullPath.
     * Failures are logged and reported, never thrown.
     */
    private void writeExifOrientation(ImageInfo img,
                                      int degrees) {
        try {
            int orientationIndicator;
            // Normalises to 0..359, so -90 becomes 270 and 450 becomes 90. Any angle that is not
            // 90, 180 or 270 after this falls to ORIENTATION_NORMAL.
            degrees = degrees % 360;
            degrees = (degrees < 0) ? degrees + 360 : degrees;
            switch (degrees) {
                case 90:
                    orientationIndicator = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientationIndicator = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientationIndicator = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    orientationIndicator = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }

            final ExifInterface exif = new ExifInterface(img.fullPath);
            exif.setAttribute(android.support.media.ExifInterface.TAG_ORIENTATION, String.valueOf(orientationIndicator));
            exif.saveAttributes();
        } catch (Exception e) {
            AppLog.error("unable to save exif data with new orientation, " + e.toString());
            CrashlyticsWrapper.logException(e);
        }
    }

    /**
     * Rotates the given image by the given degrees.
     */
    public boolean rotateImageBy(Activity activity,
                                 ImageInfo img,
                                 int degrees) {
        // The MediaStore value is normalised to 0..359 here: 0 plus -90 becomes 270.
        int newMediaStoreRotation = (img.getMediaStoreOrientation() + degrees) % 360;
        newMediaStoreRotation = (newMediaStoreRotation < 0) ? newMediaStoreRotation + 360 : newMediaStoreRotation;
        // This sum is not normalised here; writeExifOrientation does that, so 270 plus 180 = 450
        // is written as 90.
        int newExifRotation = (img.getEffectiveOrientation() + degrees) % 360;

        // MediaStore is updated before the file's EXIF tag. Each step logs its own failure and
        // neither stops the other.
        setDegreesRotated(activity, img, newMediaStoreRotation);
        writeExifOrientation(img, newExifRotation);

        // reset cached exif data and reload it again
        img.setExifData(null);

        ImageManager.getInstance(activity).reload();

        AppLog.debug("ImageRotationHelper.rotateImageBy, img exif data: " + ImageUtility.getExifInfo(img.fullPath));
        // Always reports success, whatever the two writes did.
        return true;
    }

    private static final String[] idProjection = {MediaStore.Images.Media._ID};

    private ContentResolver contentResolver = null;
}
