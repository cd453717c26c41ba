// Stand-in for Google Mobile Ads' NativeAppInstallAdView (ads are not served here): it only keeps the registered asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {

    private View headlineView = null;
    private View callToActionView = null;
    private View iconView = null;
    private View imageView = null;
    private View priceView = null;
    private View starRatingView = null;
    private View storeView = null;
    private MediaView mediaView = null;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad is ignored: nothing is bound to the asset views and no impressions or clicks are
     * tracked, unlike the real view.
     */
    public void setNativeAd(NativeAd ad) {
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    /**
     * No body view can be registered on this view, so there is none.
     */
    public View getBodyView() {
        return null;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
