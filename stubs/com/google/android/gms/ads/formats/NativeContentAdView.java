// Stand-in for Google Mobile Ads' NativeContentAdView (ads are not served here): it only keeps the registered asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    private View headlineView = null;
    private View bodyView = null;
    private View callToActionView = null;
    private View advertiserView = null;
    private View imageView = null;
    private View logoView = null;
    private MediaView mediaView = null;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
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

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
