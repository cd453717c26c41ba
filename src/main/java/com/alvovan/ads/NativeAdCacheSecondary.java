package com.alvovan.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Singleton with its own AdRequestLimiter instance, built with the same arguments as
 * NativeAdCache's. All calls are delegated to it.
 */
public class NativeAdCacheSecondary
{
  protected static NativeAdCacheSecondary instance = null;
  // creates and keeps Native Ads cache
  private AdRequestLimiter limiter = new AdRequestLimiter("=", 3, 1, 60000);

  protected NativeAdCacheSecondary()
  {
  }

  public static NativeAdCacheSecondary getInstance()
  {
    if (instance == null)
    {
      instance = new NativeAdCacheSecondary();
    }
    return instance;
  }

  /**
   * @return next Native ad from cache
   */
  public NativeAd getNativeAd()
  {
    return limiter.getNativeAd();
  }

  /**
   * Gets the number of available native ads in the cache.
   *
   * @return the number of native ads in the cache
   */
  public int getAvailableCount(Context context)
  {
    return limiter.getAvailableCount(context);
  }

  /**
   * Refreshes the cached Native ads if needed.
   */
  public void refreshAds()
  {
    limiter.refresh();
  }

  /**
   * Forwards finalization to this cache's own limiter.
   */
  @Override
  public void finalize()
  {
    limiter.finalize();
  }
}
