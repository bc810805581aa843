/*
 * Shows the preview of a template that needs pro access and lets the user unlock and download it.
 * onCreate binds to the Play Store billing service, shows the banner, the reward-video row and the
 * purchase row depending on purchase and ad-free state, and loads the preview image. A download
 * starts from the start button (only if the user had already bought when the screen opened), from
 * a granted reward video, or from a successful purchase result in onActivityResult. startDownload
 * runs a TemplateDownloadTask whose TemplateView callback either opens ImageSelectionScreen with
 * the template's first style stored in CollageSession, or resets the UI. The downloadTask field
 * marks a download in progress, and back presses ask for confirmation while it is set.
 */
package com.km.cutpaste.crazaart;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdHelper;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.crazaart.download.TemplateDownloadTask;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.callback.TemplateView;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.RewardGrantListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateProDownloaderScreen extends AppCompatActivity {

    static {
        // Lets AppCompat widgets draw vector drawables from resources; being in a static block, it
        // runs before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = TemplateProDownloaderScreen.class.getSimpleName();
    /**
     * Built in onCreate after setContentView and after template is read, because its constructor
     * looks up views and attaches the progress bar and start button to the template.
     */
    private TemplateProDownloaderScreen.DownloadHolder downloadHolder;
    private AppRequestManager imageLoader;
    private Template template;
    private AppCompatImageView imageView;
    /**
     * Set and cleared only by billingConnection; it stays null until the asynchronous bind
     * completes, so purchase calls made before then receive null.
     */
    private IInAppBillingService billingService;
    /**
     * Request codes compared in onActivityResult; only the requestPurchaseResult branch reads
     * purchase data from the result.
     */
    private final int requestVideoProEnabled = 20004;
    private final int requestPurchase = 204;
    private final int requestPurchaseResult = 2001;
    /**
     * Non-null from startDownload until the callback's clear() runs; onBackPressed uses it to
     * decide whether to ask before leaving.
     */
    private TemplateDownloadTask downloadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_pro_downloader_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.btn_quick_pix));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The explicit package restricts the bind to the Play Store's billing service;
        // BIND_AUTO_CREATE starts it if needed, and the result arrives later in billingConnection.
        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        FrameLayout bannerLayout = findViewById(R.id.adViewBottom);

        // Read once here and captured by the start-button listener, so a purchase made later on
        // this screen does not enable that button; the purchase-result path calls startDownload
        // directly instead.
        final boolean isPurchased = InAppPurchaseHelper.hasPurchased(this);

        if (!isPurchased) {
            BannerAdHelper.showBanner(bannerLayout, this);
        }

        imageView = findViewById(R.id.imageView);
        template = getIntent().getParcelableExtra("tempInfo");
        imageLoader = GlideUtils.with(this);
        downloadHolder = new TemplateProDownloaderScreen.DownloadHolder();

        // The reward-video row appears only when ads are not removed and a video is already
        // loaded.
        if (!AdClientInfo.isAdFree(getBaseContext()) && AdManager.isRewardVideoReady()) {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_rewardvideo).setVisibility(View.GONE);
        }

        TextView priceView = findViewById(R.id.txt_weekly_free);

        // The same tier check picks the SKU in onFreeTrialClick, so the price shown matches the
        // product that is bought.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            priceView.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
        } else {
            priceView.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }

        LinearLayout iapLayout = findViewById(R.id.layout_pro);

        if (isPurchased) {
            iapLayout.setVisibility(View.GONE);
        }

        // With no "tempInfo" extra, the title, preview and start-button listener are left unset.
        if (template != null) {
            // String concatenation shows a null name as the text "null" instead of throwing.
            downloadHolder.titleView.setText("" + template.getName());
            imageLoader
                    .load(template.getUrl())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_loader_01)
                    .into(imageView);
            findViewById(R.id.imgStartDownloading).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased) {
                        startDownload(downloadHolder, template);
                    }
                }
            });
        }

    }


    public void onFreeTrialClick(View view) {
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly07");
        } else {
            InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly05");
        }
    }

    public void onRewardAdClick(View view) {
        AdManager.showRewardVideo(1, this, new RewardGrantListener() {
            @Override
            public void onRewardGranted() {
                startDownload(downloadHolder, template);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, goes through onBackPressed, so the stop-download
        // confirmation covers the toolbar too.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the network first; with a connection it marks the template QUEUED, hides the start
     * button and runs a TemplateDownloadTask that uses the zip URL as its file name. Without a
     * connection it shows a toast and leaves the button visible.
     */
    public void startDownload(final DownloadHolder holder, final Template item) {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            // The state is set on the template field, not on item; every caller in this class
            // passes that same field, so both refer to one object.
            template.setDownloadState(Template.DownloadStatus.QUEUED);
            holder.downloading = true;
            String fileName = item.getZipUrl();
            holder.startButton.setVisibility(View.GONE);
            downloadTask = new TemplateDownloadTask(item, this, fileName, new TemplateView() {
                @Override
                public void display(Template item) {
                    if (holder != null && item != null) {
                        holder.downloading = true;
                        holder.startButton.setVisibility(View.GONE);
                        // The session holds the downloaded template and its first style; get(0)
                        // requires the template to have at least one style.
                        CollageSession.getInstance().setCurrentTemplate(item);
                        CollageSession.getInstance().setCurrentStyle(item.getStyles().get(0));
                        final Intent i = new Intent(TemplateProDownloaderScreen.this, ImageSelectionScreen.class);
                        // ImageSelectionScreen reads a TemplateStyle under this key, not the Template.
                        i.putExtra("template_style", CollageSession.getInstance().getCurrentStyle());
                        startActivity(i);
                        // Finishing removes this screen from the back stack, so going back from
                        // ImageSelectionScreen does not return to the download prompt.
                        finish();

                    }
                }

                @Override
                public void clear() {
                    holder.startButton.setVisibility(View.VISIBLE);
                    holder.downloading = false;
                    downloadTask = null;
                    template.setDownloadState(Template.DownloadStatus.NOT_STARTED);
                }
            });
            // The thread-pool executor lets this download run alongside other AsyncTasks instead
            // of waiting behind them on the default serial executor.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            holder.startButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // While a download is in progress, leaving needs confirmation; OK cancels the task and
        // finishes, and the negative button only closes the dialog.
        if (downloadTask != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.txt_stopdownloading)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Checked again because clear() may have nulled the task while the
                            // dialog was open.
                            if (downloadTask != null) {
                                downloadTask.cancel(true);
                            }
                            // User clicked OK button
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel_caps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Successful results are sent by request code. A failed result is reported only for
        // requestPurchaseResult; failures for the other codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestPurchase) {
                if (data != null && billingService != null) {
                    // When the extra is missing, the monthly subscription SKU is bought; nothing
                    // happens until the billing service is bound.
                    String purchaseType = data.getStringExtra("purcaseType");
                    if (purchaseType == null) {
                        purchaseType = "cutpaste.subscription.monthly01";
                    }
                    InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                }
            } else if (requestCode == requestPurchaseResult) {
                if (data != null) {
                    // The response code defaults to 0 when the extra is absent.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    try {
                        // A parse failure or a missing productId throws JSONException before
                        // anything is recorded, so the purchased flag, ad removal and download are
                        // all skipped.
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");

                        // Records the purchase locally, removes ads, then reports the purchase
                        // JSON with added usage fields and starts the download at once.
                        InAppPurchaseHelper.setPurchased(this, true);
                        if (jo.has("orderId")) {
                            InAppPurchaseHelper.setOrderId(this, jo.getString("orderId"));
                        }
                        AdManager.setAdsRemoved(true);
                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", MainActivity.launchCount);
                        jo.put("iapModel", MainActivity.iapMode);
                        jo.put("isProspect", AdClientInfo.isProspect(this));
                        jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                        jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                        new InAppPurchaseHelper.PurchaseReportTask(jo).execute();

                        startDownload(downloadHolder, template);

                    } catch (JSONException e) {
                        Log.v(TAG, "Error finishing purchase", e);
                        Crashlytics.logException(e);
                    }
                }
            } else if (requestCode == requestVideoProEnabled) {
                Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == requestPurchaseResult) {
            try {
                Log.v(TAG, "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                JSONObject jo = new JSONObject();
                jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                jo.put("RESULT", "FAIL");
                jo.put("launchNumber", MainActivity.launchCount);
                jo.put("iapModel", MainActivity.iapMode);
                jo.put("isProspect", AdClientInfo.isProspect(this));
                jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));

                new InAppPurchaseHelper.PurchaseReportTask(jo).execute();
            } catch (Throwable t) {
                Log.v(TAG, "Error finishing purchase", t);
                Crashlytics.logException(t);
            }
        }
    }

    /**
     * Only keeps billingService in step with the bind state; it starts or triggers nothing else.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Its constructor calls the outer activity's findViewById, so it must be created after
     * setContentView; it hands the progress bar and start button to the template so the download
     * code can update them.
     */
    public class DownloadHolder {
        public TextView titleView;
        public ProgressBar progressBar;
        public boolean downloading;
        public AppCompatImageView startButton;


        public DownloadHolder() {
            titleView = findViewById(R.id.textView);
            progressBar = findViewById(R.id.downloadProgressBar);
            // Tints the progress drawable red with SRC_IN, which keeps its shape and replaces its
            // colour.
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            startButton = findViewById(R.id.imgStartDownloading);
            if (template != null) {
                template.setProgressBar(progressBar);
                template.setPreviewView(startButton);
            }
        }
    }
}
