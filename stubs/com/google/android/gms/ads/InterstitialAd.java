// Stand-in for Google Mobile Ads' InterstitialAd (ads are not served here): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = null;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Every request ends without an ad, which the listener hears as a failed load.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * isLoaded
     */
    public boolean a() {
        return false;
    }

    /**
     * isLoading
     */
    public boolean b() {
        return false;
    }

    /**
     * show: there is never an ad to show.
     */
    public void c() {
    }
}
