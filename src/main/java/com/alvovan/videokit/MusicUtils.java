/*
 * Static helpers over the Android MediaStore for audio. deleteTracks removes tracks by id from
 * both the media store and disk, then shows a toast and broadcasts a change. query wraps
 * ContentResolver.query and returns null instead of throwing. isMediaScannerExternal reports
 * whether the scanner is working on the external volume, and setSpinnerState turns that into the
 * window's progress indicator. The remaining static fields are bitmap decode options, configured
 * once in the static block, and caches.
 */
package com.alvovan.videokit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.util.AppLog;

import java.io.File;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MusicUtils {
	
	public static void deleteTracks(Context context, int [] list) {
		String [] projection = new String [] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, 
			MediaStore.Audio.Media.ALBUM_ID
		};
		// Builds an IN clause from the ids; for example, {3, 7} gives "_id IN (3,7)".
		String selection = MediaStore.Audio.Media._ID + " IN (";
		for (int i = 0; i < list.length; i++) {
			selection += list[i];
			if (i < list.length - 1) {
				selection += ",";
			}
		}
		selection += ")";
		// The file paths are queried before the rows are deleted, because the media store no
		// longer lists them afterwards.
		Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				projection, selection, null, null);
		if (c != null) {
			// Step 1: Remove selected tracks from the media store
			context.getContentResolver().delete(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					selection, null);
			
			// Step 2: Remove the files of the selected tracks
			c.moveToFirst();
			while (! c.isAfterLast()) {
				// Column 1 is DATA in the projection, the track's file path.
				String name = c.getString(1);
				File f = new File(name);
				try {
					// File.delete can throw a security exception
					if (!f.delete()) {
						AppLog.error("Failed to delete file " + name);
					}
					// The cursor advances in both the success and the exception path, so a
					// SecurityException on one file neither stops the loop nor repeats it.
					c.moveToNext();
				} catch (SecurityException ex) {
					c.moveToNext();
				}
			}
			c.close();
		}
		
		// The count in the message is the number of ids passed in, not the number of rows or files
		// actually removed.
		String message = context.getResources().
				getQuantityString(R.plurals.NNNtracksdeleted, list.length, Integer.valueOf(list.length));

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		// notify everything observing the media content that it changed
		context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
	}
	
	public static Cursor query(Context context, Uri uri, String[] projection,
	      String selection, String[] selectionArgs, String sortOrder) {
		try {
			ContentResolver resolver = context.getContentResolver();
			// Callers must check for null, which covers both a missing resolver and an
			// UnsupportedOperationException from the provider.
			if (resolver == null) {
				return null;
			}
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}
	
	public static boolean isMediaScannerExternal(Context context) {
		boolean result = false;
		Cursor cursor = query(context, MediaStore.getMediaScannerUri(),
				new String[]{"volume"}, null, null, null);
		if (cursor != null) {
			// True only when the scanner URI returns exactly one row whose "volume" column equals
			// "external"; zero or several rows give false.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		return result;
	}
	
	public static void setSpinnerState(Activity a) {
		// Any failure while changing the window feature is logged and the window is left as it
		// was.
		try {
			if (isMediaScannerExternal(a)) {
				// show the indeterminate progress spinner
				a.getWindow().setFeatureInt(
				      Window.FEATURE_INDETERMINATE_PROGRESS,
				      Window.PROGRESS_INDETERMINATE_ON);
				a.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
				      Window.PROGRESS_VISIBILITY_ON);
			} else {
				a.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
			}
		} catch (Throwable t) {
			AppLog.error("MusicUtils.setSpinnerState, Exception: "+t.toString());
		}
	}
	
	private static final int[] EMPTY_INTS = new int[0];
	private static StringBuilder sBuilder = new StringBuilder();
	private static Formatter sFormatter = new Formatter(sBuilder, Locale.getDefault());
	private static final Object[] sFormatArgs = new Object[5];
	private static int sArtworkState = -2;
	private static Bitmap sDefaultArt = null;
	/**
	 * Both option sets are configured in the static block to decode as RGB_565, 16 bits per pixel,
	 * with dithering off.
	 */
	private static final BitmapFactory.Options sDecodeOptions = new BitmapFactory.Options();
	private static final BitmapFactory.Options sThumbOptions = new BitmapFactory.Options();
	  
	private static final Uri sAlbumArtUri = Uri.parse("content://media/external/audio/albumart");
	private static final HashMap<Integer, Drawable> sArtCache = new HashMap<>();
	private static int sArtCacheId = -1;
	private static final String sExternalMediaUri;
	static {
		sDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sDecodeOptions.inDither = false;
		sThumbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sThumbOptions.inDither = false;
		// The external audio URI is cached once as a string.
		sExternalMediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
	}
	
}
