/*
 * Shows one finished audio file with its file name and duration, and offers play, delete and share
 * buttons. The file is looked up in AudioLibrary by the id passed in the starting intent or kept
 * in saved state. onCreate loads the result into the mediaInfo field, which every button listener
 * and onSaveInstanceState then read. If the lookup fails, the activity shows a toast and finishes.
 * onStart closes the screen whenever the file is no longer on disk, and pressing Back may first
 * show an interstitial ad when ads are on.
 */
package com.alvovan.videokit;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.ads.AdManager;
import com.alvovan.ads.InterstitialAdManager;
import com.alvovan.tracking.AnalyticsUtility;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.EventTracker;
import com.alvovan.util.FileUtils;
import com.alvovan.util.LifecycleEvent;
import com.alvovan.util.Stopwatch;
import com.alvovan.util.UiUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * AlvovanAudioResultActivity
 * The activity shows an audio result: its file name and duration,
 * with play, delete and share buttons
 */

public class AlvovanAudioResultActivity extends AppCompatActivity {
    /**
     * Audio shown on this screen. It stays null when the lookup in onCreate fails, which is why
     * onStart checks it before touching the file path.
     */
    private MediaInfo mediaInfo = null;

    public AlvovanAudioResultActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance app start trace before
        // any other work runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.alvovan.videokit.AlvovanAudioResultActivity");

        AppLog.info("AlvovanAudioResultActivity.onCreate");
        super.onCreate(savedInstanceState);

        EventTracker.getInstance().logLifecycleEvent("AlvovanAudioResultActivity", LifecycleEvent.ON_CREATE);

        // apply theme
        UiUtils.applyTheme(this);

        // The theme is applied before this call because a theme set after setContentView does not
        // restyle views that are already inflated.
        setContentView(R.layout.alvovan_audio_result_activity);

        // setup action bar
        ActivityUtils.setupActionBar(this, -1);

        // get audio id
        int audioId = -1;
        // A recreated activity takes the id it wrote in onSaveInstanceState, and a fresh start
        // reads it from the intent extras under the same key, so both paths must keep using
        // MediaInfo.m_Id.
        if (null != savedInstanceState) {
            // restore
            audioId = savedInstanceState.getInt("MediaInfo.m_Id");
        } else {
            // get it from the activity invoke intent
            Intent startIntent = getIntent();
            Bundle intentBundle = startIntent.getExtras();
            // Bundle.getInt returns 0 when the key is absent, so a missing extra looks up id 0
            // rather than keeping the -1 set above.
            audioId = intentBundle.getInt("MediaInfo.m_Id");
        }
        AppLog.debug("AlvovanAudioResultActivity.onCreate, audio id: " + audioId);

        // get audio media info
        mediaInfo = AudioLibrary.getInstance(this).getAudioById(audioId);
        // A null result means AudioLibrary does not know the id; the activity finishes at once,
        // and no button listeners or ads are set up.
        if (null == mediaInfo) {
            // cannot lad audio, exit
            AppLog.error("AlvovanAudioResultActivity.onCreate, m_MediaInfo is null!");
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            updateInfoViews();

            // A button click listener on play button
            ImageButton playButton = (ImageButton) findViewById(R.id.audioPlayButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent playVideoIntent = new Intent();
                    playVideoIntent.setAction(android.content.Intent.ACTION_VIEW);
                    playVideoIntent.setDataAndType(mediaInfo.m_Uri, "audio/*");
                    playVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any exception from startActivity, such as no app handling the intent,
                    // becomes a toast, and it is sent to crash reporting only when the user has
                    // enabled that in AppPreferences.
                    try {
                        // launch a new activity to choose a player app
                        startActivity(Intent.createChooser(playVideoIntent, "Select Player"));
                    } catch (Exception e) {
                        // No application to view
                        Toast.makeText(AlvovanAudioResultActivity.this, "No player found!", Toast.LENGTH_SHORT).show();
                        if (AppPreferences.isCrashReportingEnabled(AlvovanAudioResultActivity.this)) {
                            // log exception
                            CrashlyticsWrapper.logException(e);
                        }
                    }
                }
            });

            // a button click listener on delete button
            ImageButton deleteButton = (ImageButton) findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirmation and deletion are left to ActivityUtils; onStart finishes this
                    // screen whenever the file is missing on a later start.
                    ActivityUtils.confirmDeleteAudio(AlvovanAudioResultActivity.this, mediaInfo);
                }
            });

            // a button click listener on share button
            ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // share the audio
                    ActivityUtils.shareAudio(AlvovanAudioResultActivity.this, mediaInfo);
                }
            });

            // show ads
            if (!AppConfig.sFeatureEnabled) {
                // Ads appear only when sFeatureEnabled is false and UiUtils allows them, and the
                // kind of ad depends on orientation; an orientation other than portrait or
                // landscape gets no ad.
                if (UiUtils.shouldShowAds(this)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.native_ad_layout);
                        // In portrait a native express ad is built in code and added to
                        // native_ad_layout; a width of -1 is the AdMob full-width value, so the ad
                        // spans the layout at 250 dp high.
                        NativeExpressAdView adView = new NativeExpressAdView(this);
                        adView.setAdSize(new AdSize(-1, 250));
                        adView.setAdUnitId(getString(R.string.admob_unit_id_native_large));

                        // add the view
                        adViewLayout.addView(adView);
                        // Makes the container measure itself again now that it has a new child.
                        adViewLayout.requestLayout();

                        // load the native ad
                        adView.a(UiUtils.createAdRequest());
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape, AdManager loads the banner identified by adView inside
                        // ad_layout instead of the native ad.
                        AdManager.loadBannerAd(this, R.id.adView, R.id.ad_layout);
                    }
                }
            }
        }
    }

    /**
     * update info views
     */
    private void updateInfoViews() {
        // update views
        TextView fileNameView = (TextView) findViewById(R.id.audio_file_name);
        // Shows only the file name part of m_FullPath, while the duration row gets its text from
        // ActivityUtils.getAudioInfoStr with the flag set to true.
        fileNameView.setText(FileUtils.getFileName(mediaInfo.m_FullPath));
        TextView audioDurationView = (TextView) findViewById(R.id.row_duration);
        audioDurationView.setText(ActivityUtils.getAudioInfoStr(mediaInfo, true));
        // video_info_layout is given a transparent background on this audio screen.
        View videoInfoLayout = findViewById(R.id.video_info_layout);
        videoInfoLayout.setBackgroundResource(R.drawable.transparent_background);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("AlvovanAudioResultActivity.onSaveInstanceState");
        }
        // Only the id is saved, not the MediaInfo itself; onCreate uses it to look the audio up
        // again after recreation.
        outState.putInt("MediaInfo.m_Id", mediaInfo.m_Id);
        // always call super.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alvovan.videokit.AlvovanAudioResultActivity");
        super.onResume();
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alvovan.videokit.AlvovanAudioResultActivity");

        AppLog.info("AlvovanAudioResultActivity.onStart");
        super.onStart();

        AnalyticsUtility.sendScreenInfo(this, "AlvovanAudioResultActivity");

        // check if the file exists
        if (null != mediaInfo) {
            // This runs on every start, not only the first, so returning to this screen after the
            // file was deleted or moved closes it instead of showing a missing file.
            boolean fileExists = FileUtils.exists(mediaInfo.m_FullPath);
            if (!fileExists) {
                AppLog.error("AlvovanAudioResultActivity.onStart, file does not exist. Finish activity.");
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        AppLog.info("AlvovanAudioResultActivity::onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppLog.info("AlvovanAudioResultActivity.onDestroy");
        // Pairs with the ON_CREATE event logged in onCreate.
        EventTracker.getInstance().logLifecycleEvent("AlvovanAudioResultActivity", LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!AppConfig.sFeatureEnabled) {
            // The interstitial is tried before super.onBackPressed so that it can appear as the
            // screen closes. Its boolean result is not used here, and Back proceeds either way.
            showInterstitialAd();
        }
        // delegate to base class
        super.onBackPressed();
    }

    // show an interstitial add
    // returns true if an intersitial ad has been shown,
    // false otherwise
    private boolean showInterstitialAd() {
        // The method returns true only when both checks below pass and InterstitialAdManager
        // reports that it showed the ad.
        boolean shownAd = false;

        // check if we had enough operations and enough elapsed time
        // to show an AD
        boolean isCountOk = Stopwatch.getElapsedSeconds() > AppConfig.mediumTimeout && Stopwatch.getCount() > 0;

        // Both parts must hold: more than mediumTimeout seconds must have elapsed on the
        // Stopwatch, and its count must be above zero. The time comparison is strict, so if
        // mediumTimeout were 60, exactly 60 seconds would fail.
        if (isCountOk) {
            shownAd = InterstitialAdManager.getInstance().showAd(false, null, -1, -1);
        }
        return shownAd;
    }

}
