package com.km.cutpaste.crazaart.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.utim.R;

/**
 * Keeps the last server template list and when it was fetched, in the app's preferences, so the
 * home grid can rebuild the list offline until it expires (see DownloadExpiry).
 */
public class DownloadPrefs {

    private static final String KEY_DOWNLOAD_TIME = "crazaart_template_list_time";
    private static final String KEY_JSON_FILE = "crazaart_template_list_json";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0);
    }

    public static void saveDownloadTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_DOWNLOAD_TIME, time).apply();
    }

    /** 0 when the list was never fetched. */
    public static long getDownloadTime(Context context) {
        return prefs(context).getLong(KEY_DOWNLOAD_TIME, 0);
    }

    public static void saveJsonFile(Context context, String json) {
        prefs(context).edit().putString(KEY_JSON_FILE, json).apply();
    }

    /** The raw list as the server sent it, or null when never fetched. */
    public static String getJsonFile(Context context) {
        return prefs(context).getString(KEY_JSON_FILE, null);
    }
}
