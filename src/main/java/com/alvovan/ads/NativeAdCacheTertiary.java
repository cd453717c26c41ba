package com.alvovan.ads;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Like NativeAdCache, with its own limiter, but it exposes no available count.
 */
public class NativeAdCacheTertiary
{
  protected static NativeAdCacheTertiary instance = null;
  // creates and keeps Native Ads cache
  private AdRequestLimiter limiter = new AdRequestLimiter("=", 3, 1, 60000);

  protected NativeAdCacheTertiary()
  {
  }

  public static NativeAdCacheTertiary getInstance()
  {
    if (instance == null)
    {
      instance = new NativeAdCacheTertiary();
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
   * Refreshes the cached Native ads if needed.
   */
  public void refreshAds()
  {
    limiter.refresh();
  }

  @Override
  public void finalize()
  {
    limiter.finalize();
  }
}
