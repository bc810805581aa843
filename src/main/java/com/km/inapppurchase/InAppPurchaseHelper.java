package com.km.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's purchase state and its calls to Play billing (v3).
 *
 * The state lives in the same private preferences file as PreferenceHelper's values (named by the
 * app_name string): whether the user has paid, the order id of the purchase, and the prices Play
 * last reported. Only a purchase Play confirms to a screen's onActivityResult (request 2001) or an
 * owned product found by restorePurchase sets the paid flag.
 */
public class InAppPurchaseHelper {

    private static final String TAG = "InAppPurchaseHelper";

    /** Request code of Play's buy screen; every screen that buys handles its result as 2001. */
    public static final int PURCHASE_REQUEST_CODE = 2001;

    /** Billing API version of IInAppBillingService v3. */
    private static final int API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final String PURCHASED_KEY = "iap_purchased";
    private static final String ORDER_ID_KEY = "iap_order_id";
    private static final String PRICE_KEY_PREFIX = "iap_price_";

    /** The subscriptions the screens sell or have sold; prices are queried for these. */
    private static final String[] SUBSCRIPTION_SKUS = {
            "cutpaste.subscription.weekly04", "cutpaste.subscription.weekly05",
            "cutpaste.subscription.weekly06", "cutpaste.subscription.weekly07",
            "cutpaste.subscription.weekly08", "cutpaste.subscription.monthly01",
            "cutpaste.subscription.monthly03", "cutpaste.subscription.monthly04",
            "cutpaste.subscription.yearly03", "cutpaste.subscription.yearly04",
            "cutpaste.subscription.yearly05"};

    /** The one-time (lifetime) products. */
    private static final String[] ONE_TIME_SKUS = {
            "cutpaste.onetime01", "cutpaste.onetime02", "cutpaste.onetime03",
            "cutpaste.onetime04", "cutpaste.onetime05"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), 0);
    }

    /** Whether the user has bought a subscription or the lifetime product. */
    public static boolean hasPurchased(Context context) {
        return prefs(context).getBoolean(PURCHASED_KEY, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        prefs(context).edit().putBoolean(PURCHASED_KEY, purchased).commit();
    }

    /** The order id of the purchase, or null when none has been recorded. */
    public static String getOrderId(Context context) {
        return prefs(context).getString(ORDER_ID_KEY, null);
    }

    public static void setOrderId(Context context, String orderId) {
        prefs(context).edit().putString(ORDER_ID_KEY, orderId).commit();
    }

    /**
     * Whether the user once completed a purchase, which the order id records. MainActivity asks
     * this only when the user is not (or no longer) paid, so it picks out a former buyer, for whom
     * it switches on the rewarded videos.
     */
    public static boolean isSubscribed(Context context) {
        return getOrderId(context) != null;
    }

    /**
     * Whether a rewarded video watched in this session has enabled the pro extras: the exit
     * dialog then shows no banner and the premium backgrounds are open.
     */
    public static boolean isRewardActive(Context context) {
        return RewardVideoManager.isRewardActive();
    }

    /**
     * The price Play last reported for the SKU, formatted in the user's currency, or a mark that
     * no price is known yet (before the first loadSkuDetails, or when billing is unavailable).
     */
    public static String getPriceText(Context context, String sku) {
        return prefs(context).getString(PRICE_KEY_PREFIX + sku,
                context.getString(R.string.txt_price_unknown));
    }

    /**
     * Asks Play for the prices of every known SKU and keeps them for getPriceText. It blocks on
     * the billing service, so SkuDetailsLoader runs it off the UI thread.
     */
    public static void loadSkuDetails(IInAppBillingService service, Context context)
            throws Exception {
        if (service == null) {
            return;
        }
        loadSkuDetails(service, context, ITEM_TYPE_SUBS, SUBSCRIPTION_SKUS);
        loadSkuDetails(service, context, ITEM_TYPE_INAPP, ONE_TIME_SKUS);
    }

    private static void loadSkuDetails(IInAppBillingService service, Context context, String type,
                                       String[] skus) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(skus)));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), type, query);
        if (details == null
                || details.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
            return;
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String json : list) {
            JSONObject item = new JSONObject(json);
            editor.putString(PRICE_KEY_PREFIX + item.getString("productId"),
                    item.getString("price"));
        }
        editor.commit();
    }

    /**
     * Opens the paywall for a result: the tier1 screen for users priced in "tier1", the options
     * screen for the others. Both return RESULT_OK with the chosen SKU or action in "purcaseType".
     */
    public static void showPurchaseScreen(Activity activity, int requestCode) {
        Class<?> screen = "tier1".equals(PreferenceHelper.getIapTier(activity))
                ? InAppPurchaseTier1Activity.class : InAppPurchaseOptionsActivity.class;
        activity.startActivityForResult(new Intent(activity, screen), requestCode);
    }

    /**
     * Starts buying the SKU: Play's buy screen opens for request 2001, whose result the calling
     * activity handles. Without a bound service, or when Play gives no buy screen (billing
     * unavailable, already owned ...), nothing opens and the user stays as they were.
     */
    public static void purchase(IInAppBillingService service, Activity activity, String sku) {
        if (service == null) {
            Log.w(TAG, "No billing service to buy " + sku);
            return;
        }
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku,
                    typeOf(sku), sku);
            int responseCode = answer.getInt("RESPONSE_CODE");
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            if (responseCode != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                Log.w(TAG, "Play gave no buy screen for " + sku + ", response " + responseCode);
                return;
            }
            activity.startIntentSenderForResult(buyIntent.getIntentSender(),
                    PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.v(TAG, "Error starting purchase of " + sku, e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Looks for a subscription or lifetime product the user owns on Play. When one is found the
     * user is marked paid with its order id and true is returned; false sends the caller to
     * RestorePurchaseActivity.
     */
    public static boolean restorePurchase(IInAppBillingService service, Activity activity) {
        if (service == null) {
            return false;
        }
        try {
            for (String type : new String[]{ITEM_TYPE_SUBS, ITEM_TYPE_INAPP}) {
                ArrayList<String> owned = ownedPurchases(service, activity, type);
                if (owned != null && !owned.isEmpty()) {
                    JSONObject purchase = new JSONObject(owned.get(0));
                    setOrderId(activity, purchase.optString("orderId", null));
                    setPurchased(activity, true);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "Error restoring purchase", e);
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Whether the stored purchase still stands. MainActivity calls it for a paid user off the UI
     * thread and marks the user unpaid on false, so false is answered only when a bound service
     * that supports billing lists the owned products and none is among them. A null service, a
     * service without billing (no Play account on the device) or a failed query cannot tell, and
     * a purchase must not be lost for that: those answer true.
     */
    public static boolean isSubscriptionActive(IInAppBillingService service, Context context) {
        if (service == null) {
            return true;
        }
        try {
            if (service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS)
                    != BILLING_RESPONSE_RESULT_OK) {
                return true;
            }
            for (String type : new String[]{ITEM_TYPE_SUBS, ITEM_TYPE_INAPP}) {
                ArrayList<String> owned = ownedPurchases(service, context, type);
                if (owned == null || !owned.isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.v(TAG, "Error checking subscription", e);
            Crashlytics.logException(e);
            return true;
        }
    }

    /** The purchase JSON of every owned product of the type, or null when Play did not answer. */
    private static ArrayList<String> ownedPurchases(IInAppBillingService service, Context context,
                                                    String type) throws Exception {
        ArrayList<String> owned = new ArrayList<>();
        String continuationToken = null;
        do {
            Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), type,
                    continuationToken);
            if (answer == null || answer.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return null;
            }
            ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (data != null) {
                owned.addAll(data);
            }
            continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return owned;
    }

    private static String typeOf(String sku) {
        return sku.contains(".subscription.") ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
    }

    /**
     * Reports a purchase result (RESULT, RESPONSE_CODE, launch number, ...) that the screens
     * collect. The code names no server for the report, so it goes to the log.
     */
    public static class PurchaseReportTask extends AsyncTask<Void, Void, Void> {

        private final JSONObject report;

        public PurchaseReportTask(JSONObject report) {
            this.report = report;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Purchase report: " + report);
            return null;
        }
    }
}
