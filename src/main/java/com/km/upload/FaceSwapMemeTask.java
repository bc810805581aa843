/*
 * Runs a face-swap upload of the image at imagePath behind a non-cancelable progress dialog, then
 * gives the decoded result bitmap or an error code to a FaceSwapListener. doInBackground only
 * enqueues the upload through MultipartUploader. The Volley error, success and progress callbacks
 * later feed integer codes into publishProgress, and handleProgress switches on the first value to
 * dismiss the dialog and call the listener. The success callback stores the decoded bitmap in a
 * field before it publishes the success code, and onSuccess reads the bitmap from that field.
 */
package com.km.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utim.R;

public class FaceSwapMemeTask extends AsyncTask<String, Integer, Void> {

    /**
     * Receives the outcome; onError gets either PARSE_RESPONSE_FAILED or
     * PARSE_INAPP_PURCHASE_INTENT as its code.
     */
    public interface FaceSwapListener {
        void onSuccess(Bitmap bitmap);

        void onError(int errorCode);
    }

    // Codes passed through publishProgress; a server status code may also arrive here
    private static final int PARSE_RESPONSE_PROGRESS = 100;
    private static final int PARSE_RESPONSE_FAILED = 111;
    private static final int PARSE_RESPONSE_SUCCESS = 121;
    private static final int PARSE_RESPONSE = 131;
    /**
     * This equals an HTTP status code, so a server reply with status 474 comes through the error
     * callback and lands in this case.
     */
    private static final int PARSE_INAPP_PURCHASE_INTENT = 474;

    private static final String TAG = "a";
    /**
     * Sent to the server as the "option" form field of the upload.
     */
    private int option;

    private ProgressDialog progressDialog;

    private Context context;
    private FaceSwapListener listener;
    private Bitmap sourceBitmap;
    private String uploadPath;
    /**
     * Written by the success callback before PARSE_RESPONSE_SUCCESS is published, and read by
     * handleProgress to pass to onSuccess.
     */
    private Bitmap resultBitmap;
    private String imagePath;

    public FaceSwapMemeTask(Context context, Bitmap sourceBitmap, FaceSwapListener listener, int option, String imagePath) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        this.listener = listener;
        this.option = option;
        this.imagePath = imagePath;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.please_wait));
        progressDialog.setMessage(context.getString(R.string.label_loading));
        // Because the dialog is not cancelable, it closes only when handleProgress dismisses it on
        // a failure, success or 474 code.
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... arg0) {
        try {
            uploadPath = imagePath;

            // Uploading image
            publishProgress(PARSE_RESPONSE);

            // uploadFile only enqueues the request and returns, so doInBackground ends at once and
            // the outcome arrives later through these three callbacks.
            MultipartUploader.uploadFile(context, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null) {
                        // The raw HTTP status becomes the code: 474 selects the in-app purchase
                        // case, while a status such as 500 matches no case in handleProgress.
                        publishProgress(error.networkResponse.statusCode);
                    } else {
                        publishProgress(PARSE_RESPONSE_FAILED);
                    }
                }
            }, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    // A reply that is not a decodable image gives null here and is reported as a
                    // failure.
                    resultBitmap = decodeBitmap(response);
                    if (resultBitmap != null) {
                        publishProgress(PARSE_RESPONSE_SUCCESS);
                    } else {
                        publishProgress(PARSE_RESPONSE_FAILED);
                    }
                }
            }, new MultipartRequest.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, int progress) {
                    // The percent travels as the second value after the code.
                    publishProgress(PARSE_RESPONSE_PROGRESS, progress);
                }
            }, uploadPath, option, "https://work.example/FaceSwapMeme");
        } catch (final Exception e) {
            Log.v(TAG, "Exception FaceSwapMemeSync", e);
            Crashlytics.logException(e);
            publishProgress(PARSE_RESPONSE_FAILED);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    /**
     * Dispatches on values[0]; a value with no matching case leaves both the dialog and the
     * listener untouched.
     */
    protected void handleProgress(Integer... values) {
        int taskType = values[0];
        switch (taskType) {
            case PARSE_RESPONSE:
                break;
            case PARSE_RESPONSE_FAILED:
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                listener.onError(PARSE_RESPONSE_FAILED);
                break;
            case PARSE_RESPONSE_PROGRESS:
                if (values != null && values.length > 1) {
                }
                break;
            case PARSE_RESPONSE_SUCCESS:
                // The listener runs before the dialog is dismissed, the reverse of the failure
                // case.
                listener.onSuccess(resultBitmap);
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                break;
            case PARSE_INAPP_PURCHASE_INTENT:
                // The task is marked cancelled before the listener hears the 474 code.
                cancel(true);
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                listener.onError(PARSE_INAPP_PURCHASE_INTENT);
                break;
        }
        super.onProgressUpdate(values);
    }

    /**
     * BitmapFactory returns null for data it cannot decode, and a null array throws inside the
     * try, so both cases yield null.
     */
    private Bitmap decodeBitmap(byte[] response) {
        Bitmap processedImg = null;
        try {
            processedImg = BitmapFactory.decodeByteArray(response, 0, response.length);
        } catch (Exception e) {
            Log.v(TAG, "Exception Process bytes", e);
            Crashlytics.logException(e);
        }
        return processedImg;
    }
}
