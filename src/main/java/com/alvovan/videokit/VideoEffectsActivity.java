/*
 * Lets the user pick a video effect from a gallery, shows it applied to a thumbnail of the
 * selected video, and starts a preview or a full render through ffmpeg. onCreate loads the video,
 * builds the effect list for toolbox or effect mode and fills the gallery. onResume then reselects
 * the current effect, which shows its settings and calls startEffectAction. That path makes a
 * thumbnail if none exists, or else runs the effect's command on the thumbnail, both through the
 * one shared processAction, and onActionCompleted shows the resulting image. Menu choices first
 * pass through a blocking AV info read whose callback picks preview or processing by a string tag,
 * while the watermark flag follows ad rewards and saved state.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvovan.AlvovanApplication;
import com.alvovan.GlideHelper;
import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.ads.AdManager;
import com.alvovan.ads.RewardedAdManager;
import com.alvovan.codec.ThumbnailCommandGenerator;
import com.alvovan.effects.ChangeListener;
import com.alvovan.effects.VideoEffect;
import com.alvovan.effects.VideoEffectFactory;
import com.alvovan.ffmpeg.AVInfoReader;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.gui.WatermarkFragment;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.tracking.EffectTracker;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.EventTracker;
import com.alvovan.util.FileUtils;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.ProgressListener;
import com.alvovan.util.UiUtils;
import com.alvovan.util.VideoInfoListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for effect selection and settings changes, ffmpeg action results, watermark
 * removal, rewarded ads, AV info reads and progress, so most behaviour arrives as callbacks into
 * this one object.
 */
public class VideoEffectsActivity extends AppCompatActivity
        implements
        ChangeListener,
        VideoEffect.EffectListener,
        FfmpegListener,
        WatermarkFragment.WatermarkListener,
        RewardedAdManager.RewardedAdListener,
        BlockingAVInfoReader.ReadCallback,
        ProgressListener {

    /**
     * Shared ffmpeg runner from the application. onStart registers this activity as its listener,
     * so completions come back to onActionCompleted and onActionFailed.
     */
    private AVInfoReader ffmpegRunner;
    private ProgressBar progressBar = null;
    /**
     * One reusable action for both thumbnail generation and effect-on-thumbnail runs. It is
     * reconfigured before every run, and its instance id is how onActionCompleted recognises its
     * results.
     */
    private FfmpegAction processAction = null;
    private ImageView effectImage = null;
    /**
     * The selected effect. It starts as "Original" and is replaced in onEffectChanged or by a name
     * match in onRestoreInstanceState.
     */
    VideoEffect currentEffect = null;
    /**
     * Path of the generated video thumbnail that effects are applied to. While null or missing on
     * disk, startEffectAction generates a new thumbnail instead of applying an effect.
     */
    private String thumbnailPath = null;
    /**
     * Effects shown in the gallery, in display order. Index 0 is always the "Original" entry
     * created in onCreate.
     */
    List<VideoEffect> effects = null;
    // video info
    private VideoInfo videoSource = null;
    /**
     * True only when ads are active and neither the video nor an active reward exempts it from the
     * watermark. It is passed to preview and process actions.
     */
    private boolean watermarkEnabled = false;
    /**
     * Chooses the short toolbox effect list instead of the full effect list. It is saved and
     * restored under "m_bIsToolboxMode".
     */
    private boolean toolboxMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.VideoEffectsActivity");
        AppLog.info("VideoEffectsActivity.onCreate");

        super.onCreate(savedInstanceState);

        EventTracker.getInstance().logLifecycleEvent(VideoEffectsActivity.class.getSimpleName(), LifecycleEvent.ON_CREATE);

        UiUtils.applyTheme(this);

        setContentView(R.layout.video_effects_activity);

        processAction = new FfmpegAction(120);

        // The video comes from the saved state or the launching intent. Without it the activity
        // cannot work, so it shows a toast and finishes before any view or runner setup.
        videoSource = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        if (videoSource == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            // Starts a cache read of the AV info with no listener, so the info may be ready by the
            // time thumbnail generation or a menu action needs it.
            if (videoSource.getAvInfo() == null) {
                AVInfoCache.getInstance().readAVInfo(videoSource, null);
            }
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // check toolbox mode
        if (savedInstanceState != null) {
            // Saved state takes precedence over intent extras. With neither, toolbox mode stays
            // false.
            toolboxMode = savedInstanceState.getBoolean("m_bIsToolboxMode", false);
        } else {
            if (getIntent().getExtras() != null) {
                toolboxMode = getIntent().getExtras().getBoolean("m_bIsToolboxMode", false);
            }
        }
        if (toolboxMode) {
            ActivityUtils.showWarning(this, R.string.TOOLBOX);
        } else {
            ActivityUtils.showWarning(this, R.string.EFFECTS);
        }

        // Videoeffect thumbnail / image
        effectImage = (ImageView) findViewById(R.id.video_effects_image);

        // prepare list of effects
        effects = new ArrayList<VideoEffect>();

        // "Original" is both the first gallery entry and the initial selection. onResume's
        // onEffectChanged call therefore always has an effect to show.
        currentEffect = VideoEffectFactory.createByName("Original");
        effects.add(currentEffect);

        if (toolboxMode) {
            // toolbox mode
            effects.add(VideoEffectFactory.createByName("B/C"));
            effects.add(VideoEffectFactory.createByName("Audio Level"));
            effects.add(VideoEffectFactory.createByName("Hist Eq"));
        } else {
            // effect plugin mode
            effects.add(VideoEffectFactory.createByName("Mute"));
            effects.add(VideoEffectFactory.createByName("Vintage"));
            effects.add(VideoEffectFactory.createByName("Sepia"));
            effects.add(VideoEffectFactory.createByName("Vignette"));
            effects.add(VideoEffectFactory.createByName("Slow / Fast"));
            effects.add(VideoEffectFactory.createByName("Luma"));
            effects.add(VideoEffectFactory.createByName("Gray"));
            effects.add(VideoEffectFactory.createByName("Mirror"));
            effects.add(VideoEffectFactory.createByName("Negate"));
            effects.add(VideoEffectFactory.createByName("Sharpen"));
            effects.add(VideoEffectFactory.createByName("Canny"));
            effects.add(VideoEffectFactory.createByName("Fade"));
            effects.add(VideoEffectFactory.createByName("SwapUV"));
            effects.add(VideoEffectFactory.createByName("Blur"));
            effects.add(VideoEffectFactory.createByName("Pinky"));
            effects.add(VideoEffectFactory.createByName("Gold"));
            effects.add(VideoEffectFactory.createByName("Thermo"));
            effects.add(VideoEffectFactory.createByName("Frame"));
            effects.add(VideoEffectFactory.createByName("Sky"));
            effects.add(VideoEffectFactory.createByName("Rainy"));
            effects.add(VideoEffectFactory.createByName("Foggy"));
            effects.add(VideoEffectFactory.createByName("Raging Mist"));
            effects.add(VideoEffectFactory.createByName("Paint"));
            effects.add(VideoEffectFactory.createByName("Blue Nature"));
            effects.add(VideoEffectFactory.createByName("Warm"));
            effects.add(VideoEffectFactory.createByName("Blueish"));
            effects.add(VideoEffectFactory.createByName("Noise"));
            effects.add(VideoEffectFactory.createByName("Shiny"));
            effects.add(VideoEffectFactory.createByName("Coffee"));
            effects.add(VideoEffectFactory.createByName("Purple Haze"));
            effects.add(VideoEffectFactory.createByName("Diamond"));
            effects.add(VideoEffectFactory.createByName("Soft"));
            effects.add(VideoEffectFactory.createByName("Fall"));
            effects.add(VideoEffectFactory.createByName("Cold"));
            effects.add(VideoEffectFactory.createByName("Greenery"));
            effects.add(VideoEffectFactory.createByName("Underwater"));
        }

        // effects Gallery
        populateGallery();

        progressBar = (ProgressBar) findViewById(R.id.video_effects_spinner_progress);

        // Assigned after the early return above, so onDestroy has to null-check it when the video
        // failed to load.
        ffmpegRunner = AlvovanApplication.getFfmpegHelper();

        // banner ad
        if (!AppConfig.sFeatureEnabled) {
            // Ads and the watermark apply only when the feature flag is off. With it on,
            // watermarkEnabled keeps its default of false.
            AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
            if (videoSource.isWatermarkFree() || RewardedAdManager.getInstance().isRewardActive()) {
                onRemoveWatermark();
            } else {
                watermarkEnabled = true;
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.VideoEffectsActivity");
        AppLog.info("VideoEffectsActivity.onStart");

        super.onStart();
        // propagate events to the FFMPEG runner
        ffmpegRunner.setListener(this);

        // send screen name to analytics
        AnalyticsUtility.sendScreenInfo(this, VideoEffectsActivity.class.getSimpleName());

        RewardedAdManager.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        AppLog.info("VideoEffectsActivity.onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.info("VideoEffectsActivity.onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.VideoEffectsActivity");
        AppLog.info("VideoEffectsActivity.onResume");

        super.onResume();
        // onResume runs after onRestoreInstanceState, so this redraws whichever effect was
        // restored, or "Original". That rebuilds the settings view and the preview image after
        // every resume.
        if (currentEffect != null) {
            onEffectChanged(currentEffect);
        }
    }

    /**
     * Effect gallery
     */
    private void populateGallery() {
        // Clears the container first so a repeated call does not duplicate the gallery.
        ViewGroup effectsGalleryContainer = (ViewGroup) findViewById(R.id.video_effects_gallery_container);
        effectsGalleryContainer.removeAllViews();
        for (int i = 0; i < effects.size(); ++i) {
            VideoEffect effect = effects.get(i);
            effect.setListener(this);
            View view = effect.createView(VideoEffectsActivity.this, true);
            effectsGalleryContainer.addView(view);
        }
    }

    private void showEffectImage(String imagePath) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.refreshEffectImage");
        }
        if (imagePath == null) {
            AppLog.warn("VideoEffectsActivity.refreshEffectImage, imagePath is null");
            return;
        }
        // Caching is turned off so each call decodes the file as it is on disk now, rather than an
        // earlier image cached for the same path.
        GlideHelper.with(this)
                .asBitmap()
                .setFileModel(new File(imagePath))
                .setPriority(DiskCacheStrategy.NONE)
                .setSkipCache(true)
                .cropCenterOption()
                .into(effectImage);
    }

    /**
     * Replaces the settings panel with the current effect's settings view for the selected video.
     * Some effects return no view, leaving the panel empty.
     */
    private void showEffectSettings() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.refreshEffectSettingsView");
        }
        if (currentEffect == null) {
            AppLog.warn("VideoEffectsActivity.refreshEffectSettingsView, m_VideoEffect is null");
            return;
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.video_effects_settings_container);
        container.removeAllViews();
        View settingsView = currentEffect.createSettingsView(this, videoSource);
        if (settingsView != null) {
            try {
                // A view can have only one parent, and adding it to a second one throws. A
                // settings view still attached to an earlier container is detached first.
                ViewGroup parent = (ViewGroup) settingsView.getParent();
                if (parent != null) {
                    parent.removeView(settingsView);
                }
                settingsView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
                container.addView(settingsView);
            } catch (final Throwable ex) {
                // Failures while attaching are logged and reported instead of crashing the screen.
                AppLog.error("VideoEffectsActivity.refreshEffectSettingsView, exception: " + ex.toString());
                CrashlyticsWrapper.logException(ex);
            }
            settingsView.bringToFront();
        }
        // Forces a redraw of the whole window after the panel contents change.
        getWindow().getDecorView().invalidate();
    }

    /**
     * Restore activity state
     *
     * @param inState - activity state
     */
    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        AppLog.debug("VideoEffectsActivity.onRestoreInstanceState");

        // A missing key reads as false, which then hides the watermark fragment below.
        watermarkEnabled = inState.getBoolean("m_bWatermarkEnabled");
        thumbnailPath = inState.getString("m_VideoThumbnailPath");

        if (!watermarkEnabled) {
            onRemoveWatermark();
        }

        // Only non-"Original" effects are saved by name. A missing name keeps the "Original"
        // effect built in onCreate, and a name that matches no effect in the list is ignored.
        String currentEffectName = inState.getString("CurrentEffectName");
        if (currentEffectName != null) {
            for (int i = 0; i < effects.size(); ++i) {
                VideoEffect effect = effects.get(i);
                if (currentEffectName.equals(effect.getName())) {
                    currentEffect = effect;
                    currentEffect.restoreState(inState);
                    break;
                }
            }
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saving "Original" is skipped, because restoring without a name already falls back to it.
        if (currentEffect != null) {
            if (!currentEffect.getName().equals("Original")) {
                outState.putString("CurrentEffectName", currentEffect.getName());
                currentEffect.saveState(outState);
            }
        }
        if (thumbnailPath != null) {
            outState.putString("m_VideoThumbnailPath", thumbnailPath);
        }

        // Watermark, toolbox mode and the video bundle are written on every save. onCreate reads
        // toolbox mode from this bundle.
        outState.putBoolean("m_bWatermarkEnabled",
                watermarkEnabled);

        outState.putBoolean("m_bIsToolboxMode", toolboxMode);

        // save the video info as a bundle
        Bundle bundle = new Bundle();
        videoSource.saveToBundle(bundle);
        outState.putBundle("Vid.Bundle.Key", bundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("VideoEffectsActivity.onDestroy");
        // cleanup
        CacheCleaner.getInstance().cleanup();
        if (!AppConfig.sFeatureEnabled) {
            AdManager.destroyAd(this, R.id.adView, R.id.ad_layout);
        }
        // Clears the rewarded ad listener so the singleton stops calling into this destroyed
        // activity.
        RewardedAdManager.getInstance().setListener(null);
        if (ffmpegRunner != null) {
            ffmpegRunner.removeListener(this);
        }
        EventTracker.getInstance().logLifecycleEvent(VideoEffectsActivity.class.getSimpleName(), LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_effects_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Preview and process first go through a blocking AV info read. The string tag passed here
        // is matched again in onReadFinished to pick the action.
        int id = item.getItemId();

        switch (id) {
            case R.id.option_effect_preview:
                new BlockingAVInfoReader().readAVInfo(this, videoSource, this, "previewEffect");
                break;
            case R.id.option_effect_process:
                new BlockingAVInfoReader().readAVInfo(this, videoSource, this, "processEffect");
                break;
            case R.id.option_help:
                ActivityUtils.openManual(this);
                break;
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the effect on the full video. Without the feature flag, only effects that have
     * settings may be rendered, and the rest open the upgrade dialog.
     */
    private void processEffect() {
        // check if there is a valid command
        // so that processing can continue
        if (currentEffect.buildPreviewCommand(videoSource, false) == null) {
            UiUtils.showMessage(this, getString(R.string.NO_EFFECT_SELECTED));
        } else {
            if ((AppConfig.isFeatureEnabled() == false)
                    && (currentEffect.hasSettings() == false)) {
                UiUtils.showUpgradeDialog(this, null, 0);
            } else {
                FfmpegAction action = new FfmpegAction(130);
                action.setWatermarkEnabled(watermarkEnabled);
                currentEffect.setEnabled(watermarkEnabled);  // toggle the watermark status
                action.setCommandArgv(currentEffect.buildPreviewCommand(videoSource, false));
                action.setSourcePath(videoSource.fullPath);
                action.setOutputPath(currentEffect.getDescription());
                action.setNotificationEnabled(false);
                action.setAddToMediaStore(false);
                action.setPreview(false);
                action.setProgressMessage(getString(R.string.PREPARING));
                videoSource.logInfo("VideoEffectsActivity.processEffect");
                ActivityUtils.runFFmpegActionWithInfos(this, action, 170, videoSource.getAvInfo());
            }
            // Logged whether the render started or the upgrade dialog was shown.
            EffectTracker.logEffect(this, currentEffect);
        }
    }

    /**
     * Like processEffect, but the action is built with the preview form of the command and marked
     * as a preview, with no upgrade check.
     */
    private void previewEffect() {
        // check if there is a valid command
        // so that preview can start
        if (currentEffect.buildPreviewCommand(videoSource, false) == null) {
            UiUtils.showMessage(this, getString(R.string.NO_EFFECT_SELECTED));
        } else {
            FfmpegAction action = new FfmpegAction(140);
            action.setWatermarkEnabled(watermarkEnabled);
            currentEffect.setEnabled(watermarkEnabled);  // toggle the watermark status
            action.setCommandArgv(currentEffect.buildPreviewCommand(videoSource, true));
            action.setSourcePath(videoSource.fullPath);
            action.setOutputPath(currentEffect.getDescription());
            action.setNotificationEnabled(false);
            action.setAddToMediaStore(false);
            action.setPreview(true);
            videoSource.logInfo("VideoEffectsActivity.previewEffect");
            ActivityUtils.runFFmpegActionWithInfos(this, action, 170, videoSource.getAvInfo());
        }
    }

    /**
     * Updates the preview image for currentEffect. With no usable thumbnail it generates one
     * first. "Original", or an effect whose image command is null, shows the plain thumbnail.
     * Otherwise ffmpeg runs the effect on the thumbnail through processAction, and the result is
     * shown later in onActionCompleted.
     */
    private void startEffectAction() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.startEffectAction, m_VideoThumbnailPath: " + thumbnailPath);
        }
        if (thumbnailPath != null && FileUtils.exists(thumbnailPath)) {
            if (currentEffect == null) {
                AppLog.error("VideoEffectsActivity.startEffectAction, m_VideoEffect is null!");
            } else if (currentEffect.getName().equals("Original")) {
                AppLog.error("VideoEffectsActivity.startEffectAction, m_VideoEffect is null!");
                // show the original image
                showOriginalImage();
            } else {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.fullPath = thumbnailPath;
                // Turns the effect's watermark off for the thumbnail preview. processEffect and
                // previewEffect set it again from watermarkEnabled before rendering.
                currentEffect.setEnabled(false); // no ffmpeg watermarks on image preview
                String[] command = currentEffect.buildCommand(imageInfo);
                if (command == null) {
                    // not a special effect, show the original image
                    showOriginalImage();
                } else {
                    if (AppConfig.DEBUG_LOGGING) {
                        AppLog.debug("VideoEffectsActivity.startEffectAction - running ffmpeg on the image...");
                    }
                    processAction.setCommandArgv(command);
                    // A duration of -1 is set for these image runs, as it is for thumbnail
                    // generation.
                    processAction.setDuration(-1);
                    processAction.setSourcePath(thumbnailPath);
                    processAction.setOutputPath(currentEffect.getDescription());
                    processAction.setNotificationEnabled(false);
                    processAction.setAddToMediaStore(false);
                    processAction.setPreview(false);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    ffmpegRunner.runAction(getApplicationContext(), processAction);
                    EventTracker.getInstance().logAction(processAction);
                }
            }
        } else {
            startThumbnailGeneration();
        }
    }

    private void showOriginalImage() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.showOriginalImage");
        }
        showEffectImage(thumbnailPath);
    }

    /**
     * Returns true when the AV info is already present. Otherwise it starts an asynchronous read
     * and returns false. Only the "startThumbnailGenerationAction" tag resumes work in the
     * callback, where startThumbnailGeneration is called again and now finds the info loaded.
     */
    private boolean ensureVideoInfoLoaded(final String actionName) {
        boolean result = true;
        if (videoSource.getAvInfo() == null) {
            AVInfoCache.getInstance().readAVInfo(videoSource, new VideoInfoListener() {
                @Override
                public void onInfoAvailable(int errorCode, AVInfo p) {
                    if (actionName.equals("startThumbnailGenerationAction")) {
                        startThumbnailGeneration();
                    }
                }
            });
            result = false;
        }
        return result;
    }

    private void startThumbnailGeneration() {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.startThumbnailGenerationAction");
        }
        // make sure that a video is loaded
        if (!ensureVideoInfoLoaded("startThumbnailGenerationAction")) {
            return;
        }
        if (videoSource == null) {
            return;
        }
        // generate the thumbnail of the image
        int desiredWidth = (int) (ActivityUtils.getDisplayWidth(this) * 0.8);
        int desiredHeight = (int) (ActivityUtils.getDisplayHeight(this) * 0.8);
        if (desiredWidth < 0) {
            desiredWidth = 512;
        }
        int targetWidth = videoSource.getWidth();
        int sampleSize = 1;
        if (targetWidth > desiredWidth) {
            sampleSize = targetWidth / desiredWidth;
        }
        // generate the thumbnail command
        ThumbnailCommandGenerator commandGenerator = new ThumbnailCommandGenerator();
        String[] command = commandGenerator.buildThumbnailCommand(videoSource, sampleSize, false);

        // check if the thumbnail already exists
        if (FileUtils.exists(commandGenerator.getOutputPath()) && FileUtils.hasContent(commandGenerator.getOutputPath())) {
            if (AppConfig.DEBUG_LOGGING) {
                AppLog.debug("VideoEffectsActivity.startThumbnailGenerationAction - Thumbnail already exists: " + commandGenerator.getOutputPath());
            }
            // Only this reuse path sets thumbnailPath directly. After a fresh run,
            // onActionCompleted sets it from the action's destination.
            thumbnailPath = commandGenerator.getOutputPath();
            showEffectImage(thumbnailPath);
        } else {
            // prepare the ffmpeg action to perform
            processAction.setCommandArgv(command);
            processAction.setDuration(-1);
            processAction.setSourcePath(videoSource.fullPath);
            processAction.setOutputPath(commandGenerator.getOutputPath());
            processAction.setNotificationEnabled(false);
            processAction.setAddToMediaStore(false);
            processAction.setPreview(false);

            // The spinner is hidden again by onActionCompleted or onActionFailed.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            ffmpegRunner.runAction(getApplicationContext(),
                    processAction);
            EventTracker.getInstance().logAction(processAction);
        }
    }

    /*
     * Event handling
     */

    // settings of the current effect changed, re-calculate the effect image
    @Override
    public void onChanged() {
        // Changed settings only recompute the preview image. The settings view is left as is.
        startEffectAction();
    }

    // user selected a new effect
    @Override
    public void onEffectChanged(VideoEffect effect) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoEffectsActivity.onClickGalleryEffectIcon");
        }
        // new effect selected
        currentEffect = effect;

        // Every gallery entry is hidden first so only the newly selected effect is marked visible.
        for (int i = 0; i < effects.size(); ++i) {
            VideoEffect videoEffect = effects.get(i);
            videoEffect.setVisible(false, this);
        }
        effect.setVisible(true, this);

        // register for changes of the new effect
        currentEffect.setChangeListener(this);

        // refresh effect settings
        // replace any existing settings
        showEffectSettings();

        // re-calculate the effect / show effect image
        startEffectAction();
    }

    /*
     * FFMPEG event handling
    */

    @Override
    public void onProgressUpdate(int percentComplete) {
    }

    @Override
    public void onActionCompleted(FileProcessAction action) {
        // Only processAction results update the preview. Results arriving after finish() are
        // dropped, as are actions whose getProgress() is not 120, the number processAction was
        // created with.
        AppLog.debug("VideoeffectsActivity.onActionSuccessfullyCompleted");

        if (action == null) {
            AppLog.error("VideoeffectsActivity.onActionSuccessfullyCompleted, action is null!");
            return;
        }
        if (isFinishing()) {
            AppLog.warn("VideoeffectsActivity.onActionSuccessfullyCompleted, activity is finishing, ignoring action: " + action.getProgress());
            return;
        }

        if (action.getProgress() != 120) {
            AppLog.error("VideoeffectsActivity.onActionSuccessfullyCompleted, action is not expected: " + action.getProgress());
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        if (action != null) {
            if (AppConfig.DEBUG_LOGGING) {
                AppLog.debug("VideoeffectsActivity.onActionSuccessfullyCompleted, action: " + action.toString());
            }
            // The runner may report other actions, so the instance id decides whether this result
            // belongs to processAction.
            if (action.getInstanceId() == processAction.getInstanceId()) {
                // check and set the generated thumbnail
                if (action.getDestinationPath() != null && FileUtils.exists(action.getDestinationPath())) {
                    // Only the first destination is stored. Later effect outputs are shown but do
                    // not replace the thumbnail that effects are applied to.
                    if (thumbnailPath == null) {
                        thumbnailPath = action.getDestinationPath();
                    }
                    // the thumbnail file exists, apply it!
                    showEffectImage(action.getDestinationPath());
                } else {
                    AppLog.error("VideoEffectsActivity.processingCompleted, action.getOutputFile() is null or deleted!");
                }
            } else {
                AppLog.warn("VideoEffectsActivity.processingCompleted, action.getId() != m_ThumbnailAction.getId()");
            }
        } else {
            AppLog.error("VideoeffectsActivity.onActionSuccessfullyCompleted, action is NULL");
        }
    }

    @Override
    public void onActionFailed(FileProcessAction action) {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActionCancelled(FileProcessAction action) {

    }

    @Override
    public void onReadFinished(String userData) {
        // Dispatches on the tag given in onOptionsItemSelected. Any other tag is ignored.
        if (userData.equals("previewEffect")) {
            previewEffect();
        } else if (userData.equals("processEffect")) {
            processEffect();
        }
    }

    @Override
    public void onRemoveWatermark() {
        AppLog.debug("VideoEffectActivity.onRemoveWatermark");
        // Clears the flag used by later preview and process actions and hides the watermark
        // overlay. It is called from onCreate, onRestoreInstanceState, the watermark fragment and
        // a rewarded ad.
        watermarkEnabled = false;
        View watermarkFragment = findViewById(R.id.watermark_fragment);
        if (watermarkFragment != null) {
            watermarkFragment.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRewardedAdLoaded() {
    }

    @Override
    public void onRewardedAdClosed() {
    }

    /**
     * The watched rewarded ad pays for a video without the watermark.
     */
    @Override
    public void onRewarded() {
        onRemoveWatermark();
    }

    @Override
    public void onProgress(int progressPercent, int targetProgress) {
        // Forwards progress to the selected effect, so currentEffect must be set before progress
        // arrives, as it is from onCreate onward.
        currentEffect.setProgress(progressPercent, targetProgress);
    }
}
