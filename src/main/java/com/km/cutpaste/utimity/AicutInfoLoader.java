/*
 * Runs one background load: doInBackground chains fetch, parse and store, so nothing is saved
 * unless the whole body was downloaded and parsed as a JSON object, and an exception at any step
 * turns the result into null. onPostExecute then hands a non-null result to the listener. The
 * application context and the listener, both fixed at construction, are the only state the steps
 * share.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.km.cutpaste.gallerywithflicker.bean.Category;
import com.km.userdata.FaceItem;
import com.km.userdata.UserData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the launch info (the user's tier, AI-cut and face-copy allowances, watermark, rating and
 * search settings, ads and popular faces) from the URL given to execute. It is stored as UserData
 * in the face-swap and popular-face files, mirrored into the preferences the screens read, and the
 * fetch time is stamped as the start of the next three-day wait. The listener runs on the UI
 * thread only after a successful load; offline or on a bad answer nothing changes.
 * <p>
 * The JSON keys are the lower-case labels of UserData.toString; "ads" holds FaceItem objects keyed
 * by their field names and "popularFaceList" holds Category objects (name, url, description, id).
 */
public class AicutInfoLoader extends AsyncTask<String, Void, UserData> {
    private static final String TAG = "AicutInfoLoader";
    /**
     * Used for both the connect and the read timeout, so a connect or a single read that stalls
     * for 15 seconds throws and fails the load.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final AicutInfoListener listener;

    public AicutInfoLoader(Context context, AicutInfoListener listener) {
        // Keeping the application context lets the task outlive the screen that started it without
        // holding on to that screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected UserData doInBackground(String... urls) {
        try {
            // Only the first URL is used; with no argument urls[0] throws, and the catch below
            // turns that into a null result as well.
            UserData userData = parse(new JSONObject(fetch(urls[0])));
            // Storing happens here on the worker thread, before onPostExecute, so by the time
            // onInfoLoaded runs the files and preferences already hold the new values.
            store(userData);
            return userData;
        } catch (Exception e) {
            // Offline or a bad answer: keep what is stored and let the next launch retry.
            Log.v(TAG, "Launch info not loaded", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserData userData) {
        // A null result means the load failed and the listener is skipped; a null listener is also
        // allowed and simply not called.
        if (userData != null && listener != null) {
            listener.onInfoLoaded(userData);
        }
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status other than 200 aborts the load before the body is read, and the catch in
            // doInBackground keeps the stored values.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The whole body is collected in memory in 4 KB chunks and decoded as UTF-8 only once
            // complete, so a multi-byte character split across two chunks is not broken.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released both after a good read and after the
            // non-200 exception.
            connection.disconnect();
        }
    }

    private static UserData parse(JSONObject json) {
        UserData ud = new UserData();
        // optString with a null fallback leaves a missing key as null rather than an empty string;
        // the optInt and optBoolean calls fall back to 0 and false.
        ud.setUnsplash(json.optString("unsplash", null));
        ud.setCountry(json.optString("country", null));
        ud.setTier(json.optString("tier", null));
        ud.setAicut(json.optBoolean("aicut"));
        ud.setAicutLeft(json.optInt("aicutleft"));
        ud.setUpgrade(json.optInt("upgrade"));
        ud.setUpgradeForced(json.optInt("upgradeforced"));
        ud.setWatermark(json.optBoolean("watermark"));
        ud.setRating(json.optBoolean("rating"));
        ud.setForceProspect(json.optBoolean("forceProspect"));
        ud.setRatingStyle(json.optString("ratingstyle", null));
        ud.setSceneMaker(json.optString("scenemaker", null));
        ud.setAicutTotalRealFree(json.optInt("aicuttotalrealfree"));
        ud.setAicutVideoFree(json.optInt("aicutvideofree"));
        ud.setPeopleSearch(json.optString("peoplesearch", null));
        ud.setSearchTotal(json.optInt("searchtotal"));
        ud.setFaceCopy(json.optInt("facecopy"));
        ud.setFaceCopyRealFree(json.optInt("facecopyrealfree"));
        ud.setFaceCopyVideoFree(json.optInt("facecopyvideofree"));
        ud.setFaceCopyRealFreeCount(json.optInt("facecopyrealfreecount"));
        ud.setFaceCopyCount(json.optInt("facecopycount"));
        ud.setIap(json.optString("iap", null));

        // A missing or non-array "ads" leaves the ads unset rather than empty; entries that are
        // not objects are skipped, so for [ {...}, 5, {...} ] the list gets two items.
        JSONArray ads = json.optJSONArray("ads");
        if (ads != null) {
            ArrayList<FaceItem> items = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                if (ad == null) continue;
                FaceItem item = new FaceItem();
                item.setFaceId(ad.optString("faceId", null));
                item.setFaceName(ad.optString("faceName", null));
                item.setFaceThumb(ad.optString("faceThumb", null));
                item.setFaceImage(ad.optString("faceImage", null));
                item.setFaceTag(ad.optString("faceTag", null));
                item.setFaceUrl(ad.optString("faceUrl", null));
                item.setFaceCategory(ad.optString("faceCategory", null));
                items.add(item);
            }
            ud.setAds(items);
        }
        // Same rule as the ads: no array leaves the list unset, and non-object entries are dropped
        // without failing the load.
        JSONArray faces = json.optJSONArray("popularFaceList");
        if (faces != null) {
            ArrayList<Category> categories = new ArrayList<>();
            for (int i = 0; i < faces.length(); i++) {
                JSONObject face = faces.optJSONObject(i);
                if (face == null) continue;
                Category category = new Category();
                category.setName(face.optString("name", null));
                category.setUrl(face.optString("url", null));
                category.setDescription(face.optString("description", null));
                category.setId(face.optString("id", null));
                categories.add(category);
            }
            ud.setPopularFaceList(categories);
        }
        return ud;
    }

    private void store(UserData ud) {
        // The same UserData object is written to both files.
        ObjectFileStore.saveSerializableExternal(context, ud, ObjectFileStore.faceSwapFile);
        ObjectFileStore.saveSerializableExternal(context, ud, ObjectFileStore.popularFaceInfoFile);
        PreferenceHelper.setUnsplash(context, ud.getUnsplash());
        PreferenceHelper.setCountry(context, ud.getCountry());
        PreferenceHelper.setTier(context, ud.getTier());
        PreferenceHelper.setAiCutEnabled(context, ud.isAicut());
        PreferenceHelper.setTotalAiCut(context, ud.getAicutLeft());
        PreferenceHelper.setUpgradeNew(context, ud.getUpgrade());
        PreferenceHelper.setForcedUpgradeNew(context, ud.getUpgradeForced());
        PreferenceHelper.setWatermarkEnabled(context, ud.isWatermark());
        PreferenceHelper.setRatingEnabled(context, ud.isRating());
        PreferenceHelper.setRatingStyle(context, ud.getRatingStyle());
        PreferenceHelper.setForceProspect(context, ud.isForceProspect());
        PreferenceHelper.setSceneMaker(context, ud.getSceneMaker());
        PreferenceHelper.setAiCutTotalRealFree(context, ud.getAicutTotalRealFree());
        PreferenceHelper.setAiCutVideoFree(context, ud.getAicutVideoFree());
        PreferenceHelper.setPeopleSearch(context, ud.getPeopleSearch());
        PreferenceHelper.setIapTier(context, ud.getIap());
        // Stamped with the current time on every successful load, so the wait counts from this
        // fetch.
        PreferenceHelper.setLastAiCutEnableDate(context, System.currentTimeMillis());
    }

    /**
     * Called on the UI thread, only for a successful load, with the UserData already stored.
     */
    public interface AicutInfoListener {
        void onInfoLoaded(UserData userData);
    }
}
