package com.km.inapppurchase;

/**
 * Told when a rewarded video has been watched to the end and its reward is due.
 */
public interface RewardGrantListener {
    void onRewardGranted();
}
