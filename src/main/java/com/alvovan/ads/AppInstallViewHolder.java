package com.alvovan.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Binds the asset views once at creation, so populateAppInstallAdView finds the icon set and does
 * not bind again.
 */
public class AppInstallViewHolder extends RecyclerView.ViewHolder
{
  /**
   * Creates a new view holder for a native app install ad view.
   *
   * @param card the native app install ad view
   */
  public AppInstallViewHolder(View card)
  {
    super(card);
    NativeAdBinder.bindAppInstallAdView((NativeAppInstallAdView) card);
  }
}
