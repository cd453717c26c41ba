package com.alvovan.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Binds once at creation. card must be a NativeContentAdView, or the cast throws
 * ClassCastException.
 */
public class ContentViewHolder extends RecyclerView.ViewHolder
{
  /**
   * Creates a new view holder for a native content ad view.
   *
   * @param card the native content ad view
   */
  public ContentViewHolder(View card)
  {
    super(card);
    NativeAdBinder.bindContentAdView((NativeContentAdView) card);
  }
}
