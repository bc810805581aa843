/*
 * Reports whether the device has an active, connected network. It queries ConnectivityManager and
 * treats any failure as no connection.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class NetworkUtils2
{
	
	public static final String	TAG	= "e";
	
	public static boolean isNetworkAvailable(final Context context)
	{
        // Starts false, so a missing service, no active network or an exception all yield false.
        boolean isAvailable = false;
        try{

            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if(connectivityManager!=null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // An active network that is still connecting counts as unavailable.
                if (networkInfo != null && networkInfo.isConnected())
                    isAvailable = true;
            }
        }catch(Exception e){
            // The exception is logged three ways: verbose log, error log via LogUtils, and
            // Crashlytics.
            Log.v(TAG, "Error Network connect", e);
            LogUtils.logError(NetworkUtils2.class, e.getMessage());
            Crashlytics.logException(e);
        }
		return isAvailable;
        
    }
	
}
