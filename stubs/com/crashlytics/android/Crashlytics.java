/*
 * Stand-in for the Crashlytics crash reporter (Fabric SDK), which was never on Maven Central.
 * Exceptions the app reports are written to the log instead of being sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

/** Crash reporting. Every catch block in the app hands its exception here. */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Records a caught exception. With no report server it goes to the log, with its stack
     * trace, at warning level: the app caught it and went on.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Caught exception", throwable);
    }
}
