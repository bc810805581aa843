/*
 * Stand-in for the maker's ad client (com.dexati.adclient), which is not published anywhere the
 * build can fetch it. The task that fetched the ad list for this user: here it fetches nothing.
 */
package com.dexati.adclient;

import android.content.Context;
import android.os.AsyncTask;

import com.km.userdata.UserData;

/**
 * Loads the ads chosen for the user described by the launch data. MainActivity runs it with
 * executeOnExecutor when the network is up. There is no ad server, so the task ends at once and
 * writes nothing.
 */
public class AdsLoader extends AsyncTask<Void, Void, Void> {

    /**
     * @param context  the application context
     * @param userData the launch data read from ObjectFileStore; may be null. Unused, since no ad
     *                 is asked for.
     */
    public AdsLoader(Context context, UserData userData) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
