// Stand-in for Google Mobile Ads' RewardedVideoAd (ads are not served here).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    /**
     * isLoaded
     */
    boolean a();

    /**
     * show
     */
    void b();

    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
