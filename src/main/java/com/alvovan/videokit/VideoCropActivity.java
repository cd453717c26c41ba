/*
 * Lets the user crop a video by dragging a rectangle over the playing video, optionally locked to
 * one of six fixed aspect ratios, and trim it to a time range chosen on a range seek bar. onCreate
 * wires the overlay, seek bar, video view and PlaybackController together, and only then calls
 * setupPlayer, which needs the controller and seek bar to exist. Seek bar callbacks turn
 * normalized 0..1 positions into startTime and endTime and push them to the controller. The trim
 * range and ratio mode are saved and restored across recreation. Choosing the crop item first
 * waits for the video's AV info, then onReadFinished builds the crop action from the overlay
 * rectangle and the trim range and runs it.
 */
package com.alvovan.videokit;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.FileProcessAction;
import com.alvovan.ads.AdManager;
import com.alvovan.codec.CropCommandGenerator;
import com.alvovan.gui.MaterialIconContextMenu;
import com.alvovan.gui.RangeSeekBar;
import com.alvovan.gui.RangeSeekBarChangeListener;
import com.alvovan.gui.RangeSeekBarWithButtons;
import com.alvovan.gui.crop.VideoCropOverlayView;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.EventTracker;
import com.alvovan.util.FileSavedListener;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.UiUtils;
import com.alvovan.util.VideoInfoListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Locale;

public class VideoCropActivity extends AppCompatActivity implements
		VideoCropOverlayView.OnSizeChangeListener, VideoInfoListener, FileSavedListener, TouchListener, BlockingAVInfoReader.ReadCallback {

	private final int modeOne;
	private final int modeTwo;
	private final int modeThree;
	// 0: free ratio, 1..6: fixed ratios (1:1, 3:2, 4:3, 5:4, 7:5, 16:9)
	private int aspectRatioMode = 0;

	/**
	 * Only onFileSaved reads this value; it finishes the activity only when the value is 1.
	 */
	private int menuItemCompleted = -1;

	private PlaybackController mediaController = null;
	private RangeSeekBar rangeSeekBar = null;

	/**
	 * Trim state in the units returned by getDuration. setupPlayer sets the range to the whole
	 * video and makes totalDuration equal to videoDuration, so seek bar fractions scale against
	 * either one.
	 */
	private int videoDuration = 0;
	private int startTime = 0;
	private int endTime = 0;
	private int totalDuration = 0;

	private ZeoVideoView videoView = null;
	private VideoCropOverlayView cropOverlay = null;
	private boolean readyToCrop = true;
	private VideoInfo mediaInfo = null;
	private ActionBar actionBar = null;
	private MaterialIconContextMenu iconContextMenu = null;
	private View timelineContainer = null;

	public VideoCropActivity() {
		modeOne = 1;
		modeTwo = 2;
		modeThree = 3;
	}

    @Override
    public void onCreate(Bundle icicle) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.VideoCropActivity");

        AppLog.info("VideoCropActivity.onCreate");
		super.onCreate(icicle);
		EventTracker.getInstance().logLifecycleEvent("VideoCropActivity", LifecycleEvent.ON_CREATE);
		UiUtils.applyWindowSettings(this);
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		setContentView(R.layout.video_crop_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

		// restore instance state
		mediaInfo = ActivityUtils.getSelectedVideo(this, icicle);
		// Without a selected video there is nothing to play or crop, so the activity shows a toast
		// and finishes before any view is set up.
		if (mediaInfo == null) {
			Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// When the video has no AV info yet, a read starts with no listener. The read near the
			// end of onCreate passes this activity so onInfoAvailable can refresh the title.
			if (mediaInfo.getAvInfo() == null) {
				AVInfoCache.getInstance().readAVInfo(mediaInfo, null);
			}
		}

		ActivityUtils.showWarning(this, R.string.CROP);

		timelineContainer = findViewById(R.id.video_crop_timeline_container);
			
		// setup the crop overlay
		cropOverlay = (VideoCropOverlayView) findViewById(R.id.overlay_crop_view);
		cropOverlay.setFixedAspectRatio(false);
		// the listener listens to crop window size changes
		cropOverlay.setSizeChangeListener(this);
		
		// setup rangeseekbar
		final RangeSeekBarWithButtons rangeSeekBarWithButtons = (RangeSeekBarWithButtons) findViewById(R.id.rangeseekbar_with_buttons);
		rangeSeekBarWithButtons.setButtonsEnabled(true);
		rangeSeekBar = rangeSeekBarWithButtons.getRangeSeekBar();
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarChangeListener() {

			public void onMaxValueChanged(double maxPosition) {
				// Maps the right thumb to a time, then seeks a little before it so the user sees
				// the new end. For example, totalDuration 60000 and maxPosition 0.5 give endTime
				// 30000 and a seek to 28000. If startTime were 29000, the seek would fall before
				// the range and 0 is used instead.
				endTime = (int) ((double) totalDuration * maxPosition);
				mediaController.setEndTime(endTime);
				int seekTo = endTime - 2000;
				if (seekTo < startTime) {
					seekTo = 0;
				}
				mediaController.seekTo(seekTo);
			}

			public void onCurrentThumbPressed(double middlePositionNormalized) {
			}

			public void onMinValueChanged(double minPosition) {
				// The left thumb sets the start of the range the controller plays; the seek that
				// follows goes to 0.
				startTime = (int) ((double) totalDuration * minPosition);
				mediaController.setStartTime(startTime);
				mediaController.seekTo(0);
			}

			public void onCurrentValueChanged(double seekPosition) {
				// Scales by videoDuration, which setupPlayer makes equal to totalDuration.
				int seek = (int) ((double) videoDuration * seekPosition);
				mediaController.seekTo(seek);
			}

			public void onPointerDown(double seekStartPosition) {
				// Touching the seek bar pauses playback so dragging does not race with the running
				// video.
				if (mediaController.isPlaying())
					mediaController.pause();
			}

			public void onPointerUp(double seekStopPosition) {
				if (mediaController.isPlaying())
					mediaController.pause();
			}

			public void onRangeUpdated() {
			}
		});

		videoView = (ZeoVideoView) findViewById(R.id.videoview);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				AppLog.info("VideoCropActivity::m_VideoView.onPrepared");
			}
		});
		videoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				AppLog.info("VideoCropActivity::m_VideoView.onVideoSizeChanged");
				// The first size report lets updateCropWindow give the overlay its bounds; later
				// reports change nothing once the overlay is initialized.
				updateCropWindow();
			}
		});
		
		videoView.setOnMeasuredVideoViewSizeChangedListener(new ZeoVideoView.OnMeasuredSizeChangeListener() {
			@Override
			public void onMeasuredSizeChanged(int videoWidth, int videoHeight) {
				int location[] = new int[2];
				videoView.getLocationOnScreen(location);
				cropOverlay.getLocationOnScreen(location);
			}
		});
		
		// The controller gets the display width along with the view it drives.
		mediaController = new PlaybackController(videoView, getWindowManager().getDefaultDisplay().getWidth());
		mediaController.setRangeSeekBar(rangeSeekBar);
		mediaController.setRangeSeekBarWithButtons(rangeSeekBarWithButtons);
		rangeSeekBarWithButtons.setMediaController(mediaController);
		// Must come after the controller and seek bar are created and linked, because setupPlayer
		// configures both and prepares playback.
		setupPlayer();

		if (AppConfig.DEBUG_LOGGING) {
			AppLog.verbose(String.format(Locale.US,
					"From main activity width: %d height: %d",
					mediaController.getVideoWidth(),
					mediaController.getVideoHeight()));
		}

		// configure ads
		if (AppConfig.sFeatureEnabled == false) {
			AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
		}

		// fetch AVInfo dump
		AVInfoCache.getInstance().readAVInfo(mediaInfo, this);

	}
	
	/**
	 * Runs only until the overlay is initialized. It sizes the overlay's area to the video view,
	 * starting at the overlay's own origin, and the rest logs on-screen positions for debugging.
	 */
	private void updateCropWindow() {
		if (cropOverlay.isInitialized() == false) {
			View root = videoView.getRootView();
			View contentView = root.findViewById(android.R.id.content);
			int[] viewCoords = new int[2];
			videoView.getLocationOnScreen(viewCoords);
			int[] contentCoords = new int[2];
			contentView.getLocationInWindow(contentCoords);
			// Both coordinates are reset to 0, so the rectangle is in overlay-local coordinates
			// with the video view's width and height.
			viewCoords[0] = 0;
			viewCoords[1] = 0;
			Rect r = new Rect(viewCoords[0],
							viewCoords[1],
							viewCoords[0] + videoView.getWidth(), 
							viewCoords[1] + videoView.getHeight());
			cropOverlay.setBitmapRect(r);
			cropOverlay.invalidate();
			AppLog.debug("VideoCropActivity.initCropWindow: " + r.toShortString());
			int location[] = new int[2];
			videoView.getLocationOnScreen(location);
			AppLog.debug("2VideoCrop, width: " + videoView.getWidth() + " height: " + videoView.getHeight() + 
					" X: " + location[0] + " Y: " + location[1]);
			cropOverlay.getLocationOnScreen(location);
			AppLog.debug("2VideoCropOverlay, width: " + cropOverlay.getWidth() + " height: " + cropOverlay.getHeight() + 
					" X: " + location[0] + " Y: " + location[1]);
		}		
	}

	/**
	 * onRestoreInstanceState is called after onStart(). So we restore some UI
	 * here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		AppLog.info("VideoCropActivity::onRestoreInstanceState");

		boolean refreshTimeline = false;
		// Keys are only present when saved values differed from the defaults, so a missing key
		// leaves the range that setupPlayer set. onCreate has already run setupPlayer, so
		// totalDuration is set before it is used as the divisor.
		int value = inState.getInt("m_VideoStartTime", 0);
		if (value > 0) {
			startTime = value;
			rangeSeekBar.setNormalizedMinPos(startTime / (float) totalDuration);
			refreshTimeline = true;
		}
		value = inState.getInt("m_VideoEndTime", videoDuration);
		if (value < videoDuration) {
			endTime = value;
			rangeSeekBar.setNormalizedMaxPos(endTime / (float) totalDuration);
			refreshTimeline = true;
		}
		if (refreshTimeline) {
			rangeSeekBar.invalidate();
		}

		// Re-applies the ratio to the overlay, the menu check mark and the title, not just the
		// field.
		aspectRatioMode = inState.getInt("m_AspectRatio", 0);
		setAspectRatioMode(aspectRatioMode);

		super.onRestoreInstanceState(inState);
	}

	/**
	 * Saves the trim range, the aspect ratio and the selected video.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes only values that differ from the full range, matching the defaults
		// onRestoreInstanceState uses when reading.
		if (startTime > 0) {
			outState.putInt("m_VideoStartTime", startTime);
		}
		if (endTime < videoDuration) {
			outState.putInt("m_VideoEndTime", endTime);
		}
		outState.putInt("m_AspectRatio", aspectRatioMode);

		Bundle videoBundle = new Bundle();
		// The video is saved under its own key so it can be loaded again on recreation.
		mediaInfo.saveToBundle(videoBundle);
		outState.putBundle("Vid.Bundle.Key", videoBundle);

		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.VideoCropActivity");

        AppLog.info("VideoCropActivity.onResume");
		// redraw the range seek bar with its buttons
		final RangeSeekBarWithButtons bar = (RangeSeekBarWithButtons) this
				.findViewById(R.id.rangeseekbar_with_buttons);
		bar.invalidate();
        super.onResume();
	}

	private void setupPlayer() {
		if (mediaInfo == null) {
			finish();
			return;
		}

		// Resets the trim range to the whole video and hands the same bounds to the seek bar and
		// the controller before preparing playback.
		videoDuration = mediaInfo.getDuration();
		startTime = 0;
		endTime = videoDuration;
		totalDuration = videoDuration;

		rangeSeekBar.setMediaFileDuration(videoDuration);
		mediaController.setStartTime(startTime);
		mediaController.setEndTime(endTime);

		mediaController.setVideoPath(mediaInfo.fullPath);
		mediaController.prepare();
	}

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.VideoCropActivity");

        AppLog.info("VideoCropActivity::onStart");
        super.onStart();

		// redraw the range seek bar with its buttons
		final RangeSeekBarWithButtons rangeSeekBarWithButtons = (RangeSeekBarWithButtons) this
				.findViewById(R.id.rangeseekbar_with_buttons);
		rangeSeekBarWithButtons.invalidate();
		
        AnalyticsUtility.sendScreenInfo(this, "VideoCropActivity");

		// Each start rewinds the player to 0.
		mediaController.seekTo(0);

		AppLog.debug("DISPLAY WIDTH x HEIGHT: "
				+ ActivityUtils.getDisplayWidth(this) + "x"
				+ ActivityUtils.getDisplayHeight(this));
	}

	public void onBackPressed() {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("VideoCropActivity::onbackPressed");
		}

		// The player is stopped and its resources freed before the default back handling runs; the
		// home button reaches the same code.
		mediaController.stop();
		mediaController.finalize();
		videoView.release();
		super.onBackPressed();
	}

	protected void onPause() {
		AppLog.info("VideoCropActivity::onPause");
		super.onPause();
	}

	protected void onStop() {
		AppLog.info("VideoCropActivity.onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppLog.info("VideoCropActivity.onDestroy");
		if (AppConfig.sFeatureEnabled == false) {
			AdManager.hideAd(this, R.id.adView, R.id.ad_layout);
		}
		EventTracker.getInstance().logLifecycleEvent("VideoCropActivity", LifecycleEvent.ON_DESTROY);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_crop_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		// check the item of the current aspect ratio
		switch (aspectRatioMode) {
		case 0: // free ratio
			item = menu.findItem(R.id.option_aspect_ratio_free);
			break;
		case 1: // 1/1
			item = menu.findItem(R.id.option_aspect_ratio_1_1);
			break;
		case 2: // 3:2
			item = menu.findItem(R.id.option_aspect_ratio_3_2);
			break;
		case 3: // 4:3
			item = menu.findItem(R.id.option_aspect_ratio_4_3);
			break;
		case 4: // 5:4
			item = menu.findItem(R.id.option_aspect_ratio_5_4);
			break;
		case 5: // 7:5
			item = menu.findItem(R.id.option_aspect_ratio_7_5);
			break;
		case 6: // 16:9
			item = menu.findItem(R.id.option_aspect_ratio_16_9);
			break;
		default:
			item = menu.findItem(R.id.option_aspect_ratio_free);
			break;
		}
		if (item != null) {
			item.setChecked(true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// leaves as the back key does, freeing the player
				onBackPressed();
				break;
			case R.id.option_aspect_ratio_free:
				setAspectRatioMode(0);
				break;
			case R.id.option_aspect_ratio_1_1:
				setAspectRatioMode(1);
				break;
			case R.id.option_aspect_ratio_3_2:
				setAspectRatioMode(2);
				break;
			case R.id.option_aspect_ratio_4_3:
				setAspectRatioMode(3);
				break;
			case R.id.option_aspect_ratio_5_4:
				setAspectRatioMode(4);
				break;
			case R.id.option_aspect_ratio_7_5:
				setAspectRatioMode(5);
				break;
			case R.id.option_aspect_ratio_16_9:
				setAspectRatioMode(6);
				break;
			case R.id.option_crop_video:
				// the command is built from the video's AVInfo, which must be read first
				new BlockingAVInfoReader().readAVInfo(this, mediaInfo, this, "performCropOperation");
				break;
			case R.id.option_show_hide_timeline:
				toggleTimeline();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Handled items also pass through the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Locked modes set both ratio terms before enabling the lock. Each mode change rebuilds the
	 * menu so the check mark moves, and refreshes the title because the crop size may change.
	 */
	private void setAspectRatioMode(int newMode) {
		aspectRatioMode = newMode;
		switch (aspectRatioMode) {
		case 0: // free ratio
			cropOverlay.setFixedAspectRatio(false);
			break;
		case 1: // 1/1
			cropOverlay.setAspectRatioX(1);
			cropOverlay.setAspectRatioY(1);
			cropOverlay.setFixedAspectRatio(true);
			break;
		case 2: // 3:2
			cropOverlay.setAspectRatioX(3);
			cropOverlay.setAspectRatioY(2);
			cropOverlay.setFixedAspectRatio(true);
			break;
		case 3: // 4:3
			cropOverlay.setAspectRatioX(4);
			cropOverlay.setAspectRatioY(3);
			cropOverlay.setFixedAspectRatio(true);
			break;
		case 4: // 5:4
			cropOverlay.setAspectRatioX(5);
			cropOverlay.setAspectRatioY(4);
			cropOverlay.setFixedAspectRatio(true);
			break;
		case 5: // 7:5
			cropOverlay.setAspectRatioX(7);
			cropOverlay.setAspectRatioY(5);
			cropOverlay.setFixedAspectRatio(true);
			break;
		case 6: // 16:9
			cropOverlay.setAspectRatioX(16);
			cropOverlay.setAspectRatioY(9);
			cropOverlay.setFixedAspectRatio(true);
			break;
		default:
			cropOverlay.setFixedAspectRatio(false);
			break;
		}
        supportInvalidateOptionsMenu();
        updateTitleForSize(0, 0);
	}

	/**
	 * Starts the crop operation with the crop rectangle of the overlay and the
	 * startTime and endTime values which were set by the user to trim the video.
	 */
	private void performCrop() {
		int videoWidth = mediaInfo.getWidth();
		int videoHeight = mediaInfo.getHeight();
		int rotation = mediaInfo.getRotation();
		// For 90° or 270° rotation the frame is displayed turned, so width and height are swapped.
		// For example, 1920x1080 becomes 1080x1920 before the overlay computes the crop rectangle
		// against the video view.
		if ((rotation == 90) || (rotation == 270)) {
			videoWidth = mediaInfo.getHeight();
			videoHeight = mediaInfo.getWidth();
		}
		Rect cropRect = cropOverlay.computeCropRect(videoWidth, videoHeight, videoView);
		// The crop rectangle and the trim range are the only user choices that go into the action.
		FileProcessAction action = CropCommandGenerator.generateCropAction(this, mediaInfo, cropRect,
				startTime, endTime);
		action.setProgress(210);
		mediaInfo.logInfo("VideoCropActivity.performCropOperation:");
		ActivityUtils.runFFmpegActionWithInfos(this, action, 300, mediaInfo.getAvInfo());
	}

	@Override
	public void onReadFinished(String actionTag) {
		// Only the tag set by the crop menu item starts the crop; other tags are ignored.
		if (actionTag.equals("performCropOperation")) {
			performCrop();
		}
	}

	private void toggleTimeline() {
		// isShown is also false when an ancestor is hidden. INVISIBLE keeps the container's layout
		// space, so hiding it does not resize the video area.
		if (timelineContainer.isShown()) {
			timelineContainer.setVisibility(View.INVISIBLE);
		} else {
			timelineContainer.setVisibility(View.VISIBLE);
		}
		return;
	}

	@Override
	public void onTouchEventOccurred(MotionEvent event) {
		// toggle play and pause, when screen touched
		if (videoView.isPlaying()) {
			mediaController.pause();
		} else {
			mediaController.play();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// -------------------------------------------------------------------
	// FileSavedListener interface
	// -------------------------------------------------------------------

	@Override
	public void onFileSaved(String path, Uri uri) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("VideoCropActivity.onScanCompleted, PATH: " + path
					+ " m_MenuItemCompleted: " + menuItemCompleted);
		}
		// Only the value 1 leads to scanning the saved file, removing dialog 19 and finishing.
		if (menuItemCompleted == 1) {
			// scan file
			MediaScannerHelper.getInstance(this).scanFile(uri);
			removeDialog(19);
			finish();
		}
	}

	@Override
	public void updateTitleForSize(int width, int height) {
		final int videoWidth = mediaInfo.getWidth();
		final int videoHeight = mediaInfo.getHeight();
		final int rotation = mediaInfo.getRotation();
		int rotatedVideoWidth = videoWidth;
		int rotatedVideoHeight = videoHeight;
		if ((rotation == 90) || (rotation == 270)) {
			rotatedVideoWidth = videoHeight;
			rotatedVideoHeight = videoWidth;
		}

		final Rect displayRect = cropOverlay.computeCropRect(rotatedVideoWidth, rotatedVideoHeight, videoView);
		getSupportActionBar().setTitle(String.format("[%4d x %4d]", displayRect.width(), displayRect.height()));
	}

	// --------------------------------------------------------------
	// VideoInfoListener
	// --------------------------------------------------------------

	@Override
	public void onInfoAvailable(int mediaInfoID, AVInfo avInfo) {
		AppLog.debug("VideoCropActivity.onAVInfoAdded");
		// The AV info dimensions are passed along but not used by updateTitleForSize, which reads
		// the video info instead.
		updateTitleForSize(avInfo.m_Width, avInfo.m_Height);
	}
	
}
