/*
 * Shows an upgrade screen after a face swap, with the swapped image as a preview, paid plans and
 * rewarded-video offers. onCreate binds to the Play billing service. Once connected, queryProducts
 * loads product details and updatePrices refills the price labels, whose layout and SKUs depend on
 * the stored IAP tier ("tier1" or otherwise). Buy handlers pass the bound billingService to
 * InAppPurchaseHelper.purchase, and onActivityResult records and reports the outcome, finishing
 * with RESULT_OK on success. A granted video reward updates the UserData kept in ObjectFileStore
 * and also finishes with RESULT_OK, while backing out unpurchased may open a free-trial dialog
 * instead.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientConfig;
import com.dexati.adclient.VideoAds;
import com.km.cutpaste.facecrop.FaceSwapScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.userdata.UserData;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.SkuDetailsLoader;
import com.km.inapppurchase.RewardGrantListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeFaceSwapForLimitedAccess extends AppCompatActivity {

    static {
        // Allow vector drawables to be inflated from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request codes that onActivityResult compares against: subscribeRequestCode is passed to
     * showPurchaseScreen by the upgrade button, and the other two select the purchase and video
     * branches.
     */
    private final int videoRequestCode = 20004;
    private final int subscribeRequestCode = 204;
    private final int purchaseRequestCode = 2001;
    /**
     * Null until onServiceConnected runs and again after a disconnect; the buy handlers pass it to
     * InAppPurchaseHelper.purchase whatever its current value.
     */
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Price loading starts only here, so the updatePrices call in onCreate shows whatever
            // price text InAppPurchaseHelper already has, and this later query refreshes it.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                queryProducts();
            }
        }
    };
    private AppCompatImageView processedImageView;
    private Bitmap processedBitmap;
    private TextView oneTimePriceText;
    private TextView monthlyPriceText;
    private TextView weeklyPriceText;
    private LinearLayout proLayout;
    private RelativeLayout proTier1Layout;
    private boolean purchaseInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_face_for_limited_access);
        // The intent names the Play Store package explicitly, because bindService rejects implicit
        // service intents on Android 5.0 and later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        oneTimePriceText = (TextView) findViewById(R.id.txt_onetime);
        monthlyPriceText = (TextView) findViewById(R.id.txt_monthly);
        weeklyPriceText = (TextView) findViewById(R.id.txt_weekly);
        proLayout = (LinearLayout) findViewById(R.id.layout_pro);
        proTier1Layout = (RelativeLayout) findViewById(R.id.layout_pro_tier_1);
        // The IAP tier chooses which of the two plan layouts is visible; setupVideoAdsCard may
        // later hide both.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            proTier1Layout.setVisibility(View.VISIBLE);
            proLayout.setVisibility(View.GONE);
        } else {
            proTier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.VISIBLE);
        }

        // Must run after proTier1Layout and the three price TextViews are looked up, because
        // updatePrices writes to them.
        updatePrices();
        processedImageView = (AppCompatImageView) findViewById(R.id.image_processed);

        // The preview is built only when the face-swap screen left a static result bitmap; copying
        // and trimming run off the main thread in ProcessImageTask.
        if (FaceSwapScreen.resultBitmap != null) {
            new ProcessImageTask().execute();
        }
        setupVideoAdsCard();
    }

    /**
     * Runs once from onCreate and again when SKU details finish loading. The tier1 branch hides
     * the cover image and non-pro text, clears the tier-1 background and fills its three labels;
     * otherwise the three default labels get their SKUs' prices.
     */
    private void updatePrices() {

        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            findViewById(R.id.imageBGCover).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtNonProText).setVisibility(View.GONE);
            TextView txtWeeklyTier1 = (TextView) findViewById(R.id.txt_free_trail_tier_1);
            TextView txtYearlyTier1 = (TextView) findViewById(R.id.txt_yearly_tier_1);
            TextView txtOneTimeTier1 = (TextView) findViewById(R.id.txt_onetime_tier_1);


            proTier1Layout.setBackgroundColor(getResources().getColor(R.color.transparent));
            txtOneTimeTier1.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04"));
            // The weekly price is inserted into the txt_iap_weeklyrate_tier1 format string rather
            // than shown bare.
            txtWeeklyTier1.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
            txtYearlyTier1.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04"));
        } else {

            oneTimePriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime02"));
            monthlyPriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.monthly03"));
            weeklyPriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly04"));
        }
    }

    /**
     * Each buy handler starts a purchase for one fixed SKU; the tier-1 handlers use the same three
     * SKUs whose prices updatePrices shows in the tier-1 layout.
     */
    public void onClickSubscribeYearlyTier1(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.yearly04");
    }

    public void onClickSubscribeFreeTrailTier1(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly07");
    }

    public void onClickSubscribeLifeTimeTier1(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime04");
    }

    /**
     * Runs on the thread-pool executor so it does not wait behind ProcessImageTask, which
     * execute() places on AsyncTask's serial executor.
     */
    private void queryProducts() {
        new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                updatePrices();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handlers for the default, non-tier-1 layout; each sends the SKU written in its call.
     */
    public void onClickSubscribeWeekly(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }

    public void onClickSubscribeMonthly(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }

    public void onClickSubscribeYearly(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.monthly03");
    }

    public void onClickSubscribeOneTime(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime02");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result returns early, so a cancelled flow never reaches the success branches;
        // a failure report is sent only for purchaseRequestCode.
        if (resultCode != RESULT_OK) {
            if (requestCode == purchaseRequestCode) {
                // Catching Throwable means any error while building or sending the failure report
                // is logged to Crashlytics instead of crashing the screen.
                try {
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    JSONObject object = new JSONObject();
                    object.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    object.put("RESULT", "FAIL");

                    object.put("launchNumber", MainActivity.launchCount);
                    object.put("iapModel", MainActivity.iapMode);
                    object.put("isProspect", AdClientConfig.isProspect(this));
                    object.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                    object.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                    new InAppPurchaseHelper.PurchaseReportTask(object).execute();
                } catch (Throwable exception) {
                    Log.v("KM", "Error finishing purchase", exception);
                    Crashlytics.logException(exception);
                }
            }
            return;
        }
        // The purchase screen may return the chosen SKU in the "purcaseType" extra; when absent,
        // monthly01 is bought. Nothing happens if the service is not yet bound.
        if (requestCode == subscribeRequestCode) {
            if (data != null && billingService != null) {

                String purchaseItemSKU = data.getStringExtra("purcaseType");
                if (purchaseItemSKU == null) {
                    purchaseItemSKU = "cutpaste.subscription.monthly01";
                }
                InAppPurchaseHelper.purchase(billingService, this, purchaseItemSKU);
            }
        } else if (requestCode == purchaseRequestCode) {
            if (data != null) {

                // Defaults to 0 when the extra is missing, and the value is reported as given.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                try {
                    // Malformed purchase JSON or a missing productId throws JSONException, which
                    // skips the purchased flag, the report and finishing, and only logs.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    // The purchased flag and premium state are set before the report is sent, so
                    // the unlock persists locally even if reporting fails.
                    InAppPurchaseHelper.setPurchased(this, true);
                    if (jo.has("orderId")) {
                        InAppPurchaseHelper.setOrderId(this, jo.getString("orderId"));
                    }
                    VideoAds.setPremiumUser(true);
                    // The success report reuses the purchase JSON and adds the same usage fields
                    // as the failure report.
                    jo.put("RESULT", "SUCCESS");
                    jo.put("RESPONSE_CODE", responseCode);

                    jo.put("launchNumber", MainActivity.launchCount);
                    jo.put("iapModel", MainActivity.iapMode);
                    jo.put("isProspect", AdClientConfig.isProspect(this));
                    jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                    jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                    new InAppPurchaseHelper.PurchaseReportTask(jo).execute();

                    // RESULT_OK tells the caller the upgrade succeeded before this screen closes.
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                    Log.v("KM", "Success in purchasing :" + sku);
                } catch (JSONException e) {
                    Log.v("KM", "Error finishing purchase", e);
                    Crashlytics.logException(e);
                }
            }
        } else if (requestCode == videoRequestCode) {
            // Only a toast here; the video reward credit is written by the RewardGrantListener
            // callbacks, not by this result.
            Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (!InAppPurchaseHelper.hasPurchased(this)) {
            if (PreferenceHelper.getTier(this).equals("tier1") && AdClientConfig.isTrialOfferEnabled(this)) {
                // Passing true makes the dialog's close button end this activity too.
                showFreeTrailDialog(true);
            } else if (PreferenceHelper.getTier(this).equals("tier2") && AdClientConfig.isTrialOfferEnabled(this)) {
                showFreeTrailDialog(true);
            } else {
                this.setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            this.setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a service is connected, then recycles the preview bitmap this
        // activity created.
        if (billingService != null) {
            unbindService(billingConnection);
        }
        if (processedBitmap != null) {
            processedBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Builds the free-trial dialog: trial features, the weekly price after the trial, an optional
     * rewarded-video offer, and buttons to start the trial or close.
     */
    private void showFreeTrailDialog(boolean finishOnClose) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        TextView text = (TextView) dialog.findViewById(R.id.textFeatures);
        String textHtml = getString(R.string.txt_iap_features_free_trail);
        Button btnUse1OtherVideo = dialog.findViewById(R.id.btnWatchVideo);
        TextView videoOffer = (TextView) dialog.findViewById(R.id.txt_videoads);
        TextView textAfterwards = (TextView) dialog.findViewById(R.id.txt_weekly);
        // The after-trial price uses weekly07 for IAP tier "tier1" and weekly05 otherwise, the
        // same SKUs btnFreeUpgrade buys.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            textAfterwards.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
        } else {
            textAfterwards.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }
        String videoString = getString(R.string.or_watch_a_video_for_1_free_use_of_other);
        // The two-argument fromHtml exists from API 24; older devices use the single-argument form
        // with the same legacy parsing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            videoOffer.setText(Html.fromHtml(videoString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            videoOffer.setText(Html.fromHtml(videoString));
        }
        videoOffer.setMovementMethod(LinkMovementMethod.getInstance());
        // The video offer shows when the trial offer is on and a trial video is ready, or for tier
        // "tier1" with the trial offer off and a regular video ready; otherwise both its text and
        // button are hidden.
        if (AdClientConfig.isTrialOfferEnabled(getBaseContext()) && VideoAds.isTrialVideoAvailable()) {
            videoOffer.setVisibility(View.VISIBLE);
            btnUse1OtherVideo.setVisibility(View.VISIBLE);
        } else if (PreferenceHelper.getTier(getBaseContext()).equals("tier1") && !AdClientConfig.isTrialOfferEnabled(getBaseContext()) && VideoAds.isVideoAvailable()) {
            videoOffer.setVisibility(View.VISIBLE);
            btnUse1OtherVideo.setVisibility(View.VISIBLE);
        } else {
            videoOffer.setVisibility(View.GONE);
            btnUse1OtherVideo.setVisibility(View.GONE);
        }

        btnUse1OtherVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The trial video is used only for tier "tier1" with the trial offer on and a
                // trial video ready; every other case plays the regular video.
                if (PreferenceHelper.getTier(getBaseContext()).equals("tier1") && AdClientConfig.isTrialOfferEnabled(getBaseContext()) && VideoAds.isTrialVideoAvailable()) {
                    VideoAds.showTrialVideo(1, UpgradeFaceSwapForLimitedAccess.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            // The reward adds one face copy to the stored UserData. If no data can
                            // be read, nothing is saved, yet the screen still finishes with
                            // RESULT_OK.
                            UserData data = (UserData) ObjectFileStore.readSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, ObjectFileStore.faceSwapFile);
                            if (data != null) {
                                data.setFaceCopy(data.getFaceCopy() + 1);
                                ObjectFileStore.saveSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, data, ObjectFileStore.faceSwapFile);

                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                    });
                } else {
                    VideoAds.showVideo(1, UpgradeFaceSwapForLimitedAccess.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            UserData data = (UserData) ObjectFileStore.readSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, ObjectFileStore.faceSwapFile);
                            if (data != null) {
                                // Stores the sum of the video-free count and the real-free count
                                // as the real-free value; with 2 and 3 it becomes 5.
                                data.setFaceCopyRealFree(data.getFaceCopyVideoFree() + data.getFaceCopyRealFreeCount());
                                ObjectFileStore.saveSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, data, ObjectFileStore.faceSwapFile);

                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                    });
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(Html.fromHtml(textHtml));
        }
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Clears the in-progress flag, then starts the weekly trial SKU matching the IAP tier, as
        // shown in the price text above.
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearPurchaseInProgress();
                if (PreferenceHelper.getIapTier(UpgradeFaceSwapForLimitedAccess.this).equals("tier1")) {
                    InAppPurchaseHelper.purchase(billingService, UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly07");
                } else {
                    InAppPurchaseHelper.purchase(billingService, UpgradeFaceSwapForLimitedAccess.this, "cutpaste.subscription.weekly05");
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearPurchaseInProgress();
                // With finishOnClose the activity ends; without it, closing only dismisses the
                // dialog.
                if (finishOnClose) {
                    UpgradeFaceSwapForLimitedAccess.this.finish();
                    UpgradeFaceSwapForLimitedAccess.this.setResult(Activity.RESULT_CANCELED);

                }
            }
        });
        TextView loginIplogin = (TextView) dialog.findViewById(R.id.btnManual);
        loginIplogin.setVisibility(View.GONE);
        // Sizes the dialog to 90% of the screen width, centred; a 1080 px wide screen gives 972
        // px. The attributes are applied after show() so the shown window uses them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (int) (displaymetrics.widthPixels * 0.90f);
        int height = (int) (displaymetrics.heightPixels);
        lp.width = width;
        lp.gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void clearPurchaseInProgress() {
        purchaseInProgress = false;
    }

    /**
     * Copies the face-swap result into a mutable ARGB_8888 bitmap in the background, trims its
     * transparent border, and shows it over a transparency background on the UI thread.
     */
    private class ProcessImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Works on a copy rather than the shared static bitmap; the reference is then replaced
            // by the trimmed result, which onDestroy recycles.
            processedBitmap = FaceSwapScreen.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = ImageUtils.trimTransparent(processedBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips display when trimming produced no bitmap, leaving the view as laid out.
            if (processedBitmap != null) {
                processedImageView.setImageBitmap(processedBitmap);
                processedImageView.setBackgroundResource(R.drawable.bg_transparent);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows the rewarded-video card, and hides both plan layouts, only when the trial offer is off
     * and a video is ready. It also wires the card to play that video and the upgrade button to
     * open the purchase screen.
     */
    private void setupVideoAdsCard() {
        LinearLayout videoAdLayout = findViewById(R.id.layout_video_ads);
        CardView videoLayout = (CardView) findViewById(R.id.card_video_ads);
        AppCompatButton upgrade = (AppCompatButton) findViewById(R.id.btn_upgrade);
        if (!AdClientConfig.isTrialOfferEnabled(getBaseContext()) && VideoAds.isVideoAvailable()) {
            videoAdLayout.setVisibility(View.VISIBLE);
            proTier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.GONE);
        } else {
            videoAdLayout.setVisibility(View.GONE);
        }
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The granted reward adds one face copy to the stored UserData, then the screen
                // finishes with RESULT_OK even if no data was read.
                VideoAds.showVideo(1, UpgradeFaceSwapForLimitedAccess.this, new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        UserData data = (UserData) ObjectFileStore.readSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, ObjectFileStore.faceSwapFile);
                        if (data != null) {
                            data.setFaceCopy(data.getFaceCopy() + 1);
                            ObjectFileStore.saveSerializableExternal(UpgradeFaceSwapForLimitedAccess.this, data, ObjectFileStore.faceSwapFile);

                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                });
            }
        });
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase screen's result comes back with subscribeRequestCode, and
                // onActivityResult then buys the SKU it returned.
                InAppPurchaseHelper.showPurchaseScreen(UpgradeFaceSwapForLimitedAccess.this, subscribeRequestCode);
            }
        });
    }

}
