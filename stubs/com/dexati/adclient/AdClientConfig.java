/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. Same answers as AdClientInfo under the names UpgradeFaceSwapForLimitedAccess
 * uses: a free user with no offer switched on.
 */
package com.dexati.adclient;

import android.content.Context;

/** The ad server's flags for this user, under a second name. All are off, as in AdClientInfo. */
public class AdClientConfig {

    /** Same answer as {@link AdClientInfo#isProspect(Context)}: not a prospect. */
    public static boolean isProspect(Context context) {
        return false;
    }

    /** Same answer as {@link AdClientInfo#isFreeTrialEnabled(Context)}: no trial offer. */
    public static boolean isTrialOfferEnabled(Context context) {
        return false;
    }
}
