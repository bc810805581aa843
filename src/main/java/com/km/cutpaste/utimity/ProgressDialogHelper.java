/*
 * Shows a modal, untitled progress dialog over a semi-transparent background as soon as it is
 * constructed, and closes it on request. The constructor builds and shows the dialog in one step,
 * so it must run on the UI thread with a live Activity. setMessage then fills the layout's
 * textViewMsg. dismiss closes the dialog only while it is showing and logs any exception instead
 * of throwing.
 */
package com.km.cutpaste.utimity;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utim.R;

public class ProgressDialogHelper {

    private static final String TAG = "m";
    private Activity activity;
    private Dialog progressDialog;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
        showDialog();
    }

    private void showDialog() {

        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View process_view = inflater.inflate(R.layout.process_dialog, null);
        progressDialog.setContentView(process_view);
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.semitransparent);
        // Not cancelable, so back presses and outside touches leave it open; only dismiss closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    public void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.v(TAG, "Error on dialog dismiss", e);
                    Crashlytics.logException(e);
                }

            }
        }
    }

    public void setMessage(String message) {
        // Relies on process_dialog containing textViewMsg. The view is hidden until a message is
        // set.
        TextView tv = (TextView) (progressDialog.findViewById(R.id.textViewMsg));
        tv.setVisibility(View.VISIBLE);
        tv.setText(message);
    }
}
