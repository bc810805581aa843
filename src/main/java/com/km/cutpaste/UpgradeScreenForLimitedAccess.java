/*
 * Shows the upgrade screen that opens when free uses run out: prices, purchase buttons, video-ad
 * rewards and a trimmed preview of the AI cut result. onCreate binds to the in-app billing
 * service. When it connects, a product-details loader runs and refreshes the price labels.
 * Purchases go through InAppPurchaseHelper, and their outcomes come back in onActivityResult,
 * which records the purchase, sends a report and finishes with RESULT_OK. A rewarded video adds
 * free uses and also finishes with RESULT_OK. Pressing back can open a free-trial dialog instead
 * of closing, depending on purchase state, tier and the free-trial flag.
 */
package com.km.cutpaste;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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

public class UpgradeScreenForLimitedAccess extends AppCompatActivity {

    /**
     * Request codes compared in onActivityResult; purchaseRequestCode is also passed to
     * showPurchaseScreen, so that screen's result returns under it.
     */
    private final int videoRequestCode = 20004;
    private final int purchaseRequestCode = 204;
    /**
     * Compared only in the non-OK branch of onActivityResult; the successful case for the same
     * value is matched by the literal 2001 in the switch.
     */
    private final int secondPurchaseRequestCode = 2001;
    /**
     * Null until onServiceConnected runs and again after a disconnect; every purchase call passes
     * this field as it stands at click time.
     */
    private IInAppBillingService billingService;
    private TextView weeklyPriceText;
    private TextView monthlyPriceText;
    private TextView oneTimePriceText;
    private LinearLayout proLayout;
    private TextView counterText;
    private AppCompatImageView processedImage;
    /**
     * Written by ProcessImageTask on a background thread and read in onPostExecute on the UI
     * thread, which AsyncTask orders after doInBackground; recycled in onDestroy.
     */
    private Bitmap processedBitmap;
    /**
     * Pricing block for the "tier1" IAP tier; proLayout is the block for every other tier value,
     * and only one of the two is shown.
     */
    private RelativeLayout tier1Layout;

    static {
        // Lets compat views inflate vector drawables from resources on older platform versions; a
        // static block runs once when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Bridges the asynchronous bind started in onCreate: prices can only be queried after the
     * binder arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the AIDL interface; startPurchaseQuery runs only when
            // that conversion gives a non-null service.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                startPurchaseQuery();
            }

        }
    };

    public UpgradeScreenForLimitedAccess() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_for_limited_access);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent carries an explicit package because newer Android versions reject implicit
        // intents for bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        oneTimePriceText = ((TextView) findViewById(R.id.txt_onetime));
        monthlyPriceText = ((TextView) findViewById(R.id.txt_monthly));
        weeklyPriceText = ((TextView) findViewById(R.id.txt_weekly));
        proLayout = (LinearLayout) findViewById(R.id.layout_pro);
        tier1Layout = (RelativeLayout) findViewById(R.id.layout_pro_tier_1);
        // Chooses the visible pricing block from getIapTier; the same "tier1" test picks the
        // product ids in updatePriceLabels and showFreeTrailDialog.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            tier1Layout.setVisibility(View.VISIBLE);
            proLayout.setVisibility(View.GONE);
        } else {
            tier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.VISIBLE);
        }
        // First fill of the price labels with whatever InAppPurchaseHelper returns now; they are
        // filled again after SkuDetailsLoader finishes.
        updatePriceLabels();

        // Must run after the tier block above, because when a video ad is ready and free trial is
        // off it hides both pricing layouts again.
        setupAdButtons();
        counterText = (TextView) findViewById(R.id.txtCounter);
        processedImage = (AppCompatImageView) findViewById(R.id.image_processed);
        // The count in parentheses is a fixed 0, giving " (0) " followed by the two resource
        // strings joined with no separator.
        counterText.setText(" (" + 0 + ") " + getString(R.string.txt_freeusesreamining) + getString(R
                .string.txt_upgradetopro));

        // Show a preview of the AI cut result when one is available
        if (AICutActivity.resultBitmap != null) {
            // The preview is built only when AICutActivity left a result bitmap in its static
            // field; otherwise processedImage keeps its layout default.
            new ProcessImageTask().execute();
        }
    }

    /**
     * Wires the video-reward card and the upgrade button, and decides whether the video offer
     * replaces the pricing layouts.
     */
    private void setupAdButtons() {

        LinearLayout videoLayout = (LinearLayout) findViewById(R.id.layout_video_ads);
        CardView videoButton = (CardView) findViewById(R.id.card_video_ads);
        AppCompatButton upgradeButton = (AppCompatButton) findViewById(R.id.btn_upgrade);

        // The video card shows only when free trial is disabled and a video ad is ready; in that
        // case it takes the place of both pricing blocks.
        if (AdClientInfo.isFreeTrialEnabled(getBaseContext()) || !AdManager.isVideoAdReady()) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            tier1Layout.setVisibility(View.GONE);
            proLayout.setVisibility(View.GONE);
        }
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The reward listener runs only when AdManager grants the reward, so closing the
                // ad early leaves the free-use count unchanged.
                AdManager.showVideoAd(1, UpgradeScreenForLimitedAccess.this,
                        new RewardGrantListener() {
                            @Override
                            public void onRewardGranted() {
                                int incrementedValue = PreferenceHelper.getAiCutVideoFree
                                        (UpgradeScreenForLimitedAccess.this);
                                int totalFree = PreferenceHelper.getAiCutTotalRealFree
                                        (UpgradeScreenForLimitedAccess.this);
                                // Adds the per-video allowance to the stored total; for example, a
                                // total of 3 with an allowance of 1 is stored as 4.
                                PreferenceHelper.setAiCutTotalRealFree(UpgradeScreenForLimitedAccess
                                        .this, totalFree +
                                        incrementedValue);
                                // RESULT_OK tells the calling screen that more free uses are
                                // available, and finish closes this screen.
                                UpgradeScreenForLimitedAccess.this.setResult(RESULT_OK);
                                UpgradeScreenForLimitedAccess.this.finish();
                            }



                        });

            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the separate purchase screen; its chosen product comes back under
                // purchaseRequestCode in onActivityResult.
                InAppPurchaseHelper.showPurchaseScreen(UpgradeScreenForLimitedAccess.this,
                        purchaseRequestCode);
            }
        });
    }

    /**
     * Fills one set of labels or the other, following the same "tier1" check as onCreate; it is
     * safe to call repeatedly, as startPurchaseQuery does.
     */
    private void updatePriceLabels() {

        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            findViewById(R.id.imageBGCover).setVisibility(View.INVISIBLE);
            findViewById(R.id.txtNonProText).setVisibility(View.GONE);

            TextView tvFreeTrailFreeText = (TextView) findViewById(R.id.txt_free_trail_tier_1);
            TextView tvYearlyPrice = (TextView) findViewById(R.id.txt_yearly_tier_1);
            TextView tvOneTimePrice = (TextView) findViewById(R.id.txt_onetime_tier_1);
            // Clears the tier-1 block's background so the preview image and cover behind it stay
            // visible.
            tier1Layout.setBackgroundColor(getResources().getColor(R.color.transparent));

            tvOneTimePrice.setText(InAppPurchaseHelper.getPriceText(UpgradeScreenForLimitedAccess
                    .this, "cutpaste.onetime04"));
            String priceText = InAppPurchaseHelper.getPriceText(UpgradeScreenForLimitedAccess.this,
                    "cutpaste.subscription.weekly07");
            // The weekly tier-1 price is formatted into the txt_iap_weeklyrate_tier1 template
            // string.
            tvFreeTrailFreeText.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), priceText));

            tvYearlyPrice.setText(InAppPurchaseHelper.getPriceText
                    (UpgradeScreenForLimitedAccess.this, "cutpaste.subscription.yearly04"));

        } else {
            oneTimePriceText.setText(InAppPurchaseHelper.getPriceText(UpgradeScreenForLimitedAccess
                    .this, "cutpaste.onetime02"));
            monthlyPriceText.setText(InAppPurchaseHelper.getPriceText
                    (UpgradeScreenForLimitedAccess.this, "cutpaste.subscription.monthly03"));
            weeklyPriceText.setText(InAppPurchaseHelper.getPriceText(UpgradeScreenForLimitedAccess
                    .this, "cutpaste.subscription.weekly04"));
        }
    }

    /**
     * The three tier-1 handlers buy the same product ids whose prices updatePriceLabels shows in
     * the tier-1 block.
     */
    public void onClickSubscribeYearlyTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this,
                "cutpaste.subscription.yearly04");

    }

    public void onClickSubscribeFreeTrailTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this,
                "cutpaste.subscription.weekly07");
    }

    public void onClickSubscribeLifeTimeTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this,
                "cutpaste.onetime04");
    }

    /**
     * Loads product details through the bound service, then updates the labels from the listener
     * callback.
     */
    private void startPurchaseQuery() {
        SkuDetailsLoader loader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader
                .SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                updatePriceLabels();
            }
        });

        // Runs on the thread pool instead of AsyncTask's default serial executor, so the loader
        // does not wait behind ProcessImageTask, which uses execute().
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClickSubscribeWeekly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }


    public void onClickSubscribeMonthly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }


    public void onClickSubscribeYearly(View view) {
        InAppPurchaseHelper.purchase(billingService, this,
                "cutpaste.subscription.monthly03");
    }

    public void onClickSubscribeOneTime(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime02");
    }

    /**
     * Handles three request codes when the result is RESULT_OK. For any other result code, only
     * secondPurchaseRequestCode is handled, by sending a failure report.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case videoRequestCode:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG)
                            .show();
                    break;
                case purchaseRequestCode:
                    // Nothing happens unless the purchase screen returned data and the billing
                    // service is bound.
                    if (data != null && billingService != null) {
                        String purchaseType = data.getStringExtra("purcaseType");
                        if (purchaseType == null) {
                            // The purchase screen's chosen product arrives in the "purcaseType"
                            // extra, spelled that way; when it is absent,
                            // "cutpaste.subscription.monthly01" is bought.
                            purchaseType = "cutpaste.subscription.monthly01";
                        }
                        InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                    }
                    break;
                // Reads the billing result extras: response code, purchase JSON and signature.
                case 2001:
                    if (data != null) {
                        int response = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            // getString throws JSONException when productId is missing, which
                            // skips everything below, including marking the purchase.
                            String productId = jo.getString("productId");

                            // The purchase is recorded locally before the report is sent, so a
                            // report failure does not undo the upgrade.
                            InAppPurchaseHelper.setPurchased(this, true);

                            if (jo.has("orderId")) {
                                InAppPurchaseHelper.setOrderId(this, jo.getString("orderId"));
                            }
                            AdManager.setPurchased(true);
                            // Adds the result, response code and usage figures to the purchase
                            // JSON so the report carries them together.
                            jo.put("RESULT", "SUCCESS");
                            jo.put("RESPONSE_CODE", response);
                            jo.put("launchNumber", MainActivity.launchCount);
                            jo.put("iapModel", MainActivity.iapMode);
                            jo.put("isProspect", AdClientInfo.isProspect(UpgradeScreenForLimitedAccess.this));
                            jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                            jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                            new InAppPurchaseHelper.PurchaseReportTask(jo).execute();

                            // Returns RESULT_OK to the caller only after the purchase is recorded.
                            setResult(RESULT_OK);
                            finish();
                            Log.v("KM", "Success in purchasing :" + productId);
                        } catch (JSONException e) {
                            Log.v("KM", "Error finishing purchase", e);
                            Crashlytics.logException(e);
                        }
                    }
                    break;

            }
        } else if (requestCode == secondPurchaseRequestCode) {
            // Catches Throwable, so a null data or extras, or a JSON error, is only logged and
            // never ends the activity.
            try {
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data
                        .getExtras());
                JSONObject jo = new JSONObject();
                // The failure report has the same fields as the success report, except that RESULT
                // is "FAIL" and there is no purchase data.
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", MainActivity.launchCount);
                jo.put("iapModel", MainActivity.iapMode);
                jo.put("isProspect", AdClientInfo.isProspect(UpgradeScreenForLimitedAccess.this));
                jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                new InAppPurchaseHelper.PurchaseReportTask(jo).execute();

            } catch (Throwable e) {
                Log.v("KM", "Error finishing purchase", e);
                Crashlytics.logException(e);
            }

        }
    }


    /**
     * On back press, users who have not purchased and are eligible are shown the free trial dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {


        // Buyers always leave with RESULT_CANCELED. Non-buyers see the dialog only when their
        // getTier value is "tier1" or "tier2" and free trial is enabled; everyone else leaves
        // normally.
        if ((!InAppPurchaseHelper.hasPurchased(UpgradeScreenForLimitedAccess.this))) {
            if ((PreferenceHelper.getTier(UpgradeScreenForLimitedAccess.this).equals("tier1")) &&
                    (AdClientInfo.isFreeTrialEnabled(UpgradeScreenForLimitedAccess
                            .this))) {
                showFreeTrailDialog(true);
            } else if ((PreferenceHelper.getTier(UpgradeScreenForLimitedAccess.this).equals
                    ("tier2")) && (AdClientInfo.isFreeTrialEnabled(UpgradeScreenForLimitedAccess
                    .this))) {
                showFreeTrailDialog(true);
            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }

    }


    @Override
    protected void onDestroy() {
        // Unbinds the connection from onCreate only while billingService is set.
        if (billingService != null) {
            unbindService(serviceConnection);
        }

        // processedBitmap comes from a copy, so recycling it leaves AICutActivity.resultBitmap
        // untouched.
        if (processedBitmap != null)
            processedBitmap.recycle();

        super.onDestroy();
    }

    /**
     * Builds and shows the free-trial dialog. Closing it finishes the activity only when
     * isFromBackButton is true, which is what onBackPressed passes.
     */
    private void showFreeTrailDialog(final boolean isFromBackButton) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        TextView textFeatures = (TextView) dialog.findViewById(R.id.textFeatures);
        String textFeature = getString(R.string.txt_iap_features_free_trail);

        Button btnWatchVideo = (Button) dialog.findViewById(R.id.btnWatchVideo);
        TextView textVideoAds = (TextView) dialog.findViewById(R.id.txt_videoads);

        TextView textPricing = (TextView) dialog.findViewById(R.id.txt_weekly);

        // The weekly product id here matches the one the btnFreeUpgrade click buys for the same
        // tier, so the price shown is the price charged.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            textPricing.setText(getString(R.string.after_that, InAppPurchaseHelper
                    .getPriceText(UpgradeScreenForLimitedAccess.this, "cutpaste.subscription"
                            + ".weekly07")));


        } else {

            textPricing.setText(getString(R.string.after_that, InAppPurchaseHelper
                    .getPriceText(UpgradeScreenForLimitedAccess.this, "cutpaste.subscription" +
                            ".weekly05")));
        }
        String adText = getString(R.string.or_watch_a_video_for_1_free_use_of_other);
        // The two-argument fromHtml exists from API 24 (N); older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textVideoAds.setText(Html.fromHtml(adText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textVideoAds.setText(Html.fromHtml(adText));
        }

        // LinkMovementMethod makes links in the HTML text clickable.
        textVideoAds.setMovementMethod(LinkMovementMethod.getInstance());

        // The video button shows when free trial is on and a trial video is ready, or when getTier
        // is "tier1", free trial is off and a regular video is ready; otherwise it is hidden.
        if (AdClientInfo.isFreeTrialEnabled(getBaseContext()) && (AdManager.isTrialVideoAdReady())) {
            textVideoAds.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);
        }  else if ((PreferenceHelper.getTier(getBaseContext()).equals("tier1")) &&
                !AdClientInfo.isFreeTrialEnabled(getBaseContext())&&(AdManager.isVideoAdReady())) {
            textVideoAds.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);

        } else {
            textVideoAds.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);

        }

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // watch video add and grant the free extra use
                dialog.dismiss();
                // The click repeats the checks, but the first branch also requires "tier1". For
                // example, tier "tier2" with free trial on and a trial video ready shows the
                // button, then falls through to the final branch's regular video.
                if ((PreferenceHelper.getTier(getBaseContext()).equals("tier1")) &&
                        (AdClientInfo.isFreeTrialEnabled
                                (getBaseContext())) && (AdManager.isTrialVideoAdReady())) {
                    AdManager.showTrialVideoAd(1, UpgradeScreenForLimitedAccess.this, new
                            RewardGrantListener() {
                                @Override
                                public void onRewardGranted() {
                                    int incrementedValue = PreferenceHelper.getAiCutVideoFree
                                            (UpgradeScreenForLimitedAccess.this);
                                    int totalFree = PreferenceHelper.getAiCutTotalRealFree
                                            (UpgradeScreenForLimitedAccess.this);
                                    PreferenceHelper.setAiCutTotalRealFree
                                            (UpgradeScreenForLimitedAccess.this, totalFree +
                                                    incrementedValue);
                                    UpgradeScreenForLimitedAccess.this.setResult(RESULT_OK);
                                    UpgradeScreenForLimitedAccess.this.finish();
                                }
                            });
                } else if ((PreferenceHelper.getTier(getBaseContext()).equals("tier1")) &&
                        !AdClientInfo.isFreeTrialEnabled(getBaseContext())&&(AdManager.isVideoAdReady())){
                    AdManager.showVideoAd(1, UpgradeScreenForLimitedAccess.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            int incrementedValue = PreferenceHelper.getAiCutVideoFree
                                    (UpgradeScreenForLimitedAccess.this);
                            int totalFree = PreferenceHelper.getAiCutTotalRealFree
                                    (UpgradeScreenForLimitedAccess.this);
                            PreferenceHelper.setAiCutTotalRealFree(UpgradeScreenForLimitedAccess
                                    .this, totalFree +
                                    incrementedValue);
                            UpgradeScreenForLimitedAccess.this.setResult(RESULT_OK);
                            UpgradeScreenForLimitedAccess.this.finish();
                        }


                    });


                }else {
                    // Every branch grants the same reward: it adds getAiCutVideoFree to the stored
                    // total and finishes with RESULT_OK.
                    AdManager.showVideoAd(1, UpgradeScreenForLimitedAccess.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            int incrementedValue = PreferenceHelper.getAiCutVideoFree
                                    (UpgradeScreenForLimitedAccess.this);
                            int totalFree = PreferenceHelper.getAiCutTotalRealFree
                                    (UpgradeScreenForLimitedAccess.this);
                            PreferenceHelper.setAiCutTotalRealFree(UpgradeScreenForLimitedAccess
                                    .this, totalFree +
                                    incrementedValue);
                            UpgradeScreenForLimitedAccess.this.setResult(RESULT_OK);
                            UpgradeScreenForLimitedAccess.this.finish();
                        }


                    });


                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textFeatures.setText(Html.fromHtml(textFeature, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textFeatures.setText(Html.fromHtml(textFeature));
        }
        textFeatures.setMovementMethod(LinkMovementMethod.getInstance());

        // Buys the weekly trial product for the current IAP tier, the same id whose price
        // textPricing shows.
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetPurchaseFlag();

                if (PreferenceHelper.getIapTier(UpgradeScreenForLimitedAccess
                        .this).equals("tier1")) {
                    InAppPurchaseHelper.purchase(billingService, UpgradeScreenForLimitedAccess
                            .this, "cutpaste.subscription.weekly07");
                } else {
                    InAppPurchaseHelper.purchase(billingService, UpgradeScreenForLimitedAccess
                            .this, "cutpaste.subscription.weekly05");
                }

            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetPurchaseFlag();
                // When the dialog was opened from another path, closing it only dismisses it and
                // leaves the screen open.
                if (isFromBackButton) {
                    finish();
                    setResult(RESULT_CANCELED);
                }
            }
        });

        // The manual button in the shared dialog layout is always hidden on this screen.
        dialog.findViewById(R.id.btnManual).setVisibility(View.GONE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog width is 90% of the screen width; for example, 1080 px wide gives (int)(1080
        // × 0.90) = 972 px. The height value is computed but not assigned to lp.
        int width = (int) (displayMetrics.widthPixels * 0.90f);
        int height = displayMetrics.heightPixels;
        lp.width = width;
        lp.gravity = Gravity.CENTER;
        // The layout params are set on the window after show().
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Clears purchaseInProgress; both dialog buttons call this before they act.
     */
    private void resetPurchaseFlag() {
        purchaseInProgress = false;

    }

    private boolean purchaseInProgress;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar's up arrow through onBackPressed, so it gets the same dialog logic as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This class will process the AI cut screen result and show the cut result by trimming it.
     */

    private class ProcessImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread because copying and trimming a full bitmap can take noticeable
         * time.
         */
        protected Void doInBackground(Void... strings) {

            // Copies into a mutable ARGB_8888 bitmap, then replaces it with the result of
            // ImageUtils.trimTransparent.
            processedBitmap = AICutActivity.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = ImageUtils.trimTransparent(processedBitmap);
            return null;
        }

        /**
         * Runs on the UI thread, so showResult can safely touch processedImage.
         */
        protected void onPostExecute(Void result) {
            showResult(result);
            super.onPostExecute(result);
        }

        protected void showResult(Void result) {


            // Leaves the view unchanged when processing produced no bitmap; otherwise it sets the
            // bitmap with the bg_transparent drawable behind it.
            if (processedBitmap != null) {
                processedImage.setImageBitmap(processedBitmap);
                processedImage.setBackgroundResource(R.drawable.bg_transparent);
            }
        }
    }
}
