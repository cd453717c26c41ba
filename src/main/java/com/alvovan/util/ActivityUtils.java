/*
 * Static helpers shared by the app's screens: they build Intents that open the editing, playback,
 * sharing, picking and settings screens, write a VideoInfo or ImageInfo into a nested Bundle and
 * read it back on the receiving side, format one-line media summaries, and style the action and
 * status bars. The video screens all receive their video through putVideoExtra, which stores it
 * under "Vid.Bundle.Key", and getSelectedVideoFromBundle reads that same key back, so both must
 * change together. The image pair uses "Img.Bundle.Key" in the same way. The two info-string
 * formatters share one static StringBuilder and clear it first, so they expect calls from a single
 * thread. FFmpeg actions pass the same state bundle both to the application's helper and to the
 * runner screen.
 */
package com.alvovan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.action.FileProcessAction;
import com.alvovan.exfile.ExFilePicker;
import com.alvovan.exfile.FileBrowser;
import com.alvovan.exp.AlvovanLicenseException;
import com.alvovan.license.LicenseVerifier;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AlvovanAudioResultActivity;
import com.alvovan.videokit.AlvovanManualActivity;
import com.alvovan.videokit.AlvovanPrivacyPolicyActivity;
import com.alvovan.videokit.AlvovanRunnerActivity;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.AppPreferencesActivity;
import com.alvovan.videokit.DeleteItems;
import com.alvovan.videokit.FrameGrabberActivity;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.ImageManager;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.MediaScannerHelper;
import com.alvovan.videokit.VideoAddMusicActivity;
import com.alvovan.videokit.VideoAddTextActivity;
import com.alvovan.videokit.VideoCropActivity;
import com.alvovan.videokit.VideoEffectsActivity;
import com.alvovan.videokit.VideoInfo;
import com.alvovan.videokit.VideoJoinerActivity;
import com.alvovan.videokit.VideoListActivity;
import com.alvovan.videokit.VideoPlayerMenuActivity;
import com.alvovan.videokit.VideoReverseActivity;
import com.alvovan.videokit.VideoSplitActivity;
import com.alvovan.videokit.VideoTranscodeActivity;
import com.alvovan.videokit.VideoTrimActivity;
import com.alvovan.videokit.ViewImageActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state: every field and method is static, and the only mutable field is the
 * shared string buffer.
 */
public class ActivityUtils
{
	/**
	 * Index i holds the decimal text of i + 1, so the entries run from "1" at index 0 to "15" at
	 * index 14.
	 */
	public static final String[] NUMBERS = new String[]
	{
		"1", "2", "3", "4", "5",
		"6", "7", "8", "9", "10",
		"11", "12", "13", "14", "15"
	};

	// resolution labels
	public static final String[] RESOLUTION_LABELS = new String[]
	{
		"320p", "480p", "720p", "1080p"
	};

	// the video resolutions, same as above, just corresponding pixel numbers
	public static final String[] RESOLUTION_SIZES = new String[]
	{
		"568x320", "852x480", "1280x720", "1920x1080"
	};

	// size tags corresponding to RESOLUTION_SIZES
	public static final String[] RESOLUTION_SIZE_TAGS = new String[]
	{
		"568x320","hd480", "hd720", "hd1080"
	};

	/**
	 * Upper-case names that keep their leading dot. AUDIO_CODECS is read in parallel by index:
	 * ".M4A" at index 2 pairs with "aac", and ".WAV" at index 3 pairs with "pcm_s16le". Adding or
	 * reordering an entry in one array means doing the same in the other.
	 */
	public static final String[] AUDIO_EXTENSIONS = new String[]
	{
		".MP3",
		".AMR",
		".M4A",
		".WAV",
		".WMA",
		".FLAC"
	};

	// audio codecs in the order of AUDIO_EXTENSIONS
	public static final String[] AUDIO_CODECS = new String[]
	{
		"mp3",
		"amr",
		"aac",
		"pcm_s16le",
		"wma",
		"flac"
	};

	/**
	 * Scratch buffer reused by getVideoInfoStr and getAudioInfoStr. Each call empties it before
	 * appending, so text from an earlier call never carries over. Two calls running at the same
	 * time would still mix their text.
	 */
	private static StringBuilder infoBuilder = new StringBuilder(256);

	/**
	 * Compares a bare extension without the dot, ignoring case: "MP4" returns true, but ".mp4"
	 * returns false because the dot is part of the comparison. A null argument throws
	 * NullPointerException. This set differs from AUDIO_EXTENSIONS; for example "amr" is not
	 * accepted here.
	 */
	public static boolean isSupportedMediaExtension(String extension)
	{
		return (extension.equalsIgnoreCase("mp4") ||
			extension.equalsIgnoreCase("avi") ||
			extension.equalsIgnoreCase("flv") ||
			extension.equalsIgnoreCase("mp3") ||
			extension.equalsIgnoreCase("flac") ||
			extension.equalsIgnoreCase("asf") ||
			extension.equalsIgnoreCase("m4a")||
			extension.equalsIgnoreCase("wav") ||
			extension.equalsIgnoreCase("3gp") ||
			extension.equalsIgnoreCase("wma"));
	}

	/**
	 * Appends the parts in a fixed order (duration, size, resolution, format), each later part
	 * preceded by " | ". With every flag set, a 1080-pixel-tall MP4 gives "<time> | <size> | 1080p
	 * | MP4". When the duration flag is off, the result starts with the separator. The resolution
	 * part uses only the height.
	 */
	public static String getVideoInfoStr(VideoInfo videoInfo,
		boolean bIncludeResolution,
		boolean bIncludeSize,
		boolean bIncludeFormat,
		boolean bIncludeDurration)
	{
		if (AppConfig.DEBUG_LOGGING)
		{
			AppLog.verbose("ActivityUtils.getVideoInfoStr");
		}
		String resultStr = "";

		try {
			// Clears text left over from the previous call, since the buffer is shared between
			// calls.
			if (infoBuilder.length() > 0) {
				infoBuilder.delete(0, infoBuilder.length());
			}
			if (bIncludeDurration) {
				infoBuilder.append(UiUtils.formatTime(videoInfo.getDuration(), false));
			}
			if (bIncludeSize) {
				infoBuilder.append(" | ").append( FileUtils.formatFileSize(videoInfo.size));
			}
			if (bIncludeResolution) {
				infoBuilder.append(" | ")
						.append(String.format(Locale.US, "%dp", videoInfo.getHeight()));
			}
			if (bIncludeFormat) {
				infoBuilder.append(" | ");
				// use the format if known, otherwise the file extension
				String format = videoInfo.getFormat();
				// A null or empty format falls back to the extension of fullPath, so a file
				// "clip.mkv" with no known format shows "MKV".
				if ((format != null) && !format.isEmpty()) {
					infoBuilder.append(format.toUpperCase(Locale.US));
				}
				else {
					String extension = FileUtils.getExtension(videoInfo.fullPath);
					infoBuilder.append(extension.toUpperCase(Locale.US));
				}
			}
			resultStr = infoBuilder.toString();
		}
		catch (Throwable t) {
			// On any Throwable, the flags are ignored and a fixed "duration | size | format"
			// string is built directly. The format part is left off when it is null. The error is
			// also passed to the crash logger.
			AppLog.error("ActivityUtils.getVideoInfoStr - Exception : " + t.toString());
			// just display duration, size and format
			resultStr += UiUtils.formatTime(videoInfo.getDuration(), false) + " | ";
			resultStr += FileUtils.formatFileSize(videoInfo.size) + " | ";
			if (null != videoInfo.getFormat()) {
				resultStr += videoInfo.getFormat().toUpperCase(Locale.US);
			}
			CrashlyticsWrapper.logException(t);
		}
		return resultStr;
	}

	/**
	 * Duration and format are always included, and size only when asked for. If anything throws,
	 * for example getFormat() returning null, the catch leaves resultStr at its initial "", so
	 * callers get an empty string instead of a partial one.
	 */
	public static String getAudioInfoStr(MediaInfo mediaInfo,	boolean bIncludeSize)
	{
		if (AppConfig.DEBUG_LOGGING)
		{
			AppLog.verbose("ActivityUtils.getAudioInfoStr");
		}
		String resultStr = "";

		try {
			if (infoBuilder.length() > 0) {
				infoBuilder.delete(0, infoBuilder.length());
			}
			infoBuilder.append(UiUtils.formatTime(mediaInfo.getDuration(), false));
			if (bIncludeSize) {
				infoBuilder.append(" | ")
						.append(FileUtils.formatFileSize(mediaInfo.getSize()));
			}
			infoBuilder.append(" | ")
					.append(mediaInfo.getFormat().toUpperCase(Locale.US));

			resultStr = infoBuilder.toString();
		}
		catch (Throwable t) {
			AppLog.error("ActivityUtils.getVideoInfoStr - Exception : " + t.toString());
			CrashlyticsWrapper.logException(t);
		}
		return resultStr;
	}

	/**
	 * Offers a chooser of every app that handles MediaStore.ACTION_VIDEO_CAPTURE. The result comes
	 * back to the activity's onActivityResult with request code 333.
	 * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the capture screen from the task when the task
	 * is reset. If starting throws, a short toast is shown and the error is logged.
	 */
	public static void startVideoCapture(Activity activity)
	{
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivityForResult(
				Intent.createChooser(intent, "Select Application"), 333);
		}
		catch (Throwable t)
		{
			Toast.makeText(activity, "Cannot find video capture application!", Toast.LENGTH_SHORT).show();
			CrashlyticsWrapper.logException(t);
		}
	}

	/**
	 * The MediaAccessData is written into its own Bundle, nested under the key
	 * "com.alvovan.util.MediaAccessData", so mediaAccessData must not be null. With null options
	 * the screen opens normally; otherwise ActivityCompat applies the given transition, such as
	 * the one built by getThumbnailAnimationOptions.
	 */
	public static void startVideoPlayerMenu(Activity activity, MediaAccessData mediaAccessData, Bundle transitionAnimationOptions)
	{
		Bundle extras = new Bundle();
      mediaAccessData.saveInstance(extras);
		Intent intent = new Intent();
		intent.setClass(activity, VideoPlayerMenuActivity.class);
		intent.putExtra("com.alvovan.util.MediaAccessData", extras);

		if (null == transitionAnimationOptions) {
			activity.startActivity(intent);
		}
		else {
			ActivityCompat.startActivity(activity, intent, transitionAnimationOptions);
		}
	}

	public static void playVideo(Activity activity, String fullPath)
	{
		File videoFile = new File(fullPath);
		if (!videoFile.exists()) {
			return;
		}

		Uri uri = FileUtils.getFileUri(activity, fullPath);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		// Grant READ permission to the content URI to the client application (media player)
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	public static void viewImage(Activity activity, String fullPath)
	{
		File imageFile = new File(fullPath);
		if (!imageFile.exists()) {
			return;
		}

		// The in-app viewer is used only when the MIME info exists, its type equals 32, and
		// ImageManager manages the path. Every other image goes to the system viewer.
		MimeTypeUtils.MimeInfo mimeInfo = MimeTypeUtils.getMimeInfo(fullPath);
		// images managed by the app are shown in its own viewer
		if (null != mimeInfo && mimeInfo.type == 32
			&& ImageManager.getInstance(activity).isManagedImage(fullPath)) {
			Intent imageintent	= new Intent(activity, ViewImageActivity.class);
			imageintent.putExtra("bIsForGrabbedFrames", false);
			// The viewer reads "ImageCount" paths under keys built as "img_%d", so a count of 1
			// pairs with the single key "img_0".
			imageintent.putExtra("ImageCount", 1);
			imageintent.putExtra(String.format(Locale.US, "img_%d", 0),	fullPath);
			imageintent.putExtra("m_bDeleteMenuButtonExist", true);
			imageintent.putExtra("m_bSaveMenuButtonExist", false);
			// Sends the path as a by-path MediaAccessData under the same key that
			// startVideoPlayerMenu uses, so the viewer can locate the file again.
			MediaAccessData mediaAccessData = new MediaAccessData();
			mediaAccessData.setAccessMethod(SelectionMethod.METHOD_BY_PATH);
			mediaAccessData.setMediaPath(fullPath);
			Bundle extras = new Bundle();
			mediaAccessData.saveInstance(extras);
			imageintent.putExtra("com.alvovan.util.MediaAccessData", extras);

			activity.startActivity(imageintent);
		}
		else {
			// use the default image viewer
			Uri uri = FileUtils.getFileUri(activity, fullPath);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			// Grant READ permission to the content URI to the client application
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		}
	}

	public static void openAppPreferences(Activity activity) {
		Intent prefIntent = new Intent();
		prefIntent.setClass(activity, AppPreferencesActivity.class);
		activity.startActivity(prefIntent);
	}

	public static void openManual(Activity activity) {
		Intent manualIntent = new Intent();
		manualIntent.setClass(activity, AlvovanManualActivity.class);
		activity.startActivity(manualIntent);
	}

	public static void openPrivacyPolicy(Activity activity) {
		Intent privacyIntent = new Intent();
		privacyIntent.setClass(activity, AlvovanPrivacyPolicyActivity.class);
		activity.startActivity(privacyIntent);
	}

	/**
	 * video joiner
	 * */
	public static void startVideoJoinerList(Activity activity, VideoSelection selection)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoJoinerActivity.class);
		intent.putExtra("VideoCount", selection.getSelectionCount());

		// Writes ids under "video_0" up to "video_<n-1>" in selection order. Three selected videos
		// give VideoCount 3 and the keys video_0, video_1 and video_2. The count comes from
		// getSelectionCount, so it must match the number of items that getSelected returns.
		int i = 0;
		for (VideoInfo videoInfo : selection.getSelected())
		{
			intent.putExtra("video_" + i, videoInfo.id);
			i++;
		}

		activity.startActivity(intent);
	}

	/**
	 * starts the video joiner activity with the video specified
	 */
	public static void startVideoJoiner(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoJoinerActivity.class);

		// Uses the same keys as startVideoJoinerList with a single entry, so the joiner reads both
		// entry points the same way.
		intent.putExtra("VideoCount", 1);
		intent.putExtra("video_0", videoInfo.id);
		activity.startActivity(intent);
	}

	public static void browseVideoFiles(Activity activity, int requestId, String startPath)
	{
		// Sets up a flat, multi-select file list of the listed video extensions plus "jpg" in
		// startPath, newest first, without folders or thumbnails, and with an explicit confirm
		// step. The picked files come back under requestId.
		FileBrowser fb = new FileBrowser();
		fb.setRecursive(false);
		fb.setVideoExtensions("mp4","mpg","3gp", "flv", "avi", "mov", "wmv", "vob", "mkv");
		fb.setImageExtensions(new String[] {"jpg"});
		fb.setShowHidden(true);
		fb.setShowFolders(false);
		fb.setShowThumbnails(false);
		fb.setSortOrder(ExFilePicker.SortingType.DATE_DESC);
		fb.setStartPath(startPath);
		fb.setConfirmSelection(true);
		fb.setMultiSelect(true);
		fb.setItemType(FileBrowser.ItemType.FILES);
		fb.show(activity, requestId);
	}

	public static void browseRecordedVideos(Activity activity)
	{
		// Same file list as browseVideoFiles, but rooted at the app's output directory, with no
		// image extensions, no confirm step, folder selection off and preselect on. It always
		// reports to request code 0.
		FileBrowser fb = new FileBrowser();
		fb.setRecursive(false);
		fb.setVideoExtensions("mp4","mpg","3gp", "flv", "avi", "mov", "wmv", "vob", "mkv");
		fb.setShowHidden(true);
		fb.setShowFolders(false);
		fb.setShowThumbnails(false);
		fb.setSortOrder(ExFilePicker.SortingType.DATE_DESC);
		fb.setStartPath(AppDirectories.getInstance().getOutputDirectory());
		fb.setConfirmSelection(false);
		fb.setMultiSelect(true);
		fb.setItemType(FileBrowser.ItemType.FILES);
		fb.setAllowFolderSelection(false);
		fb.setPreselect(true);
		fb.show(activity, 0);
	}

	public static void startVideoSplit(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoSplitActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void shareAudio(Activity activity, MediaInfo audioInfo)
	{
		// Prefers the stored content Uri and builds one from m_FullPath only when that is null.
		Uri shareUri = audioInfo.m_Uri;
		if (null == shareUri) {
			shareUri = FileUtils.getFileUri(activity, audioInfo.m_FullPath);
		}
		//share the audio using android share intent (facebook, bluetooth, email, messages etc).
		ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
		intentBuilder.setType("audio/*");
		intentBuilder.setStream(shareUri);
		intentBuilder.setSubject(audioInfo.getTitle());
		intentBuilder.setChooserTitle("Share Audio File");
		intentBuilder.setText(audioInfo.getTitle());
		Intent shareIntent = intentBuilder.getIntent();
		activity.startActivity(shareIntent);
	}

	public static void confirmDeleteAudio(Activity activity, MediaInfo audioInfo)
	{
		// get the Audio Id
		int[] Item = new int[1];
		// The delete screen takes its items as an int array, so the single id is wrapped in a
		// one-element array under "items".
		Item[0] = audioInfo.m_Id;

		// create a new activity to ask user confirmation to remove the audio file
		Bundle extras = new Bundle();

		// Fill up the description with the name of the file
		String sDescription = activity.getString(R.string.delete_song_desc);
      String sTitle = audioInfo.getTitle();
      // The delete_song_desc resource must hold a format placeholder for the title to be inserted.
      sDescription = String.format(sDescription, sTitle);
		extras.putString("description", sDescription);
		extras.putIntArray("items", Item);

		Intent DeleteMenuIntent = new Intent();
		DeleteMenuIntent.setClass(activity, DeleteItems.class);
		DeleteMenuIntent.putExtras(extras);
		// DeleteItems reports back through onActivityResult with request code 100, and the calling
		// activity acts on the outcome there.
		activity.startActivityForResult(DeleteMenuIntent, 100);
	}

	public static void shareVideo(Activity activity, VideoInfo videoInfo)
	{
		// A null VideoInfo only logs an error; no share sheet opens.
		if (null == videoInfo)
		{
			AppLog.error("ActivityUtils.shareSelectedVideo, VideoInfo is NULL!!");
		}
		else
		{
			// Prefers the stored uri and builds a file URI from fullPath only when that is null.
			Uri shareUri = videoInfo.uri;
			if (null == shareUri) {
				shareUri = FileUtils.getFileUri(activity, videoInfo.fullPath);
			}

			//share the video using android share intent (facebook, bluetooth, email, messages etc).
			ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
			intentBuilder.setType("video/*");
			intentBuilder.setStream(shareUri);
			intentBuilder.setSubject(videoInfo.title);
			intentBuilder.setChooserTitle("Share video using");
			intentBuilder.setText(videoInfo.title);
			Intent shareIntent = intentBuilder.getIntent();
			activity.startActivity(shareIntent);
		}
	}

	public static void startAddMusic(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoAddMusicActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startReverse(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoReverseActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startAddText(Activity activity, VideoInfo videoInfo)
	{
		AppLog.debug("ActivityUtils.startAddTextActivity, video: " + videoInfo.getDescription());
		Intent intent = new Intent();
		intent.setClass(activity, VideoAddTextActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startEffects(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoEffectsActivity.class);
		// The same effects screen is opened from two places, and "m_bIsToolboxMode" tells it which
		// one: false here and true in startToolboxEffects.
		intent.putExtra("m_bIsToolboxMode", false);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startToolboxEffects(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoEffectsActivity.class);
		// indicate the Toolbox mode
		intent.putExtra("m_bIsToolboxMode", true);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startTrim(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoTrimActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startFrameGrabber(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, FrameGrabberActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startTranscode(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoTranscodeActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startCrop(Activity activity, VideoInfo videoInfo)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoCropActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		activity.startActivity(intent);
	}

	public static void startTranscodeWithTimes(Activity activity, VideoInfo videoInfo,
		int startTime, int endTime)
	{
		Intent intent = new Intent();
		intent.setClass(activity, VideoTranscodeActivity.class);
		ActivityUtils.putVideoExtra(intent, videoInfo);
		// The start and end times are passed as plain ints next to the video bundle.
		// VideoTranscodeActivity reads them by these exact key names.
		intent.putExtra("m_VideoStartTime", startTime);
		intent.putExtra("m_VideoEndTime", endTime);
		activity.startActivity(intent);
	}

	public static void putVideoExtra(Intent intent, VideoInfo videoInfo)
	{
		// A null VideoInfo adds no extra at all, so on the receiving side
		// getSelectedVideoFromBundle logs a missing bundle and returns null.
		if (null != videoInfo)
		{
			Bundle extras = new Bundle();
			videoInfo.saveToBundle(extras);
			intent.putExtra("Vid.Bundle.Key", extras);
		}
	}

	public static void putImageExtra(Intent intent, ImageInfo imageInfo)
	{
		// Mirrors putVideoExtra for images under "Img.Bundle.Key", which
		// getSelectedImageFromBundle reads back.
		if (null != imageInfo)
		{
			Bundle extras = new Bundle();
			imageInfo.saveToBundle(extras);
			intent.putExtra("Img.Bundle.Key", extras);
		}
	}

	public static ImageInfo getSelectedImage(Activity activity, Bundle savedInstanceState)
	{
		ImageInfo imageInfo;

		// Precedence is: an intent data URI first, then the saved instance state, then the intent
		// extras. When a data URI is present, its lookup result is returned even if it is null;
		// the bundles are not tried.
		if (null != activity.getIntent().getData()){
			// get the selected media from the intent URI
			imageInfo = ImageManager.getInstance(activity).getImageFromUri(
				activity.getIntent().getData(), false);
		}
		else {
			// restore data from the saved instance, or from the intent bundle.
			if (null != savedInstanceState)
			{
				// restore the last selected image from saved instance state
				imageInfo = getSelectedImageFromBundle(activity, savedInstanceState);
			}
			else
			{
				// get information about the selected image from the applications Intent
				Bundle bundle = activity.getIntent().getExtras();
				imageInfo = getSelectedImageFromBundle(activity, bundle);
			}
		}
		return imageInfo;
	}

	public static VideoInfo getSelectedVideo(Activity activity, Bundle savedInstanceState)
	{
		VideoInfo videoInfo = null;

		// First tries the intent's data URI through MediaScannerHelper. If that gives nothing, it
		// tries the saved state, and then the intent extras.
		if (null != activity.getIntent().getData())
		{
			// get the selected media from the intent URI
			videoInfo = MediaScannerHelper.getInstance(activity).getVideoFromUri(activity.getIntent().getData(), false);
		}
		if (null == videoInfo)
		{
			if (null != savedInstanceState)
			{
				// restore the last selected video from saved instance state
				videoInfo = getSelectedVideoFromBundle(activity, savedInstanceState);
			}
		}
		if (null == videoInfo)
		{
			// get information about the selected video from the applications Intent
			Bundle bundle = activity.getIntent().getExtras();
			videoInfo = getSelectedVideoFromBundle(activity, bundle);
		}
		// When a data URI exists, this step always replaces whatever the earlier steps found with
		// the result of getSelectedVideoFromUri. The bundle fallbacks therefore decide the result
		// only for intents without data.
		if (null != activity.getIntent().getData()){
			// get the selected media from the intent URI
			videoInfo = getSelectedVideoFromUri(activity, activity.getIntent().getData());
		}
		return videoInfo;
	}

	/**
	 * Rebuilds a VideoInfo from the nested "Vid.Bundle.Key" bundle, returning null when either
	 * bundle is missing. A non-positive id means the video has no media-store entry. In that case,
	 * if a path is present, a fresh VideoInfo is built from the file itself and only the path is
	 * carried over. With a non-positive id and no path, the restored object is returned unchanged.
	 */
	public static VideoInfo getSelectedVideoFromBundle(Activity activity, Bundle bundle)
	{
		VideoInfo videoInfo = null;
		AppLog.debug("ActivityUtils.getSelectedVideoFromBundle");
		if (null == bundle)
		{
			AppLog.warn("ActivityUtils.getSelectedVideoFromBundle, Intent bundle is null!");
		}
		else
		{
			Bundle vidBundle = bundle.getBundle("Vid.Bundle.Key");
			if (null == vidBundle)
			{
				AppLog.warn("ActivityUtils.getSelectedVideoFromBundle, vidBundle is null!");
			}
			else
			{
				videoInfo = new VideoInfo();
				videoInfo.restoreFromBundle(vidBundle);

				if (AppConfig.DEBUG_LOGGING)
				{
					AppLog.debug("ActivityUtils.getSelectedVideoFromBundle, Video id: " + videoInfo.id + " path: " + videoInfo.fullPath);
				}

				if (0 >= videoInfo.id)
				{
					// set correct id and media type
					AppLog.warn("ActivityUtils.getSelectedVideoFromBundle, VideoId not found in Gallery!");
					if (null != videoInfo.fullPath)
					{
						VideoInfo manualVideoInfo = new VideoInfo();
						// generate a negative random ID to support videos that are not in the Gallery
						manualVideoInfo.id = (int)((Math.random() * -1000000));
						manualVideoInfo.fullPath = videoInfo.fullPath;

						// set Display Name
						manualVideoInfo.title = FileUtils.getFileNameWithoutExtension(videoInfo.fullPath);

						// For videos not in the Gallery, the Title is equal to the displayName
						manualVideoInfo.title = manualVideoInfo.title;

						// set the format
						manualVideoInfo.setFormat(
							FileUtils.getExtension(videoInfo.fullPath));
						// File.length() returns 0 for a missing file, so the size is 0 in that
						// case rather than an exception.
						manualVideoInfo.size = new File(videoInfo.fullPath).length();
						// get duration
						AVInfo avInfo = manualVideoInfo.getAvInfo();
						// Takes the duration from cached AV info when available; otherwise
						// readAVInfo fills in the info by reading the file.
						if (null != avInfo)
						{
							manualVideoInfo.setDuration(avInfo.m_Duration);
						}
						else
						{
							// no cached info, read it from the file
							AVInfoCache.getInstance().readAVInfo(manualVideoInfo, null);
						}
						videoInfo = manualVideoInfo;
					}
				}
			}
		}
		return videoInfo;
	}

	/**
	 * Looks the URI up in the media scanner. It attaches the media id when it is positive and the
	 * resolved path when that file exists, so the lookup can match by URI, id or path. A null URI
	 * returns null at once.
	 */
	public static VideoInfo getSelectedVideoFromUri(Activity activity, Uri uri) {
		VideoInfo videoInfo = null;
		if (null == uri) {
			return videoInfo;
		}
		AppLog.debug("ActivityUtils.getSelectedVideoFromURI: " + uri.toString());

		MediaAccessData mediaAccessData = new MediaAccessData();
		mediaAccessData.setMediaUri(uri);

		int id = MediaStoreUtils.getMediaId(activity, uri);
		if (id > 0) {
			mediaAccessData.setMediaId(id);
		}
		String path = MediaStoreUtils.getMediaPath(activity, uri);
		if (FileUtils.exists(path)) {
			mediaAccessData.setMediaPath(path);

		}
		videoInfo = MediaScannerHelper.getInstance(activity).
			getVideoFromAccessData(
				mediaAccessData, false, false);

		// not found, fall back to a temporary copy of the uri content
		if (null == videoInfo) {
			String inputPath = MediaInfoUtil.copyUriToTempFile(activity, uri);
			AppLog.debug( "VideoPlayerMenuActivity.getSelectedVideo, temp input file: "	+ inputPath);
			if (FileUtils.exists(inputPath)) {

				videoInfo = new VideoInfo();
				videoInfo.id = (int)((Math.random() * -1000000));
				videoInfo.fullPath = inputPath;
				videoInfo.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
				AVInfoCache.getInstance().readAVInfo(videoInfo, null);
			}
		}

		return videoInfo;
	}

	/**
	 * Image counterpart of getSelectedVideoFromBundle. It reads "Img.Bundle.Key", and for a
	 * non-positive id with a path it builds a fresh ImageInfo from the file name, extension and
	 * length; only the path is carried over. Duration is not read for images.
	 */
	public static ImageInfo getSelectedImageFromBundle(Activity activity, Bundle bundle)
	{
		ImageInfo imageInfo = null;
		AppLog.debug("ActivityUtils.getSelectedImageFromBundle");
		if (null == bundle)
		{
			AppLog.warn("ActivityUtils.getSelectedImageFromBundle, Intent bundle is null!");
		}
		else
		{
			Bundle imgBundle = bundle.getBundle("Img.Bundle.Key");
			if (null == imgBundle)
			{
				AppLog.warn("ActivityUtils.getSelectedImageFromBundle, vidBundle is null!");
			}
			else
			{
				imageInfo = new ImageInfo();
				imageInfo.restoreFromBundle(imgBundle);

				if (AppConfig.DEBUG_LOGGING)
				{
					AppLog.debug("ActivityUtils.getSelectedImageFromBundle, Image id: " + imageInfo.id + " path: " + imageInfo.fullPath);
				}

				if (0 >= imageInfo.id)
				{
					// set correct id and media type
					AppLog.warn("ActivityUtils.getSelectedVideoFromBundle, VideoId not found in Gallery!");
					if (null != imageInfo.fullPath)
					{
						ImageInfo manualImageInfo = new ImageInfo();
						// generate a negative random ID to support images that are not in the Gallery
						manualImageInfo.id = (int)((-Math.random() * 2147483647.0));
						manualImageInfo.fullPath = imageInfo.fullPath;

						// set Display Name
						manualImageInfo.fileNameWithoutExt = FileUtils.getFileNameWithoutExtension(imageInfo.fullPath);

						manualImageInfo.displayName = manualImageInfo.fileNameWithoutExt;

						// set the format
						manualImageInfo.format = FileUtils.getExtension(imageInfo.fullPath);

						// set file size
						manualImageInfo.size = (int)new File(imageInfo.fullPath).length();

						imageInfo = manualImageInfo;
					}
				}
			}
		}
		return imageInfo;
	}

	/**
	 * Hands the action to the application's FFmpeg helper and then opens the runner screen with
	 * the same bundle contents. That bundle holds the action's saved state, "HandlerId" and the
	 * handler bundle under "Handler.Bundle.Key". runAction is called before startActivity, so
	 * processing has been handed over before the runner screen appears.
	 */
	public static void runFFmpegAction(Activity activity, FileProcessAction fileProcessAction, int handlerId, Bundle handlerBundle, List<AVInfo> infoList)
	{
		AppLog.debug("ActivityUtils.runFFMPEGAction");

		// pass the media infos to the event tracker
		if (null != infoList)
		{
			EventTracker.getInstance().setInfos(infoList.toArray(new AVInfo[infoList.size()]));
		}

		Intent fromIntent = new Intent();
		fromIntent.setClass(activity.getApplicationContext(), AlvovanRunnerActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing runner instance in the task is brought forward
		// and the activities above it are closed, instead of a second runner being stacked.
		fromIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// setup FileProcessAction bundle
		Bundle actionBundle = new Bundle();
		fileProcessAction.saveState(actionBundle);
		actionBundle.putInt("HandlerId", handlerId);
		actionBundle.putBundle("Handler.Bundle.Key", handlerBundle);

		fromIntent.putExtras(actionBundle);
		AlvovanApplication.getFfmpegHelper().runAction(actionBundle);
		activity.startActivity(fromIntent);
	}

	/**
	 * Varargs variant of runFFmpegAction. It does not set CLEAR_TOP and adds no handler bundle.
	 * Called with no infos, it still passes an empty array to the event tracker; only an explicit
	 * null skips that step.
	 */
	public static void runFFmpegActionWithInfos(Activity activity, FileProcessAction fileProcessAction, int handlerId, AVInfo ... infos)
	{
		AppLog.debug("ActivityUtils.runFFMPEGAction");

		// pass the media infos to the event tracker
		if (null != infos)
		{
			EventTracker.getInstance().setInfos(infos);
		}

		Intent fromIntent = new Intent();
		fromIntent.setClass(activity.getApplicationContext(), AlvovanRunnerActivity.class);

		// setup FileProcessAction bundle
		Bundle actionBundle = new Bundle();
		fileProcessAction.saveState(actionBundle);
		actionBundle.putInt("HandlerId", handlerId);

		fromIntent.putExtras(actionBundle);
		AlvovanApplication.getFfmpegHelper().runAction(actionBundle);
		activity.startActivity(fromIntent);
	}

	public static int getDisplayWidth(Activity activity)
	{
		// get screen size
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public static int getDisplayHeight(Activity activity)
	{
		// get screen size
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public static void openAudioResult(Activity activity, Uri audioUri)
	{
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// Only the media-store id found for the URI is passed, under "MediaInfo.m_Id". The result
		// screen finds the audio again from that id.
		int id = MediaStoreUtils.getMediaId(activity, audioUri);
		extras.putInt("MediaInfo.m_Id", id);
		intent.setClass(activity, AlvovanAudioResultActivity.class);
		intent.putExtras(extras);

		activity.startActivity(intent);
	}

	public static void pickAudioFile(Activity activity)
	{
		Intent intent = new Intent();

		intent.setType("audio/*");

		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream. The pick
		// result arrives with request code 342.
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		activity.startActivityForResult(
			Intent.createChooser(intent,  "Select Music"),
			342);
	}

	public static void confirmLeave(final Activity activity)
	{
		// The dialog cannot be dismissed by back or an outside tap. Yes finishes the activity, and
		// No only closes the dialog.
		new AlertDialog.Builder (activity)
		.setTitle (R.string.CONFIRM_LEAVE_TITLE)
		.setMessage (R.string.CONFIRM_LEAVE_TEXT)
		.setCancelable (false)
		.setPositiveButton (activity.getString(R.string.YES), new DialogInterface.OnClickListener()
			{
			public void onClick (DialogInterface dialog, int which)
			{
				activity.finish();
			}
			})
		.setNegativeButton(activity.getString(R.string.NO), null)
		.show();
	}

	public static void showWarning(Activity activity, int messageId) {
		// messageId must be a string resource id; the single OK button only closes the dialog.
		new AlertDialog.Builder (activity)
			.setTitle (R.string.WARNING)
			.setMessage (messageId)
			.setCancelable (false)
			.setPositiveButton (activity.getString(R.string.OK), null).show();
   }

	public static void setupActionBar(
		final AppCompatActivity activity,
		int titleResId)
	{
		ActionBar actionBar = activity.getSupportActionBar();
		if (null != actionBar) {
			// this will apply drawable to Actionbar, material design way
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.md_primary));
			// enable home button from the app icon
			actionBar.setHomeButtonEnabled(true);

			actionBar.setDisplayHomeAsUpEnabled(true);
			// A titleResId of 0 or less keeps the current title.
			if (titleResId > 0) {
				// set action bar title
				actionBar.setTitle(titleResId);
			}
		}
		// style status bar
		setStatusBarColor(activity);
	}

	@SuppressLint("NewApi")
	public static void setStatusBarColor(final AppCompatActivity activity)
	{
		// On Lollipop and later, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the
		// translucent-status flag cleared, or setStatusBarColor has no visible effect. Older
		// versions hand the tint to JoinAction with the same color.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			// set status bar color to be the same as md_primary_dark
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(
				activity.getResources().getColor(R.color.md_primary_dark)
			);
		}
		else {
			JoinAction action = new JoinAction(activity);
			action.setStatusBarTintEnabled(true);
			action.setStatusBarTintColor(activity.getResources().getColor(R.color.md_primary_dark));
		}
	}

	public static void hideSystemUi(final AppCompatActivity activity)
	{
		// hide the status bar
		View decorView = activity.getWindow().getDecorView();
		if (null != decorView) {
			// SYSTEM_UI_FLAG_FULLSCREEN hides only the status bar; the action bar is hidden
			// separately below.
			decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		// hide the action bar
		ActionBar actionBar = activity.getSupportActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}
	}

	public static void checkOriginalCopy(Activity activity)
	{
		AppLog.debug("ActivityUtils.performOriginalCopyChecks");
		// The license check runs only when sFeatureEnabled is set and sVerbose is not. When
		// LicenseVerifier.isValid fails, event tracking stops, an AlvovanLicenseException is
		// logged, the app is closed through UiUtils.closeApp, and sFeatureDisabled is set to true.
		if (AppConfig.sFeatureEnabled && !AppConfig.sVerbose)
		{
			if (!LicenseVerifier.isValid(activity))
			{
				// the APK is tampered, stop tracking all events
				EventTracker.getInstance().stopTracking();

				// log an exception to Crashlytics
				CrashlyticsWrapper.logException(new AlvovanLicenseException());

				// then finish the app
				UiUtils.closeApp(activity);
				// mark the app as tampered
				AppConfig.sFeatureDisabled = true;
				AppLog.error("ActivityUtils.performOriginalCopyChecks, APP IS TAMPERED!");
			}
		}
	}

	/**
	 * Opens an audio trim screen in another installed package, chosen by useFreeVersion; both
	 * branches use the same activity class name. The audio's m_Uri is sent as data with a read
	 * grant. Returns false when startActivity throws, for example ActivityNotFoundException when
	 * that package is not installed.
	 */
	public static boolean startZeoRingTrim(Activity activity,
		MediaInfo selectedAudioInfo, boolean useFreeVersion)
	{
		boolean ret = true;
		try {
			// try to start the free or the pro audio trim app
			Intent myIntent = new Intent();
			if (useFreeVersion) {
				myIntent.setClassName("com.zeoxy", "com.zeoxy.videokit.AudioTrimActivity");
			} else
			{
				myIntent.setClassName("com.zeoxypro", "com.zeoxy.videokit.AudioTrimActivity");
			}
			myIntent.setData(selectedAudioInfo.m_Uri);
			myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(myIntent);
		}
		catch (Throwable t) {
			ret = false;
			AppLog.error("Utility.startZeoRingFree, exception: " + t.toString());
		}
		return ret;
	}

	public static String getCallingPackageName(Activity activity)
	{
		if (activity == null) {
			return "Unknown";
		}

		// getCallingPackage is non-null only when this activity was started with
		// startActivityForResult. Otherwise the package of the calling activity is tried, and
		// "Unknown" is returned when neither is known or the activity is null.
		String packageName = activity.getCallingPackage();
		if (packageName != null) {
			return packageName;
		}

		ComponentName componentName = activity.getCallingActivity();
		if (componentName != null) {
			packageName = componentName.getPackageName();
			if (packageName != null) {
				return packageName;
			}
		}
		else {
			return "Unknown";
		}
		return "Unknown";
	}

	public static Bundle getThumbnailAnimationOptions(Bitmap thumbnail,
		View thumbnailView)
	{
		Bundle options = null;
		// With a bitmap, the new screen scales up from that thumbnail at the view's top-left
		// corner. Without one, it scales up from the view's own bounds, (0,0) to its width and
		// height. thumbnailView must be non-null in both branches. The resulting bundle is what
		// startVideoPlayerMenu expects.
		if (null != thumbnail)
		{
			ActivityOptionsCompat opts = null;
			opts = ActivityOptionsCompat.makeThumbnailScaleUpAnimation(
				thumbnailView, thumbnail,
				0, 0);
			options = opts.toBundle();
		}
		else {
			ActivityOptionsCompat opts = null;
			opts = ActivityOptionsCompat.makeScaleUpAnimation(thumbnailView,
				0, 0, thumbnailView.getWidth(), thumbnailView.getHeight());
			options = opts.toBundle();
		}
		return options;
	}

	public static Activity getActivityFromContext(Context context)
	{
		// Unwraps nested ContextWrappers until an Activity is found. An Application context
		// returns null: its base context is not a ContextWrapper, so the loop ends.
		while (context instanceof ContextWrapper)
		{
			if (context instanceof Activity)
			{
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static void broadcastMediaScan(Activity activity,
		Uri fileUri, Uri directoryUri)
	{
		Intent intent;
		// On KitKat and later, only the single file is scanned, through
		// ACTION_MEDIA_SCANNER_SCAN_FILE. Older versions broadcast ACTION_MEDIA_MOUNTED for the
		// directory. Callers pass both URIs, but only one is used per version.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
		{
			intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				fileUri);
		}
		else {
			intent= new Intent(Intent.ACTION_MEDIA_MOUNTED,
				directoryUri);
		}
		activity.sendBroadcast(intent);
	}

	public static void openMobVistaAppWall(Activity activity) {
		try {
			String path = "com.mobvista.msdk.shell.MVActivity";
			// The activity class is looked up by name at runtime. When it is not on the classpath,
			// the ClassNotFoundException is caught and only logged.
			Class<?> cls = Class.forName(path);
			Intent intent = new Intent(activity, cls);
			intent.putExtra("unit_id", "YOUR_UNIT_ID");
			// These extras carry color resource ids, not resolved color values.
			intent.putExtra("wall_status_color", R.color.md_primary);
			intent.putExtra("wall_navigation_color", R.color.md_accent);
			intent.putExtra("wall_title_background_color", R.color.md_primary_dark);
			intent.putExtra("wall_tab_background_id", R.color.md_primary_dark);
			intent.putExtra("wall_tab_line_background_id", R.color.md_accent);
			intent.putExtra("wall_tab_selected_text_color", R.color.md_icons_text);
			intent.putExtra("wall_tab_unselected_text_color", R.color.md_icons_text);
			intent.putExtra("wall_button_background_id", R.color.md_primary);
			activity.startActivity(intent);
		}
		catch(Throwable e) {
			AppLog.error("HomeActivity.openMobVistaAppWall exception: " + e.toString());
		}
	}

	public static void showRecycleBinSnackbar(final Activity activity, int rootViewId, int nuItems)
	{
		int messageId = R.string.VIDEO_SENT_TO_RECYCLE_BIN;
		// Any count above 1 selects the plural message; 0 and 1 both use the singular.
		if (nuItems > 1) {
			messageId = R.string.VIDEOS_SENT_TO_RECYCLE_BIN;
		}
		// Create snackbar
		final Snackbar snackbar = Snackbar.make(
			activity.findViewById(rootViewId), messageId, Snackbar.	LENGTH_LONG);

		// Set an action on it, and a handler
		snackbar.setAction(R.string.SHOW, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show opens the file list of the output directory through browseRecordedVideos.
				browseRecordedVideos(activity);
			}
		});
		snackbar.show();
	}

	public static void showRestoredSnackbar(final Activity activity, int rootViewId, int nuItems)
	{
		int messageId = R.string.VIDEO_RESTORED;
		// Same wording rule as showRecycleBinSnackbar: only counts above 1 use the plural.
		if (nuItems > 1) {
			messageId = R.string.VIDEOS_RESTORED;
		}
		// Create snackbar
		final Snackbar snackbar = Snackbar.make(
			activity.findViewById(rootViewId),
			messageId, Snackbar.LENGTH_LONG);

		// Set an action on it, and a handler
		snackbar.setAction(R.string.SHOW, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show opens the video list screen with no extras.
				Intent intent = new Intent();
				intent.setClass(activity, VideoListActivity.class);
				activity.startActivity(intent);
			}
		});
		snackbar.show();
	}
}
