/*
 * Fills Google native ad views, app install and content, with the assets of a loaded ad. The bind
 * methods look up child views by resource id and register them with the ad view as asset views;
 * the view holders call them once at construction. The populate methods bind first if that has not
 * happened, then set text with auto-sizing, choose between the media view and the plain image,
 * show or hide the optional views, and only at the end attach the ad with setNativeAd.
 */
package com.alvovan.ads;

import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class NativeAdBinder
{
  /**
   * Assets are written into whatever views bindAppInstallAdView registered; any view that is null
   * is skipped, so a layout may leave out any of them.
   */
  public static void populateAppInstallAdView(NativeAppInstallAd appInstallAd,
                                              NativeAppInstallAdView adView)
  {
    // The icon view serves as the bound marker; if the layout has no appinstall_app_icon it stays
    // null and binding runs again on every call.
    if (adView.getIconView() == null)
    { // in case it wasn't bound yet
      NativeAdBinder.bindAppInstallAdView(adView);
    }
    VideoController videoController = appInstallAd.j();
    ImageView iconView = (ImageView) adView.getIconView();
    if (iconView != null)
    {
      iconView.setImageDrawable(appInstallAd.e().getDrawable());
    }

    TextView headlineView = (TextView) adView.getHeadlineView();
    if (headlineView != null)
    {
      // Text size adapts to the view between 12 and 48 sp in 1 sp steps.
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(headlineView, 12, 48, 1, TypedValue.COMPLEX_UNIT_SP);
      headlineView.setText(appInstallAd.b());
    }

    TextView bodyView = (TextView) adView.getBodyView();
    if (bodyView != null)
    {
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bodyView, 12, 48, 1, TypedValue.COMPLEX_UNIT_SP);
      bodyView.setText(appInstallAd.d());
    }

    ImageView imageView = (ImageView) adView.getImageView();
    MediaView mediaView = adView.getMediaView();
    // The media view is shown, and the plain image hidden, only when videoController.b() is true
    // and the layout has a media view.
    if (videoController.b() && mediaView != null)
    {
      mediaView.setVisibility(View.VISIBLE);
      if (imageView != null)
      {
        imageView.setVisibility(View.GONE);
      }
    }
    else
    {
      // If there's no video asset, use the image asset instead
      if (mediaView != null)
      {
        mediaView.setVisibility(View.GONE);
      }

      // With an empty list the image view keeps its previous drawable and visibility, which
      // matters when a recycled view is filled again.
      List<NativeAd.Image> images = appInstallAd.c();
      if (images.size() > 0)
      {
        AppLog.debug("NativeAdUtils.populateAppInstallAdView, nativeAppInstallAd.getImages size: " + images.size());
        if (imageView != null)
        {
          // Only the first image is used, even when the ad supplies several.
          imageView.setImageDrawable(images.get(0).getDrawable());
          imageView.setVisibility(View.VISIBLE);
        }
        else
        {
          AppLog.error("NativeAdUtils.populateAppInstallAdView, adView.getImageView is NULL!");
        }
      }
    }

    Button callToActionView = (Button) adView.getCallToActionView();
    CharSequence callToActionString = appInstallAd.f();
    // A null call-to-action text leaves the button's current text as it is.
    if ((callToActionView != null) && (callToActionString != null))
    {
      callToActionView.setText(callToActionString);
    }

    TextView priceView = (TextView) adView.getPriceView();
    if (priceView != null)
    {
      // The price view is hidden when i() is null, otherwise shown with text sized between 8 and
      // 36 sp.
      if (appInstallAd.i() == null)
      {
        priceView.setVisibility(View.GONE);
      }
      else
      {
        priceView.setVisibility(View.VISIBLE);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceView, 8, 36, 1, TypedValue.COMPLEX_UNIT_SP);
        priceView.setText(appInstallAd.i());
      }
    }

    TextView storeView = (TextView) adView.getStoreView();
    if (storeView != null)
    {
      if (appInstallAd.h() == null)
      {
        // The store text and the Play icon are hidden together, so the icon never appears without
        // a store name.
        adView.getStoreView().setVisibility(View.GONE);
        View gplayIcon = adView.findViewById(R.id.google_play_icon);
        if (gplayIcon != null)
        {
          gplayIcon.setVisibility(View.GONE);
        }
      }
      else
      {
        storeView.setVisibility(View.VISIBLE);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(storeView, 8, 36, 1, TypedValue.COMPLEX_UNIT_SP);
        storeView.setText(appInstallAd.h());
        // The Play icon is looked up by id because it is not a registered asset view. It is shown
        // here and hidden above when the ad has no store.
        View gplayIcon = adView.findViewById(R.id.google_play_icon);
        if (gplayIcon != null)
        {
          gplayIcon.setVisibility(View.VISIBLE);
        }
      }
    }

    RatingBar ratingBar = (RatingBar) adView.getStarRatingView();
    if (ratingBar != null)
    {
      if (appInstallAd.g() == null)
      {
        adView.getStarRatingView().setVisibility(View.GONE);
      }
      else
      {
        float rating = appInstallAd.g().floatValue();
        // A rating is shown only when it is above 1: 4.5 is set and shown, while 1.0 or 0.5 hides
        // the bar.
        if (rating > 1)
        {
          ((RatingBar) adView.getStarRatingView()).setRating(rating);
          adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        else
        {
          adView.getStarRatingView().setVisibility(View.GONE);
        }
      }
    }

    // Called after every asset view has been filled.
    adView.setNativeAd(appInstallAd);
  }

  /**
   * Same flow as populateAppInstallAdView for content ads, with the headline view as the bound
   * marker and smaller auto-size limits.
   */
  public static void populateContentAdView(NativeContentAd contentAd, NativeContentAdView adView)
  {
    if ((TextView) adView.getHeadlineView() == null)
    { // in case it wasn't bound yet
      NativeAdBinder.bindContentAdView(adView);
    }
    VideoController videoController = contentAd.h();
    TextView headlineView = (TextView) adView.getHeadlineView();
    if (headlineView != null)
    {
      // Headline and body text sizes range from 12 to 36 sp.
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(headlineView, 12, 36, 1, TypedValue.COMPLEX_UNIT_SP);
      headlineView.setText(contentAd.b());
    }
    TextView bodyView = (TextView) adView.getBodyView();
    if (bodyView != null)
    {
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bodyView, 12, 36, 1, TypedValue.COMPLEX_UNIT_SP);
      bodyView.setText(contentAd.d());
    }
    TextView advertiserView = (TextView) adView.getAdvertiserView();
    CharSequence advertiserString = contentAd.g();
    // A null advertiser text leaves the view's current text in place; it is never hidden.
    if ((advertiserView != null) && (advertiserString != null))
    {
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(advertiserView, 8, 24, 1, TypedValue.COMPLEX_UNIT_SP);
      advertiserView.setText(advertiserString);
    }
    TextView callToActionView = (TextView) adView.getCallToActionView();
    CharSequence callToActionString = contentAd.f();
    if ((callToActionView != null) && (callToActionString != null))
    {
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(callToActionView, 8, 24, 1, TypedValue.COMPLEX_UNIT_SP);
      callToActionView.setText(callToActionString);
    }
    ImageView imageView = (ImageView) adView.getImageView();
    MediaView mediaView = adView.getMediaView();
    if (videoController.b() && mediaView != null)
    {
      mediaView.setVisibility(View.VISIBLE);
      if (imageView != null)
      {
        imageView.setVisibility(View.GONE);
      }
    }
    else
    {
      // If there's no video asset, use the image asset instead
      if (mediaView != null)
      {
        mediaView.setVisibility(View.GONE);
      }
      List<NativeAd.Image> images = contentAd.c();
      if (images.size() > 0)
      {
        AppLog.debug("NativeAdUtils.populateAppInstallAdView, nativeAppInstallAd.getImages size: " + images.size());
        if (imageView != null)
        {
          imageView.setImageDrawable(images.get(0).getDrawable());
          imageView.setVisibility(View.VISIBLE);
        }
        else
        {
          AppLog.error("NativeAdUtils.populateAppInstallAdView, adView.getImageView is NULL!");
        }
      }
    }
    NativeAd.Image logoImage = contentAd.e();
    ImageView logoView = (ImageView) adView.getLogoView();
    if (logoView != null)
    {
      // A missing logo uses INVISIBLE rather than GONE, so the logo keeps its space in the layout.
      if (logoImage == null)
      {
        logoView.setVisibility(View.INVISIBLE);
      }
      else
      {
        logoView.setImageDrawable(logoImage.getDrawable());
        logoView.setVisibility(View.VISIBLE);
      }
    }

    adView.setNativeAd(contentAd);
  }

  /**
   * The media and image views are registered only when found, so a layout without them leaves
   * those asset slots unset; the other ids are passed straight through even when findViewById
   * returns null.
   */
  public static void bindAppInstallAdView(NativeAppInstallAdView nativeAdView)
  {
    MediaView mediaView = nativeAdView.findViewById(R.id.appinstall_media);
    if (mediaView != null)
    {
      nativeAdView.setMediaView(mediaView);
    }
    ImageView coverImageView = nativeAdView.findViewById(R.id.appinstall_image);
    if (coverImageView != null)
    {
      nativeAdView.setImageView(coverImageView);
    }
    nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.appinstall_headline));
    nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.appinstall_call_to_action));
    nativeAdView.setIconView(nativeAdView.findViewById(R.id.appinstall_app_icon));
    nativeAdView.setPriceView(nativeAdView.findViewById(R.id.appinstall_price));
    nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.appinstall_stars));
    nativeAdView.setStoreView(nativeAdView.findViewById(R.id.appinstall_store));
  }

  /**
   * Registers the content ad's asset views by id; like the app install version, only the media and
   * image views are checked for null first.
   */
  public static void bindContentAdView(NativeContentAdView nativeAdView)
  {
    MediaView mediaView = nativeAdView.findViewById(R.id.contentad_media);
    if (mediaView != null)
    {
      nativeAdView.setMediaView(mediaView);
    }
    ImageView coverImageView = nativeAdView.findViewById(R.id.contentad_image);
    if (coverImageView != null)
    {
      nativeAdView.setImageView(coverImageView);
    }

    nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.contentad_headline));
    nativeAdView.setBodyView(nativeAdView.findViewById(R.id.contentad_body));
    nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.contentad_call_to_action));
    nativeAdView.setLogoView(nativeAdView.findViewById(R.id.contentad_logo));
    nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.contentad_advertiser));
  }
}
