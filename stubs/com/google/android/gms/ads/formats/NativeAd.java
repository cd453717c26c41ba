// Stand-in for Google Mobile Ads' NativeAd (ads are not served here, so no instance is ever made).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
