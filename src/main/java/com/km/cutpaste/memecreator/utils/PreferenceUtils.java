/*
 * Stores and reads long values in one private SharedPreferences file named by the app_name string,
 * so both methods share one store.
 */
package com.km.cutpaste.memecreator.utils;

import android.content.Context;

import com.km.cutpaste.utim.R;

public class PreferenceUtils {

    public static long getLongPreference(Context context, String key) {
        // A key that was never set reads as 0.
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLongPreference(Context context, String key, long value) {
        // apply commits to memory at once and writes to disk in the background.
        context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
