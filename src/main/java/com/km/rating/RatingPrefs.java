/*
 * Keeps the launch counter and the rated flag in a private SharedPreferences file named after the
 * app_name string, so both survive restarts. RatingDialog reads and writes them only through these
 * four static helpers.
 */
package com.km.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.utim.R;

public class RatingPrefs {
    private static String launchCountKey = "number_of_time_app_launch";
    private static String userRatingKey = "user_given_rating";

    public static int getLaunchTimes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt(launchCountKey, 0);
    }

    public static void setLaunchTimes(Context context, int times) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so a read right after it sees the new
        // value.
        prefs.edit().putInt(launchCountKey, times).commit();
    }

    public static boolean hasUserGivenRating(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Defaults to false before anything is stored; the count likewise defaults to 0.
        return prefs.getBoolean(userRatingKey, false);
    }

    public static void setUserGivenRating(Context context, boolean ratings) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(userRatingKey, ratings).commit();
    }
}
