/*
 * Shows a one-time lifetime upgrade offer and runs its purchase. onCreate builds the offer text
 * and link views, starts a preview task when AICutActivity.resultBitmap is set, and binds to the
 * Play billing service. When the binding connects, a SkuDetailsLoader runs, and its callback fills
 * the price views for "cutpaste.onetime01" and "cutpaste.onetime04". The upgrade button starts a
 * purchase through InAppPurchaseHelper. onActivityResult then branches on the request code: it
 * records the purchase, disables ads and sends a success or failure report through
 * PurchaseReportTask. The billingService field is shared by the connection callbacks, the upgrade
 * click and the result handling.
 */
package com.km.inapppurchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.view.CheckerBoardView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeExtendedOfferScreen extends AppCompatActivity {
    /**
     * Only results for this code carry purchase data here; it is the only code whose results are
     * recorded and reported, on success or failure.
     */
    private final int secondPurchaseRequestCode = 2001;
    /**
     * An OK result with data starts another purchase, using the "purcaseType" extra or a monthly
     * subscription SKU when that extra is absent.
     */
    private final int purchaseRequestCode = 204;
    /**
     * Only shows a toast when its result is OK.
     */
    private final int proEnabledRequestCode = 20004;
    private TextView oldPriceView;
    private TextView newPriceView;
    private TextView subscriptionInfoView;
    /**
     * Set and cleared only by billingConnection; it is null until the binding connects and again
     * after a disconnect.
     */
    private IInAppBillingService billingService;
    private Button upgradeButton;
    private AppCompatTextView oneTimeOfferText;
    private CheckerBoardView previewView;
    private Bitmap previewBitmap;
    /**
     * Prices are loaded only once the service connects, because the loader needs a live billing
     * interface.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy; the null check keeps the loader from
            // running without one.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) loadSkuDetails();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_upgrade_offer);
        oneTimeOfferText = findViewById(R.id.tv_onetime_offer);

        String lifeTimeString = getString(R.string.one_time_offer_to_lifetime_upgrade);
        Spanned textToSet;
        // API 24 and later take the flags overload of Html.fromHtml; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            textToSet = (Html.fromHtml(lifeTimeString, Html.FROM_HTML_MODE_LEGACY));

            oneTimeOfferText.setText(textToSet);
        } else {
            textToSet = (Html.fromHtml(lifeTimeString));
            oneTimeOfferText.setText(textToSet);
        }

        oldPriceView = findViewById(R.id.tv_old_price);
        newPriceView = findViewById(R.id.tv_new_price);
        TextView continueView = findViewById(R.id.tv_continue);
        // OR-ing adds the underline while keeping the paint flags the view already has.
        continueView.setPaintFlags(continueView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees a cancel, the same result as the close button gives.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        previewView = findViewById(R.id.cbv_preview);
        // The task reads this static bitmap on a background thread, so it is started only when the
        // bitmap exists.
        if (AICutActivity.resultBitmap != null) {
            new PreviewLoadTask().execute();

        }
        subscriptionInfoView = findViewById(R.id.tv_subscription_info);
        TextView privacyTextView = findViewById(R.id.txt_privacy);
        TextView termTextView = findViewById(R.id.txt_terms);
        TextView cancelTextView = findViewById(R.id.txt_cancel_subscription);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(intent);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.cancel_url)));
                startActivity(intent);
            }
        });
        termTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.terms_url)));
                startActivity(intent);
            }
        });
        // The package is set explicitly because Android 5.0 and later reject implicit intents in
        // bindService.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Buys the same SKU whose price showPrices puts on the offer text and the button.
     */
    public void onClickUpgradeNow(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime01");

    }

    public void onCloseClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void loadSkuDetails() {
        // The thread pool executor keeps this load from queuing behind other AsyncTasks on the
        // default serial executor, such as the PreviewLoadTask started with execute() in onCreate.
        new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                showPrices();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread from the loader's onPostExecute, after the load attempt. The
     * "onetime04" price fills the old-price view, and the "onetime01" price fills the offer price,
     * the subscription info and the button.
     */
    private void showPrices() {
        subscriptionInfoView.setText(String.format(getString(R.string.lifetime_subscription_info), InAppPurchaseHelper.getPriceText(UpgradeExtendedOfferScreen.this, "cutpaste.onetime01")));
        oldPriceView.setText(String.format(getString(R.string.old_price), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04")));
        newPriceView.setText(String.format(getString(R.string.offer_price), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime01")));
        upgradeButton = findViewById(R.id.btn_upgrade);
        upgradeButton.setText(String.format(getString(R.string.upgrade_now_price), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime01")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are reported only for secondPurchaseRequestCode; for the other codes they
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case secondPurchaseRequestCode:
                    if (data != null) {
                        // Defaults to 0 when the extra is missing, and that value is passed on in
                        // the report.
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String jsonPurchaseInfo = data.getStringExtra("INAPP_PURCHASE_DATA");
                        data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            // A malformed purchase string throws JSONException, which is caught
                            // below, so nothing is recorded and the screen stays open.
                            JSONObject purchaseJSONObject = new JSONObject(jsonPurchaseInfo);
                            String sku = purchaseJSONObject.getString("productId");
                            // The purchased flag is set before the optional orderId is read, so a
                            // purchase without an orderId still counts.
                            InAppPurchaseHelper.setPurchased(this, true);
                            if (purchaseJSONObject.has("orderId")) {
                                String orderId = purchaseJSONObject.getString("orderId");
                                InAppPurchaseHelper.setOrderId(this, orderId);
                            }
                            AdManager.setAdsDisabled(true);
                            // Adds the result, the response code, the launch count, the IAP mode,
                            // the prospect flag and usage counters to the purchase JSON before
                            // PurchaseReportTask sends it.
                            purchaseJSONObject.put("RESULT", "SUCCESS");
                            purchaseJSONObject.put("RESPONSE_CODE", responseCode);
                            purchaseJSONObject.put("launchNumber", MainActivity.launchCount);
                            purchaseJSONObject.put("iapModel", MainActivity.iapMode);
                            purchaseJSONObject.put("isProspect", AdClientInfo.isProspect(this));
                            purchaseJSONObject.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                            purchaseJSONObject.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                            new InAppPurchaseHelper.PurchaseReportTask(purchaseJSONObject).execute();
                            // setResult comes before finish so the caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            Log.v("KM", "Success in purchasing :" + sku);
                        } catch (JSONException e) {
                            Log.v("KM", "Error finishing purchase", e);
                            Crashlytics.logException(e);
                        }
                    }
                    break;
                case purchaseRequestCode:
                    if (data != null && billingService != null) {
                        // The key must match the one used by the code that put the extra in the
                        // result.
                        String subscription = data.getStringExtra("purcaseType");
                        if (subscription == null) {
                            subscription = "cutpaste.subscription.monthly01";
                        }
                        InAppPurchaseHelper.purchase(billingService, this, subscription);
                    }
                    break;
                case proEnabledRequestCode:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (requestCode == secondPurchaseRequestCode) {
            // Catching Throwable also covers a missing data intent or extras bundle as well as
            // JSON errors, so a failed report is only logged and never ends the activity.
            try {
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject objectToSend = new JSONObject();
                objectToSend.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                objectToSend.put("RESULT", "FAIL");
                objectToSend.put("launchNumber", MainActivity.launchCount);
                objectToSend.put("iapModel", MainActivity.iapMode);
                objectToSend.put("isProspect", AdClientInfo.isProspect(this));
                objectToSend.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                objectToSend.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                new InAppPurchaseHelper.PurchaseReportTask(objectToSend).execute();
            } catch (Throwable e) {
                Log.v("KM", "Error finishing purchase", e);
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (billingConnection != null) {
            // Releases the binding that onCreate made, before the activity is torn down.
            unbindService(billingConnection);
        }
        super.onDestroy();

    }


    /**
     * Copies the static result bitmap off the main thread into a mutable ARGB_8888 bitmap, then
     * trims its transparent border. The result goes in the activity's previewBitmap field so that
     * onPostExecute can show it.
     */
    private class PreviewLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            previewBitmap = AICutActivity.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            previewBitmap = ImageUtils.trimTransparent(previewBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showPreview();
            super.onPostExecute(aVoid);
        }

        protected void showPreview() {
            // Bitmap.copy can return null when the conversion fails, so the preview is left empty
            // in that case.
            if (previewBitmap != null) {
                previewView.setImageBitmap(previewBitmap);
                previewView.setMode(2, 0);
            }
        }
    }

}
