// Stand-in for Google Mobile Ads' RewardedVideoAdListener (ads are not served here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /**
     * onRewardedVideoAdLoaded
     */
    void a();

    /**
     * onRewardedVideoAdOpened
     */
    void b();

    /**
     * onRewardedVideoStarted
     */
    void c();

    /**
     * onRewardedVideoAdClosed
     */
    void d();

    /**
     * onRewardedVideoAdLeftApplication
     */
    void e();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
