/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. Same answers as AdClientInfo under the names MoreToolsActivity uses.
 */
package com.dexati.adclient;

import android.content.Context;

/** The ad server's flags for this user, under a third name. All are off, as in AdClientInfo. */
public class UserStatus {

    /**
     * Whether the user is sent to the paywall instead of rewarded ads. Not without a server, so
     * MoreToolsActivity asks for the rewarded ad, which is never ready.
     */
    public static boolean isPaywallUser(Context context) {
        return false;
    }

    /** Same answer as {@link AdClientInfo#isProspect(Context)}: not a prospect. */
    public static boolean isProspect(Context context) {
        return false;
    }
}
