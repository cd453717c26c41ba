// Stand-in for Google Mobile Ads' AdListener (ads are not served here): every callback does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
