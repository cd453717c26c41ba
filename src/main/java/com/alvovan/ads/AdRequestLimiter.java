package com.alvovan.ads;

import android.content.Context;

import com.alvovan.util.AppLog;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to maxAds native ads of one ad unit, and requests new ones at most maxRequests times
 * per intervalMs.
 */
public class AdRequestLimiter
{
  private final String adUnitId;
  private final int maxAds;
  private final int maxRequests;
  private final int intervalMs;
  private final List<NativeAd> ads = new ArrayList<>();
  /**
   * Start of the current request interval and the requests made in it.
   */
  private long intervalStart = 0;
  private int requestCount = 0;

  public AdRequestLimiter(String adUnitId, int maxAds, int maxRequests, int intervalMs)
  {
    this.adUnitId = adUnitId;
    this.maxAds = maxAds;
    this.maxRequests = maxRequests;
    this.intervalMs = intervalMs;
  }

  /**
   * Takes the oldest ad out of the cache; null when none is cached.
   */
  public synchronized NativeAd getNativeAd()
  {
    if (ads.isEmpty())
    {
      return null;
    }
    return ads.remove(0);
  }

  public synchronized int getAvailableCount(Context context)
  {
    return ads.size();
  }

  /**
   * Requests ads while the cache has room and the interval's requests are not used up. Ads are
   * not served in this build, so no ad comes back.
   */
  public synchronized void refresh()
  {
    long now = System.currentTimeMillis();
    if (now - intervalStart >= intervalMs)
    {
      intervalStart = now;
      requestCount = 0;
    }
    if (ads.size() < maxAds && requestCount < maxRequests)
    {
      requestCount++;
      AppLog.debug("AdRequestLimiter.refresh, requesting native ads: " + adUnitId);
    }
  }

  /**
   * Drops the cached ads.
   */
  @Override
  public synchronized void finalize()
  {
    ads.clear();
  }
}
