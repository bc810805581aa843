/*
 * Builds and enqueues a multipart POST that uploads one image as the "file" part, along with
 * device, purchase, usage, ad and background-option fields, to a URL the caller gives. The
 * caller's Volley listeners receive the result, errors and progress; this class only assembles and
 * queues the request.
 */
package com.km.upload;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LaunchRequestHelper {
    private static final String TAG = "c";
    private static RequestQueue sRequestQueue;

    /**
     * Lazily creates one queue for this class on the application context, so the queue does not
     * hold an Activity; synchronized so that concurrent first calls still create only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    public static void sendLaunchRequest(Context context, Response.ErrorListener errorListener,
                                         Response.Listener<byte[]> successListener,
                                         MultipartRequest.ProgressListener progressListener,
                                         String path, final boolean tickToRemoveWatermark, String phpServerUrl) {
        RequestQueue mRequestQueue = getRequestQueue(context);
        File file = new File(path);
        HashMap<String, File> fileHashMap = new HashMap<>();
        fileHashMap.put("file", file);
        HashMap<String, String> params = new HashMap<>();
        params.put("unique_key", AutoBgRemoverNdkClass.getUniqueString());
        params.put("serverversion", "5");
        // String concatenation sends the boolean as "true" or "false".
        params.put("rewardvideo", "" + tickToRemoveWatermark);
        params.put("haspurchased", "" + InAppPurchaseHelper.hasPurchased(context));
        String orderId = InAppPurchaseHelper.getOrderId(context);
        if (orderId != null) {
            params.put("orderId", orderId);
        }
        params.put("launchnumber", "" + MainActivity.launchCount);
        params.put("aicutusage", "" + PreferenceHelper.getAiScreenLaunchCount(context));
        try {
            // Sends the tier, an underscore, then 1 if the user flag is set or 0 if not. If this
            // line throws, the ads field is skipped too, and the request is still sent.
            params.put("ut", PreferenceHelper.getIapTier(context) + "_" + (AdClientInfo.hasUserFlag(context) ? 1 : 0));
            params.put("ads", AdClientInfo.getAdsInfo(context));
        } catch (Throwable throwable) {
            //ignore
        }
        try {
            // The saved option index picks an entry from background_options_values; an index
            // outside the array throws, and the first entry is sent instead.
            int option = context.getResources().getIntArray(R.array.background_options_values)[PreferenceHelper.getAiOptionIndex(context)];
            params.put("option", "" + option);
        } catch (Exception e) {
            params.put("option", "" + context.getResources().getIntArray(R.array.background_options_values)[0]);
            Log.v(TAG, "Exception startVolleyCall", e);
            Crashlytics.logException(e);
        }

        Map<String, String> headers = new HashMap<String, String>();
        // The MultipartRequest constructor overwrites this entry with the built entity's content
        // type, which adds the boundary.
        headers.put("Content-Type", "multipart/form-data");

        MultipartRequest mr = new MultipartRequest(phpServerUrl, errorListener, successListener,
                progressListener, fileHashMap, params, headers);
        // The timeout is 30000 ms with one retry; Volley adds the timeout times the 1.0
        // multiplier, so the retry waits 60000 ms.
        mr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        mRequestQueue.add(mr);
    }
}
