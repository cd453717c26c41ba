// Stand-in for Google Mobile Ads' NativeAppInstallAd (ads are not served here, so no instance is ever made).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    /**
     * getHeadline
     */
    public abstract CharSequence b();

    /**
     * getImages
     */
    public abstract List<NativeAd.Image> c();

    /**
     * getBody
     */
    public abstract CharSequence d();

    /**
     * getIcon
     */
    public abstract NativeAd.Image e();

    /**
     * getCallToAction
     */
    public abstract CharSequence f();

    /**
     * getStarRating
     */
    public abstract Double g();

    /**
     * getStore
     */
    public abstract CharSequence h();

    /**
     * getPrice
     */
    public abstract CharSequence i();

    /**
     * getVideoController
     */
    public abstract VideoController j();
}
