// Stand-in for Google Mobile Ads' NativeContentAd (ads are not served here, so no instance is ever made).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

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
     * getLogo
     */
    public abstract NativeAd.Image e();

    /**
     * getCallToAction
     */
    public abstract CharSequence f();

    /**
     * getAdvertiser
     */
    public abstract CharSequence g();

    /**
     * getVideoController
     */
    public abstract VideoController h();
}
