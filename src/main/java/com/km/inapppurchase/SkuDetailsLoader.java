/*
 * Runs InAppPurchaseHelper.loadSkuDetails on a background thread with the given billing service
 * and context, then calls an optional listener on the main thread when the attempt ends. Failures
 * are only logged and sent to Crashlytics, so the listener fires whether loading worked or not.
 */
package com.km.inapppurchase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

public class SkuDetailsLoader extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "a";
    private IInAppBillingService billingService;
    private SkuDetailsListener listener;
    private Context context;

    public SkuDetailsLoader(Context context, IInAppBillingService billingService, SkuDetailsListener listener) {
        this.billingService = billingService;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchSkuDetails(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyListener(aVoid);
    }

    /**
     * Always returns null, and any exception from the helper is caught here, so onPostExecute and
     * the listener still run.
     */
    protected Void fetchSkuDetails(Void... params) {
        try {
            InAppPurchaseHelper.loadSkuDetails(billingService, context);
        } catch (Exception e) {
            Log.v(TAG, "Get Sku Details  ", e);
            Crashlytics.logException(e);
        }
        return null;
    }

    protected void notifyListener(Void aVoid) {
        // A null listener is allowed; the task then only loads.
        if (listener != null) {
            listener.onSkuDetailsLoaded();
        }
    }

    public interface SkuDetailsListener {
        void onSkuDetailsLoaded();
    }
}
