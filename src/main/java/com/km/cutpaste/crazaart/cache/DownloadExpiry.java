package com.km.cutpaste.crazaart.cache;

import android.content.Context;

/**
 * Decides when the home grid fetches the server template list again instead of rebuilding it
 * from the copy in DownloadPrefs.
 */
public class DownloadExpiry {

    /** Three days, the period the app's other cached server lists use. */
    private static final long EXPIRY_MILLIS = 3L * 24 * 60 * 60 * 1000;

    /** True when the list was never fetched or was fetched more than three days ago. */
    public static boolean isDownloadExpired(Context context) {
        long fetched = DownloadPrefs.getDownloadTime(context);
        return fetched == 0 || System.currentTimeMillis() - fetched > EXPIRY_MILLIS;
    }
}
