/*
 * Sells access to the AI cut feature through a one-time purchase, weekly or monthly subscriptions,
 * a free-trial subscription, or one free use earned by watching a rewarded ad. onCreate fills the
 * price labels, binds to the Play billing service and stores the url and licence extras for later
 * screens. Once billing connects, a SkuDetailsLoader runs on a thread pool and refreshes the
 * labels when it finishes. Purchase buttons pass fixed SKUs to InAppPurchaseHelper, and results
 * come back through onActivityResult. A granted ad reward only sets rewardEarned, and onResume
 * then forwards to AICutActivity.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.RewardGrantListener;
import com.km.inapppurchase.SkuDetailsLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAICutScreen extends AppCompatActivity {
    /**
     * Null until serviceConnection receives the binder and null again after a disconnect; purchase
     * handlers pass it to InAppPurchaseHelper as it stands, even before binding finishes.
     */
    private IInAppBillingService billingService;


    /**
     * Request codes compared against requestCode in onActivityResult to tell subscription,
     * purchase and video-pro results apart.
     */
    private final int videoProRequestCode = 20004;
    private final int subscriptionRequestCode = 204;
    private final int purchaseRequestCode = 2001;
    /**
     * Read from the launching intent's extras and forwarded unchanged to CutPhotoScreen or
     * AICutActivity; they stay null if no extras were supplied.
     */
    private String url;
    private String licence;
    private boolean launchFromCrazart;
    private boolean isStickerCall;
    /**
     * Set to true only inside reward listeners; onResume reads it to decide whether to skip this
     * screen.
     */
    private boolean rewardEarned = false;
    private TextView oneTimeText;
    private TextView weeklyText;
    private TextView monthlyText;
    private TextView weeklyFreeText;

    static {
        // Lets AppCompat load vector drawables that are referenced from resources, which the
        // layouts here may rely on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_aicut_screen);
        oneTimeText = findViewById(R.id.txt_onetime);
        monthlyText = findViewById(R.id.txt_monthly);
        weeklyText = findViewById(R.id.txt_weekly);
        weeklyFreeText = findViewById(R.id.txt_weekly_free);
        // Runs before billing is connected, so it shows whatever price text the helper already
        // has; restorePurchases calls it again once SKU details load.
        updatePrices();



        // The reward-video row is shown only when rewarded interstitials are off and a rewarded
        // video is already loaded; the interstitial route is offered from the manual dialog
        // instead.
        if (!AdClientInfo.useRewardedInterstitial(getBaseContext()) && AdManager.isRewardedVideoReady()) {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
        }

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService needs an explicit intent on Android 5.0 and later, and setting the Play
        // Store package provides that.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        Bundle bundle = getIntent().getExtras();

        // Without extras, url and licence stay null and both flags stay false, and those values
        // are what get forwarded later.
        if (bundle != null) {
            url = bundle.getString("url");
            licence = bundle.getString("licence");
            launchFromCrazart = bundle.getBoolean("launchFromCrazart");
            isStickerCall = bundle.getBoolean("isStickerCall");

        }
    }

    private void updatePrices() {
        oneTimeText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime02"));
        monthlyText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.monthly03"));
        weeklyText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly04"));
        // The weekly05 price is the trial's follow-up charge, so it is wrapped in the after_that
        // string rather than shown bare.
        weeklyFreeText.setText(getString(R.string.after_that,InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
    }


    public void onFreeTrialClick(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly05");
    }

    /**
     * The listener only updates reward points and sets the flag; navigation waits until the
     * activity resumes after the ad closes.
     */
    public void onRewardAdClick(View view) {
        AdManager.showRewardedVideo(1, this, new RewardGrantListener() {
            @Override
            public void onRewardGranted() {
                ImageUtils.updateRewardPoints((Context) UpgradeAICutScreen.this);
                rewardEarned = true;

            }
        });


    }

    private void restorePurchases() {
        // Despite the name, the shown work is loading SKU details and then refreshing the price
        // labels through updatePrices.
        SkuDetailsLoader detailsLoader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                updatePrices();
            }
        });
        detailsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Billing
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface wraps the raw binder; SKU loading starts only when the wrapper is
            // non-null.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService != null) {
                restorePurchases();
            }
        }
    };


    public void onManualClick(View view) {
        // Passing false means that closing the dialog leaves this screen open.
        showFreeTrialDialog(false);


    }

    /**
     * Builds the trial dialog. The IAP tier picks weekly07 for tier1 and weekly05 otherwise, and
     * btnFreeUpgrade buys the same SKU whose price the label shows.
     */
    private void showFreeTrialDialog(final boolean finishActivity) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        TextView txtFeature = dialog.findViewById(R.id.textFeatures);
        Button btunSkip = dialog.findViewById(R.id.btnWatchVideo);
        TextView freetext = dialog.findViewById(R.id.txt_videoads);
        TextView txtWeekly = (TextView) dialog.findViewById(R.id.txt_weekly);
        if(PreferenceHelper.getIapTier(this).equals("tier1")){
            txtWeekly.setText(getString(R.string.after_that,InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
        }else{
            txtWeekly.setText(getString(R.string.after_that,InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }


        String text = getString(R.string.or_watch_a_video_for_1_free_use_of_other);



        // API 24 and higher take an explicit parse mode; older releases only have the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= 24) {
            freetext.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            freetext.setText(Html.fromHtml(text));
        }
        // Without LinkMovementMethod, links inside the HTML text would render but not respond to
        // taps.
        freetext.setMovementMethod(LinkMovementMethod.getInstance());

        // The watch-video text and button appear only when rewarded interstitials are enabled and
        // one is loaded.
        if (AdClientInfo.useRewardedInterstitial(getBaseContext())&&AdManager.isRewardedInterstitialReady()){
            freetext.setVisibility(View.VISIBLE);
            btunSkip.setVisibility(View.VISIBLE);
        }else{
            freetext.setVisibility(View.GONE);
            btunSkip.setVisibility(View.GONE);

        }

        btunSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View on) {
                dialog.dismiss();
                // Readiness is checked again at tap time, using getTier rather than getIapTier. If
                // the tier is not tier1 or no interstitial is ready, a rewarded video plays
                // instead, and both routes set the same flag.
                if (PreferenceHelper.getTier(getBaseContext()).equals("tier1") && AdClientInfo.useRewardedInterstitial(getBaseContext()) && AdManager.isRewardedInterstitialReady()) {
                    AdManager.showRewardedInterstitial(1, UpgradeAICutScreen.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            ImageUtils.updateRewardPoints((Context) UpgradeAICutScreen.this);
                            rewardEarned = true;

                        }
                    });
                }else{
                AdManager.showRewardedVideo(1, UpgradeAICutScreen.this, new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        ImageUtils.updateRewardPoints((Context) UpgradeAICutScreen.this);
                        rewardEarned = true;

                    }
                });
                }
            }
        });
        String textDetails = getString(R.string.txt_iap_features_free_trail);
        if (Build.VERSION.SDK_INT >= 24) {
            txtFeature.setText(Html.fromHtml(textDetails, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtFeature.setText(Html.fromHtml(textDetails));
        }
        txtFeature.setMovementMethod(LinkMovementMethod.getInstance());


        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(PreferenceHelper.getIapTier(UpgradeAICutScreen.this).equals("tier1")){
                    InAppPurchaseHelper.purchase(billingService, UpgradeAICutScreen.this, "cutpaste.subscription.weekly07");
                }else {
                    InAppPurchaseHelper.purchase(billingService, UpgradeAICutScreen.this, "cutpaste.subscription.weekly05");
                }

            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (finishActivity) {
                    UpgradeAICutScreen.this.finish();
                }
            }
        });

        TextView manuallayout = (TextView) dialog.findViewById(R.id.btnManual);
        // Takes txtFeature's paint flags, adds the underline flag and applies them to the manual
        // button so it looks like a link.
        manuallayout.setPaintFlags(txtFeature.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        dialog.findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The manual route opens CutPhotoScreen with iscut true and iscollage false, and
                // finish() removes this screen from the back stack.
                Intent intent = new Intent();
                intent.setClass(UpgradeAICutScreen.this, CutPhotoScreen.class);
                intent.putExtra("url", url);
                intent.putExtra("iscut", true);
                intent.putExtra("licence", licence);
                intent.putExtra("iscollage", false);
                startActivity(intent);
                finish();

            }
        });

        // The dialog's current attributes are copied so that only width and gravity change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is 90% of the screen width; for example, 1080 px gives (int)(1080 × 0.9) = 972
        // px.
        int dialogWindowWidth = (int) (metrics.widthPixels * .9f);
        int dialogWindowHeight = (int) metrics.heightPixels;
        lp.width = dialogWindowWidth;
        lp.gravity = Gravity.CENTER;

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }

    @Override
    protected void onResume() {
        // The check runs before super.onResume, so after a reward this screen is replaced by
        // AICutActivity with isRewardVideo true.
        if (rewardEarned) {
            Intent intent = new Intent();
            intent.setClass(this, AICutActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("iscut", true);
            intent.putExtra("licence", licence);
            intent.putExtra("iscollage", false);
            intent.putExtra("isStickerCall", isStickerCall);
            intent.putExtra("isRewardVideo", rewardEarned);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each subscribe handler hands a fixed SKU to the helper, which starts the purchase using
     * billingService.
     */
    public void onClickSubscribeWeekly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }


    public void onClickSubscribeMonthly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }


    public void onClickSubscribeYearly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.monthly03");
    }

    public void onClickSubscribeOneTime(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime02");
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a service is held; after onServiceDisconnected has set it to null,
        // the unbind is skipped.
        if (billingService != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == subscriptionRequestCode) {
                if (data != null && billingService != null) {
                    // For a subscription result, the SKU comes from the purcaseType extra,
                    // monthly01 is used when that extra is absent, and a purchase for it starts
                    // immediately.
                    String subscribeType = data.getStringExtra("purcaseType");
                    if (subscribeType == null) {
                        subscribeType = "cutpaste.subscription.monthly01";
                    }
                    InAppPurchaseHelper.purchase(billingService, this, subscribeType);
                }

            } else if (requestCode == purchaseRequestCode) {
                if (data != null) {
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        // A missing productId throws JSONException, which skips marking the
                        // purchase and forwarding; the error is only logged.
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        // The purchase is recorded in both the helper's storage and AdManager, and
                        // orderId is stored only when the data contains it.
                        InAppPurchaseHelper.setPurchased(this, true);
                        if (jo.has("orderId")) {
                            String orderId = jo.getString("orderId");
                            InAppPurchaseHelper.setOrderId(this, orderId);
                        }
                        AdManager.setPurchased(true);
                        // The Play purchase JSON is extended with result, launch and usage fields
                        // and then sent by PurchaseReportTask.
                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", MainActivity.launchCount);
                        jo.put("iapModel", MainActivity.iapMode);
                        jo.put("isProspect", AdClientInfo.isProspect(this));
                        jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                        jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                        new InAppPurchaseHelper.PurchaseReportTask(jo).execute();
                        // After a successful purchase the user goes straight to AICutActivity;
                        // isRewardVideo is not set on this route.
                        Intent intent = new Intent();
                        intent.setClass(this, AICutActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("iscut", true);
                        intent.putExtra("licence", licence);
                        startActivity(intent);
                        finish();
                        Log.v("KM", "Success in purchasing :" + sku);
                    } catch (JSONException e) {
                        Log.v("KM", "Error finishing purchase", e);
                        Crashlytics.logException(e);
                    }
                    // Returns after any purchase result that carried data, whether or not parsing
                    // succeeded.
                    return;
                }
            } else if (requestCode == videoProRequestCode) {
                // Only a toast is shown here; no state is changed.
                Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                return;
            }
        } else if (requestCode == purchaseRequestCode) {

            try {
                // A failed or cancelled purchase is reported with result FAIL and the returned
                // RESPONSE_CODE. Any Throwable while building or sending the report is logged and
                // sent to Crashlytics instead of crashing the screen.
                Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", MainActivity.launchCount);
                jo.put("iapModel", MainActivity.iapMode);
                jo.put("isProspect", AdClientInfo.isProspect(this));
                jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                new InAppPurchaseHelper.PurchaseReportTask(jo).execute();
            } catch (Throwable e) {
                Log.v("KM", "Error finishing purchase", e);
                Crashlytics.logException(e);
            }
        }


    }
}
