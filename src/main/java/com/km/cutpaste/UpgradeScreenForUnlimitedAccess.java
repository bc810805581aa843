/*
 * Presents the upgrade offer: a preview of the last cut-out result, a weekly subscription trial
 * and, when available, a rewarded video that raises a stored free-use count. onCreate binds the
 * Play billing service, whose connection callback loads SKU details, and then chooses which offer
 * layouts to show from the stored tier and the ad availability. Clicks start either the purchase
 * or the video. onActivityResult records a completed second purchase, reports success or failure,
 * and returns RESULT_OK to the caller. onDestroy unbinds the service and recycles the preview
 * bitmap built by ProcessImageTask.
 */
package com.km.cutpaste;

import android.app.Activity;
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
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.RewardGrantListener;
import com.km.inapppurchase.SkuDetailsLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeScreenForUnlimitedAccess extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * These are compile-time constants, which is what lets them serve as case labels in the switch
     * in onActivityResult. Their values must match the request codes with which the
     * result-returning activities were started.
     */
    private final int proEnabledRequestCode = 20004;
    private final int purchaseRequestCode = 204;
    private final int secondPurchaseRequestCode = 2001;
    private TextView videoAdsTitleText;
    private AppCompatImageView processedImage;
    /**
     * A mutable copy of AICutActivity.resultBitmap owned by this activity. It is written on the
     * background thread, shown in onPostExecute and recycled in onDestroy.
     */
    private Bitmap processedBitmap;
    /**
     * Null until the Play billing service connects and again after it disconnects;
     * onActivityResult and onDestroy test it before use.
     */
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the billing AIDL proxy. SKU details are
            // requested only after this point because loading them needs the bound service.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                queryPurchases();
            }
        }
    };
    private TextView removeUsageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_for_unlimited_access);

        // bindService requires an explicit intent on current Android, so the package is set;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        removeUsageText = (TextView) findViewById(R.id.txt_remove_usage);
        processedImage = (AppCompatImageView) findViewById(R.id.image_processed);
        // The free video-use count is inserted into the format string as text, so a stored 3 gives
        // "3".
        removeUsageText.setText(getString(R.string.txt_for_free_remover_use,
                "" + PreferenceHelper.getAiCutVideoFree(this)));
        videoAdsTitleText = (TextView) findViewById(R.id.txt_title_video_ads);

        // The preview is built only when the cut activity left a result; otherwise the image view
        // keeps its layout default.
        if (AICutActivity.resultBitmap != null) {
            new ProcessImageTask().execute();
        }

        TextView weeklyUpgradeText = (TextView) findViewById(R.id.txt_weekly_free);
        // Fills the after_that string with the price text for the weekly subscription SKU.
        weeklyUpgradeText.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));

        // This first pass sets the reward layout from the main rewarded video's availability; the
        // tier checks below may override both the title and the visibility.
        if (AdManager.isRewardedVideoAvailable()) {
            videoAdsTitleText.setText(getString(R.string.txt_upgrade_or_watch_video_to_use_background_remover));
            findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
        } else {
            videoAdsTitleText.setText(getString(R.string.txt_upgrade_to_use_background_remover));
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
        }

        // There are three cases. With tier2 and no upgrade offered, the trial layout is hidden and
        // the reward layout is shown only when the alternate video is ready; otherwise the first
        // pass stands. With tier2 and an upgrade offered, the trial is shown, and the reward
        // layout is shown again if the main video is ready. With any other tier, the trial is
        // shown and the reward layout is hidden, undoing the first pass.
        if (PreferenceHelper.getTier(this).equals("tier2") && !AdClientInfo.isUpgradeOffered(this)) {
            if (AdManager.isAlternateRewardedVideoAvailable()) {
                videoAdsTitleText.setText(getString(R.string.txt_watch_video_to_use_background_remover));
                findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.GONE);
        } else if (PreferenceHelper.getTier(this).equals("tier2") && AdClientInfo.isUpgradeOffered(this)) {
            if (AdManager.isRewardedVideoAvailable()) {
                videoAdsTitleText.setText(getString(R.string.txt_upgrade_or_watch_video_to_use_background_remover));
                findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.VISIBLE);
        } else {
            videoAdsTitleText.setText(getString(R.string.txt_upgrade_to_use_background_remover));
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
            findViewById(R.id.layout_trial_upgrade).setVisibility(View.VISIBLE);
        }
    }

    private void queryPurchases() {
        // The completion callback is empty, so nothing on this screen reacts when the SKU details
        // arrive.
        SkuDetailsLoader skuDetailsLoader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {

            }
        });
        // THREAD_POOL_EXECUTOR lets the loader run alongside ProcessImageTask, which execute()
        // would otherwise queue behind on the serial executor.
        skuDetailsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void onFreeTrialClick(View w) {
        // Starts the weekly subscription purchase with whatever billingService currently holds.
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly05");
    }

    public void onRewardAdClick(View w) {
        // The main video is used only when an upgrade is also offered; otherwise the alternate
        // video is tried, and if neither is available the click does nothing.
        if (AdClientInfo.isUpgradeOffered(this) && AdManager.isRewardedVideoAvailable()) {
            AdManager.showRewardedVideo(1, this, new RewardGrantListener() {
                @Override
                public void onRewardGranted() {
                    // The reward adds the current video-free count to the real-free count, so 3
                    // video uses and 1 real use store 4. RESULT_OK then reaches the caller through
                    // finish.
                    int currentTotalUseCount = PreferenceHelper.getAiCutVideoFree(UpgradeScreenForUnlimitedAccess.this);
                    int currentRealUseCount = PreferenceHelper.getAiCutTotalRealFree(UpgradeScreenForUnlimitedAccess.this);
                    PreferenceHelper.setAiCutTotalRealFree(UpgradeScreenForUnlimitedAccess.this, currentRealUseCount + currentTotalUseCount);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else if (AdManager.isAlternateRewardedVideoAvailable()) {
            AdManager.showAlternateRewardedVideo(1, this, new RewardGrantListener() {
                @Override
                public void onRewardGranted() {
                    // The grant here is the same as in the main video branch.
                    int currentTotalUseCount = PreferenceHelper.getAiCutVideoFree(UpgradeScreenForUnlimitedAccess.this);
                    int currentRealUseCount = PreferenceHelper.getAiCutTotalRealFree(UpgradeScreenForUnlimitedAccess.this);
                    PreferenceHelper.setAiCutTotalRealFree(UpgradeScreenForUnlimitedAccess.this, currentRealUseCount + currentTotalUseCount);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are dispatched by request code; any other result is reported only
        // for the second purchase.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case proEnabledRequestCode:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                    break;
                case purchaseRequestCode: {
                    if (data != null) {
                        // If the service is not bound, the result is dropped without starting a
                        // purchase.
                        if (billingService != null) {
                            // The extra key is read exactly as spelled; when the extra is absent,
                            // the monthly subscription SKU is purchased.
                            String purchaseType = data.getStringExtra("purcaseType");
                            if (purchaseType == null) {
                                purchaseType = "cutpaste.subscription.monthly01";
                            }
                            InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                        }
                    }
                }
                break;
                //second iap purchase for upgrading to unlimited
                case secondPurchaseRequestCode: {
                    if (data != null) {
                        // RESPONSE_CODE defaults to 0 when the extra is missing.
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String iapData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String iapDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            // Parsing, or reading productId, throws JSONException when the data
                            // lacks it. The catch then logs it and the activity stays open with no
                            // result, and the purchased flag is not set because that happens only
                            // after productId is read.
                            JSONObject iapDataObj = new JSONObject(iapData);
                            String productId = iapDataObj.getString("productId");
                            // The purchased flag, order id and ad-free mode are stored before the
                            // report fields are added, so they stay set even if a later step
                            // throws.
                            InAppPurchaseHelper.setPurchased(this, true);
                            String orderId = null;
                            if (iapDataObj.has("orderId")) {
                                orderId = iapDataObj.getString("orderId");
                                InAppPurchaseHelper.setOrderId(this, orderId);
                            }

                            AdManager.setAdFree(true);
                            // The success report extends the purchase JSON with the result, the
                            // response code and the usage counters, and PurchaseReportTask runs it
                            // as an AsyncTask.
                            iapDataObj.put("RESULT", "SUCCESS");
                            iapDataObj.put("RESPONSE_CODE", responseCode);
                            iapDataObj.put("launchNumber", MainActivity.launchCount);
                            iapDataObj.put("iapModel", MainActivity.iapMode);
                            iapDataObj.put("isProspect", AdClientInfo.isProspect(this));
                            iapDataObj.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                            iapDataObj.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                            new InAppPurchaseHelper.PurchaseReportTask(iapDataObj).execute();

                            setResult(Activity.RESULT_OK);
                            finish();
                        } catch (JSONException je) {
                            Log.v("KM", "Error finishing purchase", je);
                            Crashlytics.logException(je);
                        }
                    }
                }
                break;
            }
        } else {
            // The failure path builds a separate JSON with the failing response code and the same
            // counters. Throwable is caught, so anything thrown while reading data or building the
            // report is only logged.
            if (requestCode == secondPurchaseRequestCode) {
                try {
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    JSONObject json = new JSONObject();
                    json.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    json.put("RESULT", "FAIL");
                    json.put("launchNumber", MainActivity.launchCount);
                    json.put("iapModel", MainActivity.iapMode);
                    json.put("isProspect", AdClientInfo.isProspect(this));
                    json.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                    json.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                    new InAppPurchaseHelper.PurchaseReportTask(json).execute();
                } catch (Throwable e) {
                    Log.v("KM", "Error finishing purchase", e);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so a back
        // press reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Unbinds only when the service has connected.
        if (billingService != null) {
            unbindService(billingConnection);
        }

        if (processedBitmap != null) {
            // Recycling frees the preview's pixel memory once the activity is gone.
            processedBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Builds the preview off the main thread; doInBackground and onPostExecute only delegate to
     * processImage and showProcessedImage.
     */
    private class ProcessImageTask extends AsyncTask<Void, Integer, Void> {


        @Override
        protected void onPostExecute(Void result) {
            showProcessedImage(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return processImage(params);
        }

        protected Void processImage(Void... params) {



            // Copying with mutable set to true gives this screen its own ARGB_8888 bitmap apart
            // from the shared source; the next line then replaces the field with the result of
            // trimTransparent.
            processedBitmap = AICutActivity.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = ImageUtils.trimTransparent(processedBitmap);
            return null;
        }

        protected void showProcessedImage(Void result) {
            // The null check covers a background step that produced no bitmap.
            if (processedBitmap != null) {
                processedImage.setImageBitmap(processedBitmap);
                processedImage.setBackgroundResource(R.drawable.bg_transparent);
            }
            // super here is AsyncTask.onPostExecute, since the call is made from within the task
            // class.
            super.onPostExecute(result);
        }

    }

}
