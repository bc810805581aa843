/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. This class answers what the ad server would have said about the user: here
 * always a free user with no ads loaded and no offer switched on.
 */
package com.dexati.adclient;

import android.content.Context;

/**
 * The ad server's view of this user. With no server, every flag is off: not ad-free, not a
 * prospect, no trial, no upgrade or purchase offer, no alternate ad kinds, nothing to skip. The
 * screens then take their plain free-user path, and the purchase reports they send say
 * "isProspect": false.
 */
public class AdClientInfo {

    /** Whether ads are to be skipped for this user (MainActivity). A free user gets them. */
    public static boolean shouldSkipAds(Context context) {
        return false;
    }

    /** Whether the user has agreed to personalised ads (SplashScreen). No consent was asked. */
    public static boolean isConsentGiven(Context context) {
        return false;
    }

    /**
     * Whether the server marks the user as likely to buy. Sent as "isProspect" in every purchase
     * report, and no one is marked here.
     */
    public static boolean isProspect(Context context) {
        return false;
    }

    /**
     * AICutActivity shows the free-uses counter and the paywall when this is true, and a banner
     * when it is false, so it marks the paywall track rather than ads. A free user of this
     * stand-in is on the banner track, as with {@link #isProspect(Context)}.
     */
    public static boolean isAdEnabled(Context context) {
        return false;
    }

    /** Whether ads are off for this user. A free user is not ad-free. */
    public static boolean isAdFree(Context context) {
        return false;
    }

    /** Whether the free-trial offer is switched on for this user. It is not. */
    public static boolean isFreeTrialEnabled(Context context) {
        return false;
    }

    /** Whether the server offers this user the upgrade with a rewarded video. It does not. */
    public static boolean isUpgradeOffered(Context context) {
        return false;
    }

    /** Whether the server offers this user the purchase in place of the primary reward ad. */
    public static boolean isPurchaseEligible(Context context) {
        return false;
    }

    /** Whether the AI-cut upgrade screen uses a rewarded interstitial instead of a video. */
    public static boolean useRewardedInterstitial(Context context) {
        return false;
    }

    /** Whether template unlocks use the alternate reward ad instead of the usual one. */
    public static boolean useAlternateRewardAd(Context context) {
        return false;
    }

    /** The user flag sent to the AI-cut server as the last part of "ut" (0 when false). */
    public static boolean hasUserFlag(Context context) {
        return false;
    }

    /**
     * A summary of the loaded ads, sent to the AI-cut server as "ads". Nothing is loaded, so it
     * is empty.
     */
    public static String getAdsInfo(Context context) {
        return "";
    }
}
