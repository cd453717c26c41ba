// Stand-in for Google Mobile Ads' RewardItem (ads are not served here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
