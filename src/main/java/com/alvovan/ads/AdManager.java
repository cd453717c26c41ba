package com.alvovan.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.R;
import com.alvovan.util.UiUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * The banner ad of a screen: a native express ad put into the screen's ad view (the ViewGroup
 * adViewId), which sits in its ad layout (layoutId).
 */
public class AdManager
{
  /**
   * Puts the ad into the ad view on the first call, shows the ad layout and requests an ad.
   */
  public static void loadBannerAd(Activity activity, int adViewId, int layoutId)
  {
    ViewGroup adView = activity.findViewById(adViewId);
    View adLayout = activity.findViewById(layoutId);
    if (adView == null || adLayout == null)
    {
      return;
    }
    NativeExpressAdView ad;
    if (adView.getChildCount() > 0)
    {
      ad = (NativeExpressAdView) adView.getChildAt(0);
    }
    else
    {
      ad = new NativeExpressAdView(activity);
      // Width -1 spans the ad view; 80 dp is the lowest native express ad.
      ad.setAdSize(new AdSize(-1, 80));
      ad.setAdUnitId(activity.getString(R.string.admob_unit_id_native_large));
      adView.addView(ad);
    }
    adLayout.setVisibility(View.VISIBLE);
    ad.a(UiUtils.createAdRequest());
  }

  /**
   * Hides the ad layout; the ad stays in it.
   */
  public static void hideAd(Activity activity, int adViewId, int layoutId)
  {
    View adLayout = activity.findViewById(layoutId);
    if (adLayout != null)
    {
      adLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Takes the ad out of the ad view.
   */
  public static void destroyAd(Activity activity, int adViewId, int layoutId)
  {
    ViewGroup adView = activity.findViewById(adViewId);
    if (adView != null)
    {
      adView.removeAllViews();
    }
  }
}
