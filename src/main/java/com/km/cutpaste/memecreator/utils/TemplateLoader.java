/*
 * Loads a template list as JSON on a background thread and hands the parsed ServerResponse to a
 * listener on the main thread. The first argument is a URL, and its last path segment names both a
 * cache file under jsondir and the preference key that holds that file's download time.
 * loadTemplates picks the cached copy or a fresh download based on that time and on network
 * availability. downloadToString stores each successful body together with its timestamp, and Gson
 * turns the text into a ServerResponse.
 */
package com.km.cutpaste.memecreator.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TemplateLoader extends AsyncTask {

    private static final String TAG = "a";
    private Context context;
    private TemplateLoadListener listener;
    /**
     * Set only by a successful parse in loadTemplates, so a failed parse leaves its earlier value,
     * which is null on a first run.
     */
    private ServerResponse response;

    public interface TemplateLoadListener {
        void onTemplatesLoaded(ServerResponse response);
    }

    public TemplateLoader(Context context, TemplateLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ServerResponse doInBackground(Object[] objects) {
        // objects must be a String[] with the JSON URL first, because a plain Object[] fails this
        // cast with ClassCastException.
        return loadTemplates((String[])objects);
    }

    /**
     * AsyncTask calls this on the main thread with the value doInBackground returned, so the
     * listener may touch views.
     */
    protected void onPostExecute(Object serverResponse) {
        notifyListener((ServerResponse) serverResponse);
    }

    protected ServerResponse loadTemplates(String... jsonurls) {
        // The file name is the text after the last slash, so a URL ending in /data/list.json gives
        // list.json, and that name keys both the cache file and its time preference.
        String fileName = jsonurls[0].substring(jsonurls[0].lastIndexOf("/") + 1, jsonurls[0].length());
        String json_url = jsonurls[0];
        String responseFile = "";
        File outputFile = CacheDirUtils.getJsonFile(context, fileName);
        // A key that was never stored reads as 0, which makes delta the whole current epoch time,
        // far past the limit, so such a file counts as stale.
        long prefValue = PreferenceUtils.getLongPreference(context, fileName);
        long delta = System.currentTimeMillis() - prefValue;


        if (outputFile.exists()) {
            // the cached JSON is used for three days before it is downloaded again
            if (delta < 259200000L) {
                responseFile = FileUtils.readFile(outputFile.getAbsolutePath());
            } else {
                // A stale cache is fetched again when online, and otherwise the old copy is read.
                if (NetworkUtils2.isNetworkAvailable(context))
                    responseFile = downloadToString(json_url, outputFile.getName());
                else
                    responseFile = FileUtils.readFile(outputFile.getAbsolutePath());
                // A non-200 reply or a network error returns null, so the stale file is read
                // instead of losing the data.
                if (responseFile == null)
                    responseFile = FileUtils.readFile(outputFile.getAbsolutePath());
            }
        } else {
            // With no cache and no network, readFile fails on the missing file and returns null,
            // so nothing is parsed.
            if (NetworkUtils2.isNetworkAvailable(context))
                responseFile = downloadToString(json_url, outputFile.getName());
            else
                responseFile = FileUtils.readFile(outputFile.getAbsolutePath());
        }
        // Null text skips parsing, and the field is returned unchanged.
        if (responseFile != null) {
            try {
                // Any parse error, including malformed JSON, is logged and swallowed here.
                response = new Gson().fromJson(responseFile, ServerResponse.class);
            } catch (Exception e) {
                Log.v(TAG, "Error while getting Templates Info", e);
                Crashlytics.logException(e);
            }
        }
        return response;
    }

    protected void notifyListener(ServerResponse response) {
        // listener must be non-null, and it receives null when nothing could be loaded or parsed.
        listener.onTemplatesLoaded(response);
        super.onPostExecute(response);
    }

    /**
     * Gives the body on HTTP 200, and keeps it as the cache file postFix with the time of the
     * download under the same preference key, which the three-day check reads. Otherwise it
     * returns null.
     */
    private String downloadToString(String urlString, String postFix) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            int response = conn.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                Log.v(TAG, "Server returned HTTP " + conn.getResponseCode()
                        + " " + conn.getResponseMessage());
                return null;
            }
            // input stream
            is = new BufferedInputStream(conn.getInputStream());
            // json is null only when reading the stream failed, and in that case neither the cache
            // file nor its time is touched.
            String json = readStream(is);
            if (json == null) return null;
            FileUtils.writeFile(CacheDirUtils.getJsonFile(context, postFix).getAbsolutePath(), json);
            // Storing the current time under postFix after the write makes loadTemplates serve
            // this copy until it ages out.
            PreferenceUtils.setLongPreference(context, postFix, System.currentTimeMillis());
            return json;
        } catch (Exception e) {
            Log.v(TAG, "Error on Server connection", e);
            Crashlytics.logException(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.v(TAG, "Error on closing stream", e);
                    Crashlytics.logException(e);
                }
            }
            if (conn != null) {
                // Releases the connection whether the call returned a body, returned null or
                // threw.
                conn.disconnect();
            }
        }
    }

    /**
     * Ends every line with '\n'. On a read error it returns null, and it
     * always closes the stream.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = rd.readLine()) != null) {
                // Each line gets its own newline here, but FileUtils.readFile drops them again
                // when the cached copy is read back later.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.v(TAG, "Error on converting stream to string", e);
            Crashlytics.logException(e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.v(TAG, "Error on closing stream", e);
                Crashlytics.logException(e);
            }
        }
        return sb.toString();
    }


}
