/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. Rewarded videos under the names UpgradeFaceSwapForLimitedAccess uses: none
 * is ever available and no reward is ever granted.
 */
package com.dexati.adclient;

import android.app.Activity;

import com.km.inapppurchase.RewardGrantListener;

/** Rewarded videos, as AdManager's rewarded ads under other names. There are none. */
public class VideoAds {

    /** Whether a rewarded video is loaded. None ever is. */
    public static boolean isVideoAvailable() {
        return false;
    }

    /** Whether the video that goes with the free trial is loaded. None ever is. */
    public static boolean isTrialVideoAvailable() {
        return false;
    }

    /**
     * Shows a rewarded video and calls the listener once it is earned. There is no video, so the
     * listener is never called. The int is the caller's placement number.
     */
    public static void showVideo(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showVideo(int, Activity, RewardGrantListener)}, for the free trial. */
    public static void showTrialVideo(int placement, Activity activity, RewardGrantListener listener) {
    }

    /**
     * Told after a purchase that videos are to stop. There are none, and the purchase state lives
     * in InAppPurchaseHelper, so nothing is kept.
     */
    public static void setPremiumUser(boolean premium) {
    }
}
