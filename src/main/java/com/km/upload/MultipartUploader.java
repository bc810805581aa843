/*
 * Enqueues multipart POSTs to a URL the caller gives, on a lazily created, class-wide Volley
 * queue, with a 30-second timeout and one retry. uploadFile sends one image under "file" with
 * unique_key and option fields. uploadWithReferences fills two slots, each with either an uploaded
 * image or a reference name. The caller's listeners receive results, errors and upload progress
 * directly.
 */
package com.km.upload;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.gallerywithflicker.bean.Category;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MultipartUploader {
    private static RequestQueue sRequestQueue;

    /**
     * The application context keeps the queue from holding an Activity, and synchronized ensures
     * two simultaneous first calls still create only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    public static void uploadFile(Context context, Response.ErrorListener errorListener,
                                  Response.Listener<byte[]> successListener,
                                  MultipartRequest.ProgressListener progressListener,
                                  String path, final int option, String url) {
        // All calls share one request queue.
        RequestQueue mRequestQueue = getRequestQueue(context);
        File file = new File(path);
        HashMap<String, File> fileHashMap = new HashMap<>();
        fileHashMap.put("file", file);
        HashMap<String, String> params = new HashMap<>();
        params.put("unique_key", AutoBgRemoverNdkClass.getUniqueString());
        // The int is sent as decimal text, so 3 becomes "3".
        params.put("option", "" + option);

        Map<String, String> headers = new HashMap<String, String>();
        // MultipartRequest overwrites this value with the entity's content type, which includes
        // the boundary.
        headers.put("Content-Type", "multipart/form-data");

        MultipartRequest mr = new MultipartRequest(url, errorListener, successListener,
                progressListener, fileHashMap, params, headers);
        // The retry waits 60000 ms, because Volley adds the 30000 ms timeout times the 1.0
        // multiplier.
        mr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        mRequestQueue.add(mr);
    }

    public static void uploadWithReferences(Context context, Response.ErrorListener errorListener,
                                            Response.Listener<byte[]> successListener,
                                            MultipartRequest.ProgressListener progressListener,
                                            String personImagePath, String outfitImagePath, Category personCategory, Category outfitCategory,
                                            final boolean autoCrop, String url) {
        RequestQueue mRequestQueue = getRequestQueue(context);
        // Both File objects are always created, but only a slot without a category becomes a file
        // part.
        File personFile = new File(personImagePath);
        File outfitFile = new File(outfitImagePath);
        HashMap<String, File> fileHashMap = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        // A category replaces the upload for its slot: its name is sent as ref_name1, and file1 is
        // left out.
        if (personCategory != null) {
            params.put("ref_name1", personCategory.getName());
        } else {
            fileHashMap.put("file1", personFile);
        }
        // When both categories are set, no file part is sent, the progress total is zero, and no
        // progress callbacks fire.
        if (outfitCategory != null) {
            params.put("ref_name2", outfitCategory.getName());
        } else {
            fileHashMap.put("file2", outfitFile);
        }
        params.put("unique_key", AutoBgRemoverNdkClass.getUniqueString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data");

        MultipartRequest mr = new MultipartRequest(url, errorListener, successListener,
                progressListener, fileHashMap, params, headers);
        mr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        mRequestQueue.add(mr);
    }
}
