/*
 * Callback told where a file was saved, as a path-or-URL string and a Uri.
 */
package com.alvovan.util;

import android.net.Uri;

public interface FileSavedListener {

	void onFileSaved(final String absolutePathOrURL, Uri uri);
}
