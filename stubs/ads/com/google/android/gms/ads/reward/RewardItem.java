/*
 * Stand-in for the ad service's RewardItem (not served here): the reward handed to onRewarded.
 */
package com.google.android.gms.ads.reward;

/**
 * This stub has no getType or getAmount, unlike the real interface.
 */
public interface RewardItem {
}
