package com.alvovan.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Process-wide singleton. Every call is delegated to its own AdRequestLimiter.
 */
public class NativeAdCache
{
  protected static NativeAdCache instance = null;
  // creates and keeps Native Ads cache
  private AdRequestLimiter limiter = new AdRequestLimiter("=", 3, 1, 60000);

  protected NativeAdCache()
  { }

  public static NativeAdCache getInstance()
  {
    if (instance == null)
    {
      instance = new NativeAdCache();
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
   * Forwards finalization to the limiter owned by this cache.
   */
  @Override
  public void finalize()
  {
    limiter.finalize();
  }
}
