/*
 * Stand-in for the ad service's MobileAds (not served here): hands out the local rewarded ad of
 * reward.RewardedVideoAd. Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * This stub returns a new ad on every call, where the real method hands out one shared
     * instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
