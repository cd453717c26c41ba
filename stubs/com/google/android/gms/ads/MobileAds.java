// Stand-in for Google Mobile Ads' MobileAds entry point (ads are not served here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd = null;

    /**
     * getRewardedVideoAdInstance: one rewarded video ad per process, which never loads.
     */
    public static synchronized RewardedVideoAd a(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd() {
                private RewardedVideoAdListener listener = null;

                @Override
                public boolean a() {
                    return false;
                }

                @Override
                public void b() {
                }

                @Override
                public void loadAd(String adUnitId, AdRequest request) {
                    // Fails at once, inside loadAd, with the no-fill code; the real SDK fetches
                    // over the network and reports the result later.
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }

                @Override
                public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                    listener = l;
                }
            };
        }
        return rewardedVideoAd;
    }
}
