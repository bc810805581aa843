/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. This one holds no ads: nothing is ever loaded, ready or shown, and no reward
 * is ever granted. Only the members that the app calls are here.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.km.inapppurchase.RewardGrantListener;

/**
 * Interstitial and rewarded ads, as the app sees them. Every "ready" check answers false, so the
 * screens take their no-ad path; every show call does nothing, so a listener is never called and
 * nothing is unlocked by watching an ad. The many names for one check are the names the callers
 * use; they all answer alike.
 */
public class AdManager {

    /**
     * Launches before the banners appear. The screens compare MainActivity.launchCount with one
     * of the names below; they all mean this one number, so they share it. The banner they then
     * load is the empty stand-in AdView, so the number only decides which layout a screen uses.
     */
    private static final int LAUNCHES_BEFORE_ADS = 2;

    /** Read by CutPhotoListViewerScreen to decide on its banner. */
    public static int ADMOB_FREQUENCY_COUNT = LAUNCHES_BEFORE_ADS;

    /** Read by GalleryFragment, ImageSelectionScreen and CrazaartHomeActivity. */
    public static int adLaunchThreshold = LAUNCHES_BEFORE_ADS;

    /** Read by FaceImageSelectionScreen. */
    public static int bannerLaunchThreshold = LAUNCHES_BEFORE_ADS;

    /** Read by EditCollageScreen. */
    public static int launchCountThreshold = LAUNCHES_BEFORE_ADS;

    /** Read by StickerHomeScreen and LayerListActivity. */
    public static int minLaunchCount = LAUNCHES_BEFORE_ADS;

    /** Read by MoreToolsActivity. */
    public static int minLaunchCountForAds = LAUNCHES_BEFORE_ADS;

    /** Read by CompositeGalleryScreen. */
    public static int minLaunchesForAds = LAUNCHES_BEFORE_ADS;

    /**
     * Least time between two interstitials, in milliseconds. SplashScreen sets it on every launch
     * after the first; 30 s is the value it uses once the early launches are past. With no ads it
     * is only kept.
     */
    public static int interval = 30 * 1000;

    /** Starts the ad client (MainActivity). There is no ad network, so nothing starts. */
    public static void init(Application application) {
    }

    /**
     * Whether the ad client is switched on at all (collage option fragments pick the sticker icon
     * with it). With no ads it is off.
     */
    public static boolean isEnabled() {
        return false;
    }

    // Interstitials. Each screen asks one of these before it calls showAd or showInterstitial.

    /** Whether an interstitial is loaded. None ever is. */
    public static boolean isAdAvailable(Application application) {
        return false;
    }

    /** Same check as {@link #isAdAvailable(Application)}. */
    public static boolean isAdLoaded(Application application) {
        return false;
    }

    /** Same check as {@link #isAdAvailable(Application)}. */
    public static boolean isAdReady(Application application) {
        return false;
    }

    /** Same check as {@link #isAdAvailable(Application)}. */
    public static boolean isInterstitialReady(Application application) {
        return false;
    }

    /** Same check as {@link #isAdAvailable(Application)}. */
    public static boolean shouldShowAd(Application application) {
        return false;
    }

    /** Same check as {@link #isAdAvailable(Application)}. */
    public static boolean shouldShowInterstitial(Application application) {
        return false;
    }

    /**
     * Shows the loaded interstitial. Nothing is loaded, so nothing is shown; the caller's screen
     * goes on as it would after the ad was closed.
     */
    public static void showAd(Context context) {
    }

    /** Same as {@link #showAd(Context)}. */
    public static void showInterstitial(Context context) {
    }

    // Rewarded ads. Each "ready" check answers false, so the screens hide their "watch a video"
    // offers. The show calls, if a caller reaches them anyway, never call the listener: no
    // reward is granted without an ad.

    /** Whether a rewarded ad is loaded. None ever is. */
    public static boolean isRewardedAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isRewardAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isRewardVideoReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isRewardedVideoReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isVideoAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}. */
    public static boolean isVideoAdAvailable() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}, for the ad that goes with the free trial. */
    public static boolean isTrialVideoAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}, for the rewarded interstitial. */
    public static boolean isRewardedInterstitialReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}, for the first of two ad sources. */
    public static boolean isPrimaryRewardAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}, for the second of two ad sources. */
    public static boolean isSecondaryRewardAdReady() {
        return false;
    }

    /** Same check as {@link #isRewardedAdReady()}, for the alternate ad. */
    public static boolean isAlternateRewardAdReady() {
        return false;
    }

    /** Same check as {@link #isAlternateRewardAdReady()}. */
    public static boolean isAlternateRewardedAdReady() {
        return false;
    }

    /** Same check as {@link #isAlternateRewardAdReady()}. */
    public static boolean isAlternateRewardedVideoAvailable() {
        return false;
    }

    /**
     * Shows a rewarded ad and calls the listener once it is earned. There is no ad, so the
     * listener is never called. The int is the caller's placement number.
     */
    public static void showRewardedAd(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showRewardAd(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showRewardVideo(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showRewardedVideo(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showVideoAd(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}, for the free trial. */
    public static void showTrialVideoAd(int placement, Activity activity, RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showRewardedInterstitial(int placement, Activity activity,
                                                RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showPrimaryRewardAd(int placement, Activity activity,
                                           RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showSecondaryRewardAd(int placement, Activity activity,
                                             RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showAlternateRewardAd(int placement, Activity activity,
                                             RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showAlternateRewardedAd(int placement, Activity activity,
                                               RewardGrantListener listener) {
    }

    /** Same as {@link #showRewardedAd(int, Activity, RewardGrantListener)}. */
    public static void showAlternateRewardedVideo(int placement, Activity activity,
                                                  RewardGrantListener listener) {
    }

    // Told after a purchase that ads are to stop. There are none to stop, and the purchase state
    // itself lives in InAppPurchaseHelper, so these keep nothing.

    /** Turns ads off for a paying user. Nothing to turn off. */
    public static void setAdFree(Application application, boolean adFree) {
    }

    /** Same as {@link #setAdFree(Application, boolean)}. */
    public static void setAdFree(boolean adFree) {
    }

    /** Same as {@link #setAdFree(Application, boolean)}. */
    public static void setAdsDisabled(boolean disabled) {
    }

    /** Same as {@link #setAdFree(Application, boolean)}. */
    public static void setAdsRemoved(boolean removed) {
    }

    /** Same as {@link #setAdFree(Application, boolean)}. */
    public static void setProUser(boolean proUser) {
    }

    /** Same as {@link #setAdFree(Application, boolean)}. */
    public static void setPurchased(boolean purchased) {
    }
}
