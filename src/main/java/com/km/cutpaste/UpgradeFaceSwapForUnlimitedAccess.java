/*
 * This activity offers unlimited face swap access through a weekly subscription or a reward video,
 * and previews the current face swap result. onCreate binds the in-app billing service, shows the
 * free-use count stored in UserData, and starts copying FaceSwapScreen.resultBitmap on a worker
 * thread. It also chooses the visible panels from the user's tier and purchase eligibility. Once
 * the service connects, SKU details load. A reward grant adds credits and finishes with RESULT_OK;
 * billing results come back through onActivityResult, which records and reports the purchase.
 * onDestroy unbinds the service and recycles the preview copy.
 */
package com.km.cutpaste;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.facecrop.FaceSwapScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.RewardGrantListener;
import com.km.inapppurchase.SkuDetailsLoader;
import com.km.userdata.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeFaceSwapForUnlimitedAccess extends AppCompatActivity {

    /**
     * Results with this request code only show a toast; nothing is stored.
     */
    private final int videoRequestCode =	 20004;

    /**
     * On an OK result with this code, a purchase is started for the SKU named in the intent extra,
     * or the monthly SKU if that extra is absent.
     */
    private final int purchaseRequestCode = 		     204;
    /**
     * Results with this code are parsed as billing purchase results. Both success and failure are
     * reported, but only success finishes the activity.
     */
    private final int secondPurchaseRequestCode = 		 2001;

    /**
     * Null until billingConnection reports a connection, and reset to null on disconnect.
     * onActivityResult and onDestroy check it before use.
     */
    private IInAppBillingService billingService;
    private TextView titleText;
    /**
     * Written on a worker thread by BitmapProcessTask, shown on the main thread, and recycled in
     * onDestroy.
     */
    private Bitmap processedBitmap;

    private TextView usageText;
    private AppCompatImageView processedImageView;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawable resources used by views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_for_face_swap_unlimited_access);

        // The package is set explicitly because Android rejects binding a service through an
        // implicit intent from API 21 on.
        Intent billingServiceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        billingServiceIntent.setPackage("com.android.vending");

        // Binding is asynchronous, so billingService stays null until onServiceConnected runs.
        bindService(billingServiceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        usageText = (TextView) findViewById(R.id.txt_remove_usage);
        processedImageView = (AppCompatImageView) findViewById(R.id.image_processed);

        titleText = (TextView) findViewById(R.id.txt_title_faceswap);

        // If the stored UserData cannot be read, the usage text keeps its layout default.
        UserData hpData = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.faceSwapFile);
        if(hpData != null)
        {
            // Concatenating with "" turns the int count into a format argument, e.g. 3 becomes
            // "3".
            usageText.setText(getString(R.string.txt_for_free_face_use, "" + hpData.getFaceCopyVideoFree()));
        }

        // The preview is built only when the face swap screen has left a result bitmap.
        if (FaceSwapScreen.resultBitmap != null)
        {
            new BitmapProcessTask().execute();
        }

        TextView txtWeeklyFree = (TextView)findViewById(R.id.txt_weekly_free);
        // Fills the weekly SKU's price into the "after that" text.
        txtWeeklyFree.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(UpgradeFaceSwapForUnlimitedAccess.this, "cutpaste.subscription.weekly05")));

        // There are three cases. tier2 and not eligible shows only the primary reward video and
        // hides the trial panel. tier2 and eligible shows the secondary reward video and the trial
        // panel. Any other tier shows only the trial panel. The reward panel is shown only if its
        // ad is ready; otherwise it keeps its layout visibility.
        if(PreferenceHelper.getTier(this).equals("tier2") && !AdClientInfo.isPurchaseEligible(this))
        {
            if(AdManager.isPrimaryRewardAdReady())
            {
                titleText.setText(getString(R.string.txt_watch_video_for_face_swap));
                findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.GONE);
        }
        else if(PreferenceHelper.getTier(this).equals("tier2") && AdClientInfo.isPurchaseEligible(this))
        {
            if(AdManager.isSecondaryRewardAdReady())
            {
                titleText.setText(getString(R.string.txt_upgrade_or_watch_video_for_face_swap));
                findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.VISIBLE);
        }
        else
        {
            titleText.setText(getString(R.string.txt_upgrade_to_use_face_swap));
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.VISIBLE);
        }

    }

    private ServiceConnection billingConnection  = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stub.asInterface converts the raw binder into the billing AIDL interface used by the
            // purchase helpers.
            billingService = IInAppBillingService.Stub.asInterface(service);

            if (billingService != null)
            {
                // SKU details are queried only after a connection exists, because the loader needs
                // the bound service.
                runBillingQuery();
            }
        }
    };

    private void runBillingQuery()
    {
        // The listener is empty, so nothing here waits on the loaded details.
        SkuDetailsLoader skuDetailsLoader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {

            }
        });

        // The thread pool executor runs this in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        skuDetailsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onFreeTrialClick(View v)
    {
        // Starts the weekly subscription purchase through the bound service.
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly05");
    }

    public void onRewardAdClick(View v)
    {
        // This mirrors the choice in onCreate. If the user is eligible and the secondary ad is
        // ready, that ad is shown; otherwise the primary ad is shown if ready. If neither holds,
        // the tap does nothing.
        if(AdClientInfo.isPurchaseEligible(this) && AdManager.isSecondaryRewardAdReady())
        {
            AdManager.showSecondaryRewardAd(1, UpgradeFaceSwapForUnlimitedAccess.this, new RewardGrantListener() {
                @Override
                public void onRewardGranted() {
                    UserData hpData = (UserData) ObjectFileStore.readSerializableExternal(UpgradeFaceSwapForUnlimitedAccess.this, ObjectFileStore.faceSwapFile);
                    if(hpData != null)
                    {
                        // The video allowance is added to the real free count. For example, 2 real
                        // plus 3 video gives 5, which is saved back to the same file.
                        int freeLimit = hpData.getFaceCopyVideoFree();
                        int totalUsage = hpData.getFaceCopyRealFree();
                        hpData.setFaceCopyRealFree(totalUsage + freeLimit);

                        ObjectFileStore.saveSerializableExternal(UpgradeFaceSwapForUnlimitedAccess.this, hpData, ObjectFileStore.faceSwapFile);
                    }

                    // This runs even when no UserData was found. The caller then gets RESULT_OK
                    // without any added credits.
                    setResult(RESULT_OK);
                    finish();

                }
            } );
        }
        else if(AdManager.isPrimaryRewardAdReady())
        {
            // Same grant flow as the secondary ad: credit the allowance, save it, return RESULT_OK
            // and close.
            AdManager.showPrimaryRewardAd(1, UpgradeFaceSwapForUnlimitedAccess.this, new RewardGrantListener() {
                @Override
                public void onRewardGranted() {

                    UserData hpData = (UserData) ObjectFileStore.readSerializableExternal(UpgradeFaceSwapForUnlimitedAccess.this, ObjectFileStore.faceSwapFile);
                    if(hpData != null)
                    {
                        int freeLimit = hpData.getFaceCopyVideoFree();
                        int totalUsage = hpData.getFaceCopyRealFree();
                        hpData.setFaceCopyRealFree(totalUsage + freeLimit);

                        ObjectFileStore.saveSerializableExternal(UpgradeFaceSwapForUnlimitedAccess.this, hpData, ObjectFileStore.faceSwapFile);
                    }

                    setResult(RESULT_OK);
                    finish();

                }
            } );
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are acted on here. Non-OK results are handled in the else branch below,
        // and only for the second purchase code.
        if (resultCode == RESULT_OK) {
            if(requestCode == purchaseRequestCode)
            {
                // Without the service, or without the result intent, no follow-up purchase is
                // started.
                if(data != null && billingService != null)
                {
                    String purchaseType = data.getStringExtra("purcaseType");

                    if(purchaseType == null)
                    {
                        purchaseType = "cutpaste.subscription.monthly01";
                    }

                    InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                }
            }
            else if(requestCode == secondPurchaseRequestCode)
            {

                if(data != null)
                {
                    // Defaults to 0 when the extra is absent. The value is only copied into the
                    // report.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");


                    JSONObject purchaseJSONObject = null;
                    try
                    {
                        purchaseJSONObject = new JSONObject(purchaseData);
                        // If productId is missing, this throws before anything is recorded. The
                        // catch below then logs the error, and the activity stays open.
                        String sku = purchaseJSONObject.getString("productId");
                        // The purchased flag is set before the optional orderId. A purchase
                        // without an orderId still counts as bought.
                        InAppPurchaseHelper.setPurchased(this, true);



                        if(purchaseJSONObject.has("orderId"))
                        {
                            String orderId = purchaseJSONObject.getString("orderId");
                            InAppPurchaseHelper.setOrderId(this, orderId);
                        }

                        // Switches ads into pro mode for the current process.
                        AdManager.setProUser(true);

                        // The purchase JSON itself is reused for the report, enriched with the
                        // outcome, launch count, IAP mode and usage counters.
                        purchaseJSONObject.put("RESULT", "SUCCESS");
                        purchaseJSONObject.put("RESPONSE_CODE", responseCode);
                        purchaseJSONObject.put("launchNumber", MainActivity.launchCount);
                        purchaseJSONObject.put("iapModel", MainActivity.iapMode);
                        purchaseJSONObject.put("isProspect", AdClientInfo.isProspect(this));
                        purchaseJSONObject.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                        purchaseJSONObject.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                        InAppPurchaseHelper.PurchaseReportTask purchaseReportTask = new InAppPurchaseHelper.PurchaseReportTask(purchaseJSONObject);
                        purchaseReportTask.execute();

                        // Finishing with RESULT_OK tells the caller that access is now granted.
                        setResult(RESULT_OK);
                        finish();
                    }
                    catch (JSONException e)
                    {
                        Log.v("KM", "Error finishing purchase", e);
                        Crashlytics.logException(e);
                    }

                }
            }
            else if(requestCode == videoRequestCode)
            {
                Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            if(requestCode == secondPurchaseRequestCode)
            {
                try
                {
                    // Any exception here, including one from missing extras, is caught by the
                    // Throwable handler below. Failure reporting therefore cannot crash the
                    // activity.
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());

                    JSONObject purchaseJSONObject = new JSONObject();
                    // Builds a fresh JSON object, since a failed result carries no purchase data
                    // to reuse.
                    purchaseJSONObject.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    purchaseJSONObject.put("RESULT", "FAIL");
                    purchaseJSONObject.put("launchNumber", MainActivity.launchCount);
                    purchaseJSONObject.put("iapModel", MainActivity.iapMode);
                    purchaseJSONObject.put("isProspect", AdClientInfo.isProspect(this));
                    purchaseJSONObject.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                    purchaseJSONObject.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                    InAppPurchaseHelper.PurchaseReportTask purchaseReportTask = new InAppPurchaseHelper.PurchaseReportTask(purchaseJSONObject);
                    purchaseReportTask.execute();
                }
                catch (Throwable e)
                {
                    Log.v("KM", "Error finishing purchase", e);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks back navigation as a cancel so the caller does not treat it as access granted.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // billingService is non-null only while connected, so unbinding happens only after a bind
        // has completed.
        if (billingService != null) {
            unbindService(billingConnection);
        }

        if (processedBitmap != null)
        {
            // The copy owned by this activity is recycled to free pixel memory.
            // FaceSwapScreen.resultBitmap itself is never recycled here.
            processedBitmap.recycle();
        }

        super.onDestroy();
    }

    /**
     * This task builds the preview off the main thread, because copying and trimming a full bitmap
     * can be slow.
     */
    private class BitmapProcessTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            // The copy is a new mutable ARGB_8888 bitmap, so the shared static result is never
            // changed and recycling the copy leaves it intact.
            processedBitmap = FaceSwapScreen.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = ImageUtils.trimTransparent(processedBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the main thread, the only place the image view is touched. The null
            // check skips display when no bitmap was produced.
            if (processedBitmap != null)
            {
                processedImageView.setImageBitmap(processedBitmap);
                // The transparent-pattern background makes clear areas of the trimmed bitmap
                // visible.
                processedImageView.setBackgroundResource(R.drawable.bg_transparent);
            }

            super.onPostExecute(aVoid);
        }
    }

}
