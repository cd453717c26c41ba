/*
 * Holds metadata for one image file and fills some of it lazily from the file: the modification
 * date, the Exif data and, when marked negative, the width and height. State moves through an
 * Android Bundle via saveToBundle and restoreFromBundle, which use matching class-prefixed keys.
 * reset returns every field to its declared default so an instance can be reused. Equality and
 * hash code look only at id and size, while compareTo orders by position. Thumbnail and URI are
 * transient, so Java serialization skips them.
 */
package com.alvovan.videokit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.alvovan.gui.ImageSize;
import com.alvovan.util.AppLog;
import com.alvovan.util.ExifData;
import com.alvovan.util.FileUtils;
import com.alvovan.util.ImageUtility;
import com.alvovan.util.UiUtils;

import java.io.File;
import java.io.Serializable;

public class ImageInfo
       implements Serializable, Comparable {

	/**
	 * isAlvoVanImage tests descriptions for the same text as this name.
	 */
	public static String APP_NAME = "AlvoVan";
	public static String ROTATED_IMAGE_TAG = "AlvoVan Image Rotated";

    /*
     * Image id.
     */
    public int id = 0;
    /**
     * Media store orientation.
     * Note that this value may be different than the Exif orientation.
     */
    private int mediaStoreOrientation = 0;
    /**
     * Image width.
     */
    private int width = 0;
    /**
     * Image height.
     */
    private int height = 0;
    /*
     * Bucket ID for the image.
     */
    public Integer bucketId = null;
    /**
     * Full path with the file name.
     */
    public String fullPath = null;
    /**
     * File name without the extension.
     */
    public String fileNameWithoutExt = null;
    /**
     * Display name of the file.
     */
    public String displayName = null;
    /*
     * Image format.
     */
    public String format = null;
    /*
     * Image size.
     */
    public int size = 0;
    /**
     * Image position, used for sorting.
     */
    public int position = -1;
    /*
     * Image thumbnail.
     */
    public transient Bitmap thumbnail = null;
    /**
     * Image URI.
     */
    public transient Uri uri = null;
    /**
     * Image description.
     */
    public String description = null;
    /**
     * Image Exif data.
     */
    private ExifData exifData = null;
    /**
     * File last modification date.
     */
    private long dateModified = -1;
    /**
     * Cached File for fullPath; it is created on the first getDateModified call that needs it and
     * cleared by reset.
     */
    private File file = null;

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object another) {
        // Casts to ImageInfo, so comparing with any other type throws ClassCastException; the
        // order itself comes from compareToImage.
        return compareToImage((ImageInfo) another);
    }

    /**
     * Constructor
     */
    public ImageInfo() {
    }

    /**
     * Constructor
     */
    public ImageInfo(int id) {
        this.id = id;
    }

     /**
     * Constructor
     */
    public ImageInfo(String path, boolean generateId) {
        // fileNameWithoutExt and displayName both start as the file name with its extension
        // removed.
        fullPath = path;
        fileNameWithoutExt = FileUtils.getFileNameWithoutExtension(path);
        displayName = FileUtils.getFileNameWithoutExtension(path);
        if (generateId) {
            // Math.random() lies in [0, 1), so the id is zero or negative; e.g. 0.5 gives
            // -1073741823.5, truncated to -1073741823.
            id = (int) (-Math.random() * Integer.MAX_VALUE);
        }
    }

    public void setDateModified(long date) {
        dateModified = date;
    }

    public long getDateModified() {
        // A negative value means the date is not yet known, so the file's timestamp is read once
        // and cached. If fullPath is null or the read throws, the Throwable is swallowed and the
        // value stays -1, so the next call tries again. File.lastModified gives 0 for a missing
        // file, and that 0 is cached.
        if (dateModified < 0) {
            try {
                if (file == null) {
                    file = new File(fullPath);
                }
                dateModified = file.lastModified();
            } catch (Throwable t) {
            }
        }
        return dateModified;
    }

    public void saveToBundle(Bundle bundle) {
        // A null bundle is ignored. bucketId, the thumbnail, the URI and the cached File are not
        // written.
        if (bundle != null) {
            bundle.putInt("ImageInfo.m_Id", id);
            bundle.putInt("ImageInfo.m_MediaStoreOrientation", mediaStoreOrientation);
            bundle.putInt("ImageInfo.m_Width", width);
            bundle.putInt("ImageInfo.m_Height", height);
            bundle.putString("ImageInfo.m_FullPath", fullPath);
            bundle.putString("ImageInfo.m_FileNameWithoutExt", fileNameWithoutExt);
            bundle.putString("ImageInfo.m_DisplayName", displayName);
            bundle.putString("ImageInfo.m_Format", format);
            bundle.putInt("ImageInfo.m_Size", size);
            bundle.putInt("ImageInfo.m_Position", position);
            bundle.putString("ImageInfo.m_Description", description);
            bundle.putLong("ImageInfo.m_DateModified", dateModified);
            // The boolean flag tells restoreFromBundle whether ExifData wrote its own entries into
            // the same bundle.
            if (exifData != null) {
                bundle.putBoolean("ImageInfo.m_ExifData", true);
                exifData.saveState(bundle);
            } else {
                bundle.putBoolean("ImageInfo.m_ExifData", false);
            }
        }
    }

    public void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            // Defaults differ per key. A missing id keeps the current id, a missing position
            // becomes 0, and a missing date becomes -1 so getDateModified reloads it. Other
            // missing ints read as 0 and strings as null.
            id = bundle.getInt("ImageInfo.m_Id", id);
            mediaStoreOrientation = bundle.getInt("ImageInfo.m_MediaStoreOrientation");
            width = bundle.getInt("ImageInfo.m_Width");
            height = bundle.getInt("ImageInfo.m_Height");
            fullPath = bundle.getString("ImageInfo.m_FullPath");
            fileNameWithoutExt = bundle.getString("ImageInfo.m_FileNameWithoutExt");
            displayName = bundle.getString("ImageInfo.m_DisplayName");
            format = bundle.getString("ImageInfo.m_Format");
            size = bundle.getInt("ImageInfo.m_Size");
            position = bundle.getInt("ImageInfo.m_Position", 0);
            description = bundle.getString("ImageInfo.m_Description");
            dateModified = bundle.getLong("ImageInfo.m_DateModified", -1);
            // When the flag is false or missing, any existing exifData is left as it is rather
            // than cleared.
            if (bundle.getBoolean("ImageInfo.m_ExifData")) {
                exifData = new ExifData();
                exifData.restoreState(bundle);
            }
        }
    }

    public void setMediaStoreOrientation(int orientation) {
        mediaStoreOrientation = orientation;
    }

    public int getMediaStoreOrientation() {
        return mediaStoreOrientation;
    }

    public ExifData getExifData() {
        // Exif is read from the file on first use and cached; if the read yields null, later calls
        // read again.
        if (exifData == null && fullPath != null) {
            exifData = ImageUtility.readExifFromPath(fullPath);
        }
        return exifData;
    }

    /**
     * Sets the Exif data.
     * @param exif
     */
    public void setExifData(ExifData exif) {
        exifData = exif;
    }

    public int getEffectiveOrientation() {
        // Exif orientation, converted to degrees, takes precedence; the MediaStore value is used
        // only when there is no path or no Exif data.
        if (exifData == null && fullPath != null) {
            exifData = ImageUtility.readExifFromPath(fullPath);
        }
        if (exifData != null) {
            return ImageUtility.exifOrientationToDegrees(exifData.orientation);
        }
        return mediaStoreOrientation;
    }

    public void setWidth(int w) {
        width = w;
    }

    public int getWidth() {
        // Dimensions default to 0 and are loaded from the file only when set negative, e.g. after
        // setWidth(-1).
        if (width < 0) {
            loadDimensions();
        }
        return width;
    }

    public void setHeight(int h) {
        height = h;
    }

    public int getHeight() {
        if (height < 0) {
            loadDimensions();
        }
        return height;
    }

    private void loadDimensions() {
        // Needs fullPath to be set. Both dimensions are replaced at once from a single size read
        // and cast to int.
        File f = new File(fullPath);
        ImageSize imageSize = UiUtils.getImageSize(f);
        width = (int) imageSize.width;
        height = (int) imageSize.height;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (getClass() != obj.getClass()) {
            return false;
        }
        // images can be in different paths
        final ImageInfo other = (ImageInfo) obj;
        // Only id and size decide equality; fullPath and the other fields are ignored.
        if (other.id != id) {
            return false;
        } else if (other.size != size) {
            return false;
        }
        return true;
    }

    public void logInfo(String hint) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(hint);
        sb.append(" | ");
        sb.append(fullPath);
        sb.append(" | ");
        // Fields are joined with " | ". Width and height are read directly, so negative markers
        // are logged as they are rather than loaded.
        sb.append(this.uri != null ? this.uri : "");
        sb.append(" | ");
        sb.append(this.size);
        sb.append(" | ");
        sb.append(this.format);
        sb.append(" | ");
        sb.append(this.width);
        sb.append("x");
        sb.append(this.height);
        sb.append(" | ");
        sb.append(this.mediaStoreOrientation);
        sb.append(" | ");
        // May read Exif from the file as a side effect and cache it.
        ExifData exifData = getExifData();
        if (exifData != null) {
            sb.append(ImageUtility.exifOrientationToDegrees(exifData.orientation));
        }
        AppLog.info(sb.toString());
    }

    /**
     * Resets this object to reuse it.
     */
    public void reset() {
        // Each field goes back to its declared initial value, including -1 for dateModified and
        // position, so lazy date loading and ordering start over.
        exifData = null;
        dateModified = -1;
        file = null;
        id = 0;
        bucketId = null;
        fullPath = null;
        format = null;
        displayName = null;
        thumbnail = null;
        size = 0;

        mediaStoreOrientation = 0;
        position = -1;
        uri = null;
        fileNameWithoutExt = null;
        width = 0;
        height = 0;
        description = null;
    }

    /*
     * Compares this image to another image by their position.
     */
    public int compareToImage(ImageInfo another) {
        // Ascending by position: the lower position comes first and equal positions compare as 0.
        // A null argument throws NullPointerException.
        int result = 0;

        if (this.position < another.position) {
            result = -1;
        }
        else if (this.position > another.position) {
            result = 1;
        }
        return result;
    }

    public boolean isAlvoVanImage() {
        if (description == null) {
            return false;
        } else {
            // Case-sensitive substring match, so "alvovan" in the description does not count.
            return description.contains("AlvoVan");
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Reads only id and size, the same fields equals compares, so equal objects get equal
        // hashes.
        int result = 37;
        // id
        result = result + id;
        // size
        result = 37 * result + (size ^ (size >>> 32));
        return result;
    }
}
