/*
 * Wraps a single rewarded video ad from MobileAds and tracks a 15-minute reward window. init
 * creates the ad on the first call, through initRewardedAd, which attaches the SDK listener and
 * starts a load, and on later calls only loads again. showAd shows the ad if its a() check passes.
 * The SDK listener forwards load, close and reward events to the RewardedAdListener set by
 * setListener, reloads after a close, and on reward stores the current time in SharedPreferences,
 * which isRewardActive compares against 15 minutes. With AppConfig.sFeatureEnabled true, init and
 * showAd do nothing.
 */
package com.alvovan.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvovan.AlvovanApplication;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager
{
  /**
   * Called from the SDK listener; any exception these methods throw is caught and ignored.
   */
  public interface RewardedAdListener
  {
    void onRewardedAdLoaded();
    void onRewardedAdClosed();
    void onRewarded();
  }

  private static RewardedAdManager instance = null;

  private RewardedVideoAd rewardedAd = null;
  /**
   * Holds one listener at a time; setListener replaces it and nothing here clears it.
   */
  private RewardedAdListener listener = null;

  protected RewardedAdManager()
  { }


  public void setListener(RewardedAdListener listener)
  {
    this.listener = listener;
  }


  public static RewardedAdManager getInstance()
  {
    if (instance == null)
    {
      instance = new RewardedAdManager();
    }
    return instance;
  }

  /**
   * Returns false before init has created the ad.
   */
  public boolean isAdLoaded()
  {
    if (rewardedAd != null)
    {
      return  rewardedAd.a();
    }
    return false;
  }

  private void initRewardedAd(Activity activity)
  {
    if (!AppConfig.sFeatureEnabled)
    {
      if (AppConfig.DEBUG_LOGGING)
      {
        AppLog.debug("RewardedAdManager.init");
      }
      // Created from the application context rather than the activity.
      rewardedAd = MobileAds.a(activity.getApplicationContext());
      rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
      {

        @Override
        public void a()
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoAdLoaded");
          }
          if (listener != null)
          {
            // Errors from the caller are swallowed so the rest of the SDK callback still runs.
            try
            {
              listener.onRewardedAdLoaded();
            }
            catch(Throwable e)
            {
            }
          }
        }

        @Override
        public void b()
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoAdOpened");
          }
        }

        @Override
        public void c()
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoStarted");
          }
        }

        @Override
        public void d()
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoAdClosed");
          }
          if (listener != null)
          {
            try
            {
              listener.onRewardedAdClosed();
            }
            catch(Throwable e)
            {
            }
          }
          // Runs even when the listener threw, so a new ad is requested after every close.
          loadAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem)
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewarded");
          }
          if (listener != null)
          {
            try
            {
              listener.onRewarded();
            }
            catch(Throwable e)
            {
            }
          }
          // Saved after the listener call and also when no listener is set, starting the 15-minute
          // window that isRewardActive checks.
          saveRewardStartTime();
        }

        @Override
        public void e()
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoAdLeftApplication");
          }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i)
        {
          if (AppConfig.DEBUG_LOGGING)
          {
            AppLog.debug("RewardedAdManager.onRewardedVideoAdFailedToLoad, error: " + i);
          }
        }
      });
      // First load, right after the listener is attached so the load result reaches it.
      loadAd();
    }
  }

  public boolean showAd()
  {
    boolean showed = false;
    if (!AppConfig.sFeatureEnabled)
    {
      AppLog.debug("RewardedAdManager.showAd!");
      try
      {
        // If init was never called, rewardedAd is null here; the exception is caught, logged and
        // showAd returns false.
        if (rewardedAd.a())
        {
          rewardedAd.b();
          showed = true;
        }
        else
        {
          AppLog.warn("RewardedAdManager.showAd, ad not loaded!");
        }
      }
      catch (Throwable e)
      {
        AppLog.error("RewardedAdManager.showAd: " + e.toString());
      }
    }
    return showed;
  }

  private void loadAd()
  {
    // No new request is made while the ad's a() check is true.
    if (!rewardedAd.a())
    {
      try
      {
        AdRequest adRequest = new AdRequest.Builder().a();
        if (rewardedAd != null)
        {
          rewardedAd.loadAd("=", adRequest);
        }
      }
      catch (Throwable e)
      {
        AppLog.error("RewardedAdManager.loadAd: " + e.toString());
      }
    }
  }

  /**
   * Safe to call repeatedly: the first call creates the ad and later ones only request a load when
   * a() is false.
   */
  public void init(Activity activity)
  {
    if (!AppConfig.sFeatureEnabled)
    {
      if (rewardedAd != null && !rewardedAd.a())
      {
        loadAd();
      }
      else if (rewardedAd == null)
      {
        initRewardedAd(activity);
      }
    }
  }

  private void saveRewardStartTime()
  {
    try
    {
      SharedPreferences sharedPref = AlvovanApplication.getAppContext().getSharedPreferences(
        "RewardedAdManager", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putLong("RewardStartTime", System.currentTimeMillis());
      // commit writes synchronously; any failure is logged and reported, not thrown.
      editor.commit();
    }
    catch(Throwable e)
    {
      AppLog.error("RewardedAdManager.saveRewardStartTime, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
  }

  /**
   * Checks if "pro mode" for rewarded ads has been activated in last 15 minutes.
   * @return true in case rewards are still active
   */
  public boolean isRewardActive()
  {
    boolean active = false;
    try
    {
      long startTime = 0;
      SharedPreferences sharedPref = AlvovanApplication.getAppContext().getSharedPreferences(
        "RewardedAdManager", Context.MODE_PRIVATE);
      if (sharedPref != null)
      {
        startTime = sharedPref.getLong("RewardStartTime", 0);
      }
      // A stored time of 0, or no stored key, means no reward was ever saved, so the result is
      // false.
      if (startTime > 0)
      {
        long timePassed = System.currentTimeMillis() - startTime;
        // The window is 900000 ms: a reward at time T is active at T+600000 but not at T+900000,
        // because the test is strictly less than; a clock set back before T gives a negative
        // difference and counts as active.
        final int REWARD_ACTIVE_TIME_MS = 15 * 60 * 1000;
        if (timePassed < REWARD_ACTIVE_TIME_MS)
        {
          active = true;
        }
      }
    }
    catch(Throwable e)
    {
      AppLog.error("RewardedAdManager.saveRewardStartTime, exception: " + e.toString());
      CrashlyticsWrapper.logException(e);
    }
    return active;
  }
}
