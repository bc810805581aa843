package com.km.gifsearch;

import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the GIF web API behind the GIF screens. Each call returns the response body, the JSON the
 * gifsearch.model classes parse, or null when the request fails; the callers run it on a worker
 * thread and treat null as "nothing found".
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final String BASE_URL = "https://gif.example/v1/";

    /** The category list: {"tags":[{"searchterm","image","name"}]}. */
    public static String fetchCategories() {
        return get(Uri.parse(BASE_URL + "categories"));
    }

    /** Up to limit GIFs for the query: {"results":[{"tags","media":[{"mediumgif":{"url"},"nanogif":{"url"}}]}]}. */
    public static String searchGifs(String query, int limit) {
        return get(Uri.parse(BASE_URL + "search").buildUpon()
                .appendQueryParameter("q", query)
                .appendQueryParameter("limit", String.valueOf(limit)).build());
    }

    /** Up to limit search terms close to the query: {"results":["..."]}. */
    public static String fetchSuggestions(String query, int limit) {
        return get(Uri.parse(BASE_URL + "search_suggestions").buildUpon()
                .appendQueryParameter("q", query)
                .appendQueryParameter("limit", String.valueOf(limit)).build());
    }

    private static String get(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " for " + uri);
                return null;
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    body.write(data, 0, count);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Request failed: " + uri, e);
            Crashlytics.logException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
