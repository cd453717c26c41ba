/*
 * Keeps one process-wide pair of interstitial ads, a static one and a video one, loads them, shows
 * one on request and reports back through an InterstitialAdListener. initAds creates both ads with
 * one shared AdListener and requests the static ad, and refreshAds requests again or falls back to
 * initAds. showAd stores the caller's listener, position and index in fields that the shared
 * onAdClosed callback later hands back and clears. When AppConfig.sFeatureEnabled is true every
 * method does nothing, so showAd returns false without calling the listener.
 */
package com.alvovan.ads;

import android.app.Activity;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.Stopwatch;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager
{
  /**
   * Callbacks for one showAd call; onAdClosed2 gets back the position and index passed to showAd,
   * either after the ad closes or at once when nothing could be shown.
   */
  public interface InterstitialAdListener
  {
    void onAdOpened2();
    void onAdClosed2(int position, int index);
  }

  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static InterstitialAdManager instance = null;

  private InterstitialAd interstitialAd = null;
  private InterstitialAd interstitialVideoAd = null;
  private InterstitialAdListener listener = null;
  /**
   * Together with pendingIndex, holds the values from the last showAd call until onAdClosed passes
   * them on; -1 means no show is pending.
   */
  private int pendingPosition = -1;
  private int pendingIndex = -1;

  protected InterstitialAdManager()
  { }

  public static InterstitialAdManager getInstance()
  {
    if (instance == null)
    {
      instance = new InterstitialAdManager();
    }
    return instance;
  }

  public void initAds(Activity activity)
  {
    // With the flag set, neither ad is created and both fields stay null.
    if (!AppConfig.sFeatureEnabled)
    {
      AppLog.debug("InterstitialAdManager.init");
      interstitialAd = new InterstitialAd(activity);
      interstitialVideoAd = new InterstitialAd(activity);
      // Both interstitials share this listener, so onAdOpened2 and onAdClosed2 come from either;
      // the reload after close requests the static ad.
      AdListener adListener = new AdListener()
      {
        @Override
        public void onAdLeftApplication()
        {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened()
        {
          super.onAdOpened();
          // Only the listener from the most recent showAd call is told, and only while it has not
          // yet been cleared.
          if (listener != null)
          {
            listener.onAdOpened2();
          }
        }

        @Override
        public void onAdClicked()
        {
          super.onAdClicked();
        }

        @Override
        public void onAdImpression()
        {
          super.onAdImpression();
        }

        @Override
        public void onAdFailedToLoad(int i)
        {
          AppLog.error("InterstitialAdManager.onAdFailedToLoad, errorCode: " + i);
          super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdLoaded()
        {
          AppLog.debug("InterstitialAdManager.onAdLoaded");
          super.onAdLoaded();
        }

        @Override
        public void onAdClosed()
        {
          AppLog.debug("InterstitialAdManager.onAdClosed");
          try
          {
            if (listener != null)
            {
              listener.onAdClosed2(pendingPosition, pendingIndex);
              // Cleared right after the callback so each showAd gets at most one onAdClosed2 from
              // this path and a later close cannot reach an old caller.
              listener = null;
              pendingPosition = -1;
              pendingIndex = -1;
            }
            // reload the ad so it can be shown the next time
            AdRequest adRequest = UiUtils.createAdRequest();
            if (interstitialAd != null)
            {
              interstitialAd.loadAd(adRequest);
            }
            super.onAdClosed();
          }
          catch (Throwable e)
          {
            // Catches errors from the caller's callback or the reload so they do not escape into
            // the ad SDK's callback.
            AppLog.error("InterstitialAdManager.onAdClosed: " + e.toString());
          }
        }
      };
      interstitialAd.setAdListener(adListener);
      interstitialVideoAd.setAdListener(adListener);
      interstitialAd.setAdUnitId(activity.getString(R.string.admob_unit_id_interstitial));
      interstitialVideoAd.setAdUnitId(activity.getString(R.string.admob_unit_id_interstitial_video));
      // Only the static ad is requested here; the video ad is first requested through refreshAds
      // with video set to true.
      loadAd();
      if (UiUtils.isOnline(activity))
      {
      }
    }
  }

  /**
   * Displays a loaded interstitial ad.
   *
   * @param showVideo Decides which ad to show: video or static
   * @param listener the listener interface to be invoked from the ad callback.
   * @return true if ad was shown, false if not.
   */
  public boolean showAd(boolean showVideo, InterstitialAdListener listener, int position, int index)
  {
    boolean showed = false;
    if (!AppConfig.sFeatureEnabled)
    {

      // Stored before trying to show, because the close callback arrives later and needs these
      // values.
      this.listener = listener;
      pendingPosition = position;
      pendingIndex = index;
      try
      {
        // The video ad is used only when showVideo is true, it exists and its a() check passes;
        // otherwise the static ad is tried, so showVideo true with a video ad that fails a() still
        // shows the static ad if that one passes.
        if (showVideo && interstitialVideoAd != null && interstitialVideoAd.a())
        {
          // The stopwatch is restarted each time an ad is shown.
          Stopwatch.restart();
          interstitialVideoAd.c();
          showed = true;
          AppLog.debug("InterstitialAdManager.showAd, showing video ad.");
        }
        else if (interstitialAd != null && interstitialAd.a())
        {
          Stopwatch.restart();
          interstitialAd.c();
          showed = true;
          AppLog.debug("InterstitialAdManager.showAd, showing ad.");
        }
        else
        {
          AppLog.warn("InterstitialAdManager.showAd, ad not loaded!");
        }
      }
      catch (Throwable e)
      {
        AppLog.error("InterstitialAdManager.showAd: " + e.toString());
      }
      // When nothing was shown, whether not ready or failed, the listener is called right away so
      // the caller can go on as if an ad had closed.
      if (!showed)
      {
        if (listener != null)
        {
          listener.onAdClosed2(position, index);
          this.listener = null;
        }
      }
    }
    return showed;
  }

  private void loadAd()
  {
    try
    {
      AdRequest adRequest = UiUtils.createAdRequest();
      if (interstitialAd != null)
      {
        interstitialAd.loadAd(adRequest);
      }
    }
    catch (Throwable e)
    {
      AppLog.error("InterstitialAdManager.loadAd: " + e.toString());
    }
  }

  private void loadVideoAd()
  {
    try
    {
      AdRequest adRequest = UiUtils.createAdRequest();
      if (interstitialVideoAd != null)
      {
        interstitialVideoAd.loadAd(adRequest);
      }
    }
    catch (Throwable e)
    {
      AppLog.error("InterstitialAdManager.loadVideoAd: " + e.toString());
    }
  }

  public void refreshAds(Activity activity, boolean video)
  {
    if (!AppConfig.sFeatureEnabled)
    {
      // Each ad is requested only when both its a() and b() checks are false; a null field instead
      // triggers initAds, which creates both ads again.
      if (interstitialAd != null && !interstitialAd.a() && !interstitialAd.b())
      {
        loadAd();
      }
      else if (interstitialAd == null)
      {
        initAds(activity);
      }

      // The video ad is refreshed only when asked for and the device is online.
      if (video && UiUtils.isOnline(activity))
      {
        if (interstitialVideoAd != null && !interstitialVideoAd.a() && !interstitialVideoAd.b())
        {
          loadVideoAd();
        }
        else if (interstitialVideoAd == null)
        {
          initAds(activity);
        }
      }
    }
  }
}
