/*
 * Shows a full-screen, title-less, non-cancelable progress dialog as soon as the helper is built,
 * and lets the caller close it later. Each helper owns one dialog tied to its activity.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utim.R;

public class ProgressDialogHelper
{
	private Activity	activity;
	private Dialog		dialog;
	
	/**
	 * Construction already shows the dialog, so create the helper only when the wait should begin.
	 */
	public ProgressDialogHelper(Activity activity)
	{
		this.activity = activity;
		showDialog();
	}
	
	private void showDialog()
	{
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(R.layout.__gallery_process_dialog,null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.color.semitransparent);
		// Back press and outside taps do not close it, so dismissDialog is the only exit here.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void dismissDialog()
	{
		// Safe to call repeatedly; a dialog already hidden is skipped, and a dismiss failure is
		// logged instead of thrown.
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
			}
			catch (Exception e)
			{
				Log.v("KM", "Exception dismiss dialog", e);
				Crashlytics.logException(e);
			}
		}
	}
	
}
