/*
 * Downloads a JSON document on a background task and turns it into either a list of sticker
 * categories or a list of stickers, passing a non-empty result to a StickerLoadListener.
 * downloadJson stores the sticker type that handleLoadedJson later reads to choose the parser, so
 * the two share loader state across the asynchronous gap. The inner task shows a progress dialog
 * before fetching and dismisses it when done. From the background fetch it reports an offline
 * state or a download failure to the listener. Parse errors are logged and sent to Crashlytics,
 * and the parsers then return whatever they had built.
 */
package com.km.cutpaste.stickers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utimity.ProgressDialogHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerJsonLoader {
    private static final String logTag = "b";
    private ProgressDialogHelper progressDialog;
    /**
     * Set by each downloadJson call and shared by every task this loader starts, so the most
     * recent call decides how each later result is parsed.
     */
    private String stickerType;
    /**
     * Written by the task constructor and again by handleLoadedJson; fetchJson and the parse step
     * both report to it.
     */
    private StickerLoadListener listener;

    /**
     * The type is stored before execute, so it is in place by the time the result reaches
     * handleLoadedJson on the main thread.
     */
    public void downloadJson(Context context, StickerLoadListener listener, String stickerType, String url) {
        StickerDownloadTask downloadTask = new StickerDownloadTask(context, listener);
        this.stickerType = stickerType;
        downloadTask.execute(url);
    }


    /**
     * A type of "Index" in any letter case parses categories, and any other value parses stickers;
     * empty lists, which also come from null or unparsable input, trigger no callback.
     */
    public void handleLoadedJson(Context context, StickerLoadListener listener, String jsonData) {
        this.listener = listener;

        if (stickerType.equalsIgnoreCase("Index")) {
            ArrayList<StickerCategory> categories = parseCategories(jsonData);
            if (categories != null && categories.size() > 0)
                this.listener.onCategoriesParsed(categories);
        } else {
            ArrayList<StickerItem> stickers = parseStickers(jsonData);
            if (stickers != null && stickers.size() > 0)
                this.listener.onStickersParsed(stickerType, stickers);
        }
    }


    /**
     * Expects an object with a "base" string and a "categories" array; without "base" the list
     * stays empty. For {"base":"B","categories":[{"name":"n"}]} the result is one category named n
     * with base URL B and no icon or URL. If an entry fails midway, the entries read before it are
     * still returned.
     */
    public static ArrayList<StickerCategory> parseCategories(String jsonData) {
        ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("base")) {
                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobject = jsonArray.getJSONObject(i);
                    StickerCategory sc = new StickerCategory();
                    if (jobject.has("icon")) sc.setIcon(jobject.getString("icon"));
                    if (jobject.has("name")) sc.setName(jobject.getString("name"));
                    if (jobject.has("url")) sc.setUrl(jobject.getString("url"));
                    sc.setBaseUrl(jsonObject.getString("base"));
                    stickerCategories.add(sc);
                }
            }
        } catch (Exception e) {
            Log.v(logTag, "Error on Parse JSON data", e);
            Crashlytics.logException(e);
        }
        return stickerCategories;
    }

    private ArrayList<StickerItem> parseStickers(String jsonData) {
        ArrayList<StickerItem> stickerItems = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.has("base")) {
                JSONArray jsonArray = jsonObject.getJSONArray("stickers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobject = jsonArray.getJSONObject(i);
                    StickerItem sc = new StickerItem();
                    // The sticker URL is the base plus the entry path, so base "h/" and url
                    // "a.png" give "h/a.png"; an entry without "url" is still added, with no URL
                    // set.
                    if (jobject.has("url")) sc.setUrl(jsonObject.getString("base") + jobject.getString("url"));

                    stickerItems.add(sc);
                }
            }
        } catch (Exception e) {
            Log.v(logTag, "Error on Parse JSON data", e);
            Crashlytics.logException(e);
        }
        return stickerItems;
    }

    public class StickerDownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;

        public StickerDownloadTask(Context context, StickerLoadListener listener) {
            this.context = context;
            StickerJsonLoader.this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context must be an Activity, since it is cast to build the dialog.
            progressDialog = new ProgressDialogHelper((Activity) context);
        }


        @Override
        protected String doInBackground(String... url) {
            return fetchJson(url);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            finishDownload(result);
        }

        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the main thread after the fetch; a null or empty result parses to an empty list,
         * so a failed download produces no parse callback.
         */
        protected void finishDownload(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            handleLoadedJson(context, StickerJsonLoader.this.listener, result);
            super.onPostExecute(result);
        }

        /**
         * Only the first URL is read. The size check runs before each chunk is added, so a body of
         * exactly 1 MB is returned whole, while any larger body yields an empty string. The bytes
         * become text in the platform default charset.
         */
        protected String fetchJson(String... urlstring) {
            if (isNetworkAvailable()) {
                try {
                    URL url = new URL(urlstring[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                    try {

                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    while ((count = input.read(data)) != -1) {
                        // give up once 1 MB has been read
                        if (total >= 1024 * 1024) {
                            return "";
                        }

                        total += count;
                        result.write(data, 0, count);

                    }
                    return result.toString();
                    } finally {
                        // Closing in finally releases the stream on both the normal return and the
                        // size-limit return.
                        input.close();
                    }
                } catch (Exception e) {
                    Log.v(getLogTag(), "Error on Downloading JSON", e);
                    Crashlytics.logException(e);
                    listener.onLoadFailed();
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    return null;
                }
            } else {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // With no connected network no request is made, and the listener hears onOffline
                // instead.
                listener.onOffline();
                return null;
            }
        }

        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    public interface StickerLoadListener {
        void onCategoriesParsed(ArrayList<StickerCategory> sc);

        void onStickersParsed(String category, ArrayList<StickerItem> items);

        void onLoadFailed();

        void onOffline();
    }

    static String getLogTag() {
        return logTag;
    }
}
