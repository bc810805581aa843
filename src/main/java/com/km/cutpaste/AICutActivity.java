/*
 * Takes a photo path from the launching intent, uploads a downscaled copy to a remote segmentation
 * endpoint, and turns the returned label image into a cut-out of the photo, shown on a
 * checkerboard view. Progress runs through three bars. The first shows the real upload percent,
 * the second a timer-driven estimate, and the third the local compose step. Once a cut exists, the
 * usage count, purchase state and tier decide whether the tool buttons appear or an upgrade screen
 * is launched first. Every tool button follows one rule: the cut must first be written to disk by
 * save tasks that count their completions into savedCount and saveComplete, and until then a click
 * re-posts its own message code to uiHandler. After the user re-selects labels, extractPending
 * forces a re-save before any tool opens. A billing service bound in onCreate supplies price texts
 * and purchase calls, and it is unbound in onDestroy.
 */
package com.km.cutpaste;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.BannerAdLoader;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cache.DetectionType;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cache.SegmentColors;
import com.km.cutpaste.camouflage.CamouEffectScreen;
import com.km.cutpaste.cloneeffect.CloneEffectActivity;
import com.km.cutpaste.colorpop.ColorPopActivity;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.cutstickers.SpeechBubbleScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.motions.MotionScreen;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.repeater.DuplicateMirrorActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.stonestatue.StoneStatusScreen;
import com.km.cutpaste.utim.CloudConsentDialogs;
import com.km.cutpaste.utim.ItemSorter;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.CategorySpinnerAdapter;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.view.CheckerBoardView;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.SkuDetailsLoader;
import com.km.inapppurchase.UpgradeExtendedOfferScreen;
import com.km.upload.LaunchRequestHelper;
import com.km.upload.MultipartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is kept in fields because the upload task, its listener thread, the save tasks, the
 * mask task and the click handlers pass results to one another through these fields rather than
 * through parameters.
 */
public class AICutActivity extends AppCompatActivity {
    private RelativeLayout proButtonLayout, proTier1Layout;
    private LinearLayout bottomLayout;
    private Button manualCutButton;
    private View extractOptionsLayout;
    private Spinner extractSpinner;
    private CheckerBoardView checkerView;

    /**
     * Static, so it is shared beyond this instance. It holds the latest cut: first the scaled
     * preview during upload, then the masked and cleaned result, then any recomposition made by
     * MaskComposeTask. It is written from background threads and read on the UI thread.
     */
    public static Bitmap resultBitmap;
    private String imageUrl;
    private String licenceKey;
    private ProgressBar progressStep1Bar, progressStep2Bar, progressStep3Bar;
    /**
     * Estimated step-2 progress and the milliseconds the estimate has run. Only startFakeProgress
     * advances them, and resetProgress sets both back to zero.
     */
    private int fakeProgress, fakeElapsed;
    private Handler uiHandler;
    private String cutPath;
    private long startTime;
    /**
     * When freeLimit equals this value there is no usage cap; incrementUsage replaces freeLimit
     * with Integer.MAX_VALUE after it sees this value.
     */
    private int noLimitMarker = -1;
    /**
     * usageCount is filled by loadUsageCount and freeLimit is overwritten from preferences in
     * onCreate, so the initial 100 is replaced before any check reads it.
     */
    private int usageCount = 0, freeLimit = 100;
    int currentProgress;
    private String editPath;
    private FrameLayout adBottomFrame;
    private Button retryButton, newImageButton;
    private LinearLayout moreOptionsLayout;
    private LinearLayout errorMsgsLayout;
    private LinearLayout pasteLayout;
    private LinearLayout stickerLayout;
    private LinearLayout editLayout;
    private LinearLayout speechLayout;
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private TextView monthlyPriceText, weeklyPriceText;
    Menu optionsMenu;
    private LinearLayout adContainer, progressLayout, retryLayout;
    private DisplayMetrics displayMetrics;
    private TextView counterText;
    private TextView onetimePriceText;
    private IInAppBillingService billingService;
    private TextView processMsgText;
    /**
     * Kept so onDestroy can cancel a composition that is still running.
     */
    private MaskComposeTask maskTask;
    /**
     * Non-null only while the step-2 timer is scheduled; startFakeProgress checks for null so it
     * never schedules a second timer.
     */
    private ScheduledExecutorService progressScheduler = null;
    private String originalPath;
    private Bitmap baseBitmap, cutoutBitmap;
    private ArrayList<DetectionType> detectedObjects;
    /**
     * Ceiling for fakeProgress in startFakeProgress.
     */
    private int progressTarget = 280;
    private CategorySpinnerAdapter optionsAdapter;
    private ProgressDialogHelper loadingDialog;

    private boolean stickerCall = false;
    /**
     * Set when the user changes the label selection. It tells the tool handlers that the saved
     * files no longer match resultBitmap, so they go through applyPendingAction, which re-saves
     * the files and then clears this flag.
     */
    private boolean extractPending;
    /**
     * Becomes true when four save-task completions have been counted; tool handlers open their
     * screen directly only after that.
     */
    private boolean saveComplete;
    /**
     * Completion counter shared by ImageWriteTask, ImageExportTask and ImageSaveTask; it is reset
     * to 0 when it reaches 4.
     */
    private int savedCount;
    /**
     * Set by preparePaths so onPixleateClick prepares the files only once.
     */
    private boolean pathsPrepared;
    /**
     * Every seventh use past the free limit can show the extended offer; for example, usageCount 6
     * gives (6 + 1) % 7 == 0.
     */
    private final int fixedThreshold = 7;
    private boolean launchFromCrazart;
    private AsyncTask<String, Integer, Void> loadTask;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; together with
     * REQUEST_POST_PROCESS they all hold different values, so each result reaches exactly one
     * case.
     */
    private static final int REQUEST_PURCHASE = 2001;
    private static final int CALL_SMART_BLEND = 288;
    private static final int REQUEST_SUBSCRIBE = 204;
    private static final int videoPurchaseRequest = 20004;
    private static final int PASTE_REQUEST = 244;
    private static final int CUT_PHOTO_REQUEST = 834;
    private static final int REQUEST_UNLIMITED = 208;
    private static final int REQUEST_LIMITED = 209;
    private static final int REQUEST_EXTENDED_OFFER = 210;
    private static final int GALLERY_REQUEST = 898;
    private final static int speechRequest = 122;

    static {
        // Lets AppCompat views inflate vector drawables from resources; it runs once, when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Tracks the bound in-app billing service; billingService stays null until the connection is
     * made and becomes null again on disconnect, and the purchase buttons pass whatever it holds
     * at that moment.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the raw binder in the AIDL billing interface so calls can be made on it.
            billingService = IInAppBillingService.Stub.asInterface(iBinder);

            if (billingService != null) {
                // Once billing is reachable, SKU details are loaded and the price labels are
                // refilled through loadPrices.
                queryPurchases();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aicut);
        // Built on the main looper, since onCreate runs there. Codes 0–4 and 6–14 re-enter a tool
        // click handler, which either opens its tool or re-posts the same code while the saves are
        // still running. Code 5 carries the step-2 progress in arg1, sent from the timer thread.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: // edit
                        onEditClicked(null);
                        break;
                    case 1: // Mirror
                        onMirrorClicked(null);
                        break;
                    case 2: // Paste
                        onPasteClicked(null);
                        break;
                    case 3: // Blend
                        onBlendClicked(null);
                        break;
                    case 4: // smart
                        onSmartBlendClicked(null);
                        break;
                    case 5:
                        progressStep2Bar.setProgress(msg.arg1);
                        break;
                    case 6:
                        onAddToStickerClicked(null);
                        break;
                    case 7:
                        onColorPopClicked(null);
                        break;
                    case 8:
                        onMotionClick(null);
                        break;
                    case 9:
                        onTextEffect(null);
                        break;
                    case 10:
                        onCloneClick(null);
                        break;
                    case 11:
                        onPixleateClick(null);
                        break;
                    case 12:
                        onPortraitClicked(null);
                        break;
                    case 13:
                        onNeonClick(null);
                        break;
                    case 14:
                        onAddSpeechClicked(null);
                        break;

                }
                return true;
            }
        });

        // Labels must be loaded before detectObjects, decodeImage or showErrorState read
        // SegmentColors.categories.
        SegmentColors.loadLabels(this);
        // setupAds sizes its banner from these metrics, so they must exist before any result is
        // shown.
        initDisplayMetrics();
        initViews();
        // Replaces the default cap with the stored total before loadUsageCount and any limit
        // check.
        freeLimit = PreferenceHelper.getTotalAiCut(this);
        if (PreferenceHelper.isFirstTimeLaunchAi(this)) {
            PreferenceHelper.setFirstTimeLaunchAi(this, false);
            // On the first launch of this screen the weekly usage counter is reset.
            ImageUtils.resetWeeklyUsage(this);
        }

        // Every file name built in preparePaths uses this timestamp, so repeated saves within one
        // activity overwrite the same files.
        startTime = System.currentTimeMillis();
        loadUsageCount();
        refreshLayoutState();
        // Binds the in-app billing service by explicit package; the result arrives asynchronously
        // in billingConnection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }

    /**
     * Entry point for each extraction attempt: the first launch, the retry button and a new
     * gallery pick all come through here. Without stored cloud consent nothing is uploaded. With
     * consent, the network state chooses between starting the upload and showing the network
     * error.
     */
    private void refreshLayoutState() {
        if (!CloudConsentDialogs.CloudConsentPrefs.isUserAgreed(this)) {
            manualCutButton.setVisibility(View.GONE);
            proButtonLayout.setVisibility(View.GONE);
            proTier1Layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            moreOptionsLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            errorMsgsLayout.setVisibility(View.GONE);
            progressStep1Bar.setVisibility(View.GONE);
            progressStep2Bar.setVisibility(View.GONE);
            progressStep3Bar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            processMsgText.setVisibility(View.GONE);
            adBottomFrame.setVisibility(View.GONE);
            // Shows the chosen photo behind the consent popup so the screen is not empty; caches
            // are skipped so a replaced file at the same path is read again.
            GlideUtils.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .placeholder(R.drawable.ic_loader_01).into(checkerView);
            CloudConsentDialogs.showConsentPopup(this, new CloudConsentDialogs.CloudConsentListener() {
                @Override
                public void onAgree() {
                    // Agreeing stores the consent and re-runs this method, which then takes the
                    // upload or network-error branch. Denying or dismissing leaves only the photo
                    // visible.
                    CloudConsentDialogs.CloudConsentPrefs.setUserAgreed(AICutActivity.this, true);
                    refreshLayoutState();
                }

                @Override
                public void onDeny() {
                }

                @Override
                public void onOk() {
                }
            });
            return;
        }

        if (NetworkUtils2.isNetworkAvailable(this)) {
            manualCutButton.setVisibility(View.GONE);
            proButtonLayout.setVisibility(View.GONE);
            proTier1Layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            moreOptionsLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            errorMsgsLayout.setVisibility(View.GONE);
            // All three step bars and the message are shown before runExtraction resets and drives
            // them.
            progressStep1Bar.setVisibility(View.VISIBLE);
            progressStep2Bar.setVisibility(View.VISIBLE);
            progressStep3Bar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            processMsgText.setVisibility(View.VISIBLE);
            showAdsIfFree();
            runExtraction(imageUrl);
        } else {
            // No network: the retry button and the network message are shown and nothing is
            // uploaded.
            showErrorState(true);
        }
    }

    /**
     * Paying users never see the bottom banner.
     */
    private void showAdsIfFree() {
        if (!InAppPurchaseHelper.hasPurchased(this)) {
            adBottomFrame.setVisibility(View.VISIBLE);
            BannerAdLoader.loadBanner(adBottomFrame, this);
        } else {
            adBottomFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shared failure layout: progress is hidden and manual cut is offered. networkError true gives
     * a retry button and the offline message. False is used when segmentation returned nothing
     * usable, and offers a new image instead.
     */
    private void showErrorState(boolean networkError) {
        progressStep1Bar.setVisibility(View.GONE);
        progressStep2Bar.setVisibility(View.GONE);
        progressStep3Bar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        processMsgText.setVisibility(View.GONE);

        manualCutButton.setVisibility(View.VISIBLE);
        proButtonLayout.setVisibility(View.GONE);
        proTier1Layout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        moreOptionsLayout.setVisibility(View.GONE);

        if (networkError) {
            checkerView.setMode(1, -1);
            checkerView.setImageBitmap(null);
            adBottomFrame.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            newImageButton.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_network_error1));
            ((TextView) findViewById(R.id.tv_process_error2)).setText(getString(R.string.txt_network_error2));
            ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_wifi_off);
        } else {
            retryButton.setVisibility(View.GONE);
            newImageButton.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            String[] categories = SegmentColors.categories;
            // The message embeds the selected background option, looked up by a stored index. If
            // the lookup or the formatting throws, for example because the index is outside the
            // array, a generic message is shown instead.
            try {
                ((TextView) findViewById(R.id.tv_process_error)).setText(String.format(getString(R.string.txt_server_error1),
                        getResources().getStringArray(R.array.background_options)[PreferenceHelper.getAiOptionIndex(this)]));
            } catch (Exception e) {
                Log.v("KM", "error in text formatting", e);
                ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_server_noperson));
                Crashlytics.logException(e);
            }
            ((TextView) findViewById(R.id.tv_process_error2)).setVisibility(View.GONE);
            ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_emoticon_sad);
        }
        errorMsgsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the upload or the request fails (RESULT_UPLOAD_FAILED). Only a new image is
     * offered, because retrying the same request is not wired here.
     */
    private void showBusyError() {
        progressStep1Bar.setVisibility(View.GONE);
        progressStep2Bar.setVisibility(View.GONE);
        progressStep3Bar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        processMsgText.setVisibility(View.GONE);

        manualCutButton.setVisibility(View.VISIBLE);
        proButtonLayout.setVisibility(View.GONE);
        proTier1Layout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        moreOptionsLayout.setVisibility(View.GONE);

        retryButton.setVisibility(View.GONE);
        newImageButton.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
        String[] categories = SegmentColors.categories;
        ((TextView) findViewById(R.id.tv_process_error)).setText(getString(R.string.txt_server_error_server_busy));
        ((TextView) findViewById(R.id.tv_process_error2)).setVisibility(View.GONE);
        ((AppCompatImageView) findViewById(R.id.imageError)).setImageResource(R.drawable.ic_emoticon_sad);
        errorMsgsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the launch extras, finds the views and wires the three fixed buttons. It must run
     * before refreshLayoutState, which touches most of these views.
     */
    private void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            imageUrl = bundle.getString("url");
            licenceKey = bundle.getString("licence");
            launchFromCrazart = bundle.getBoolean("launchFromCrazart");
            stickerCall = bundle.getBoolean("isStickerCall");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is shown only to paying users.
        if (InAppPurchaseHelper.hasPurchased(this)) {
            toolbar.setTitle(R.string.title_paid_user);
        } else {
            toolbar.setTitle(R.string.upgrade_to_pro);
            toolbar.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        checkerView = findViewById(R.id.iv_response);
        progressStep1Bar = findViewById(R.id.iv_progress_1);
        progressStep2Bar = findViewById(R.id.iv_progress_2);
        progressStep3Bar = findViewById(R.id.iv_progress_3);
        processMsgText = findViewById(R.id.tv_process_msg);
        errorMsgsLayout = findViewById(R.id.layoutErrorMsgs);
        counterText = findViewById(R.id.txtCounter);
        newImageButton = findViewById(R.id.button_newImage);
        // resetProgressUi uses the progress bars and processMsgText, so it must come after they
        // are found above.
        resetProgressUi();
        retryLayout = findViewById(R.id.ll_retry_extractor);
        manualCutButton = findViewById(R.id.button_go_manualcut);
        proButtonLayout = findViewById(R.id.button_go_pro);
        proTier1Layout = findViewById(R.id.button_go_pro_tier_1);
        bottomLayout = findViewById(R.id.layout_bottom);
        retryButton = findViewById(R.id.button_retry);
        onetimePriceText = findViewById(R.id.txt_onetime);
        monthlyPriceText = findViewById(R.id.txt_monthly);
        weeklyPriceText = findViewById(R.id.txt_weekly);
        adContainer = findViewById(R.id.linear_ads);
        loadPrices();
        bottomLayout.setVisibility(View.GONE);
        pasteLayout = findViewById(R.id.layoutPaste);
        stickerLayout = findViewById(R.id.layoutAddToSticker);
        speechLayout = findViewById(R.id.layoutAddSpeech);
        editLayout = findViewById(R.id.layoutEdit);

        // Manual cut passes the same image and licence to the manual cutting screen.
        manualCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent();
                intent1.setClass(AICutActivity.this, CutPhotoScreen.class);
                intent1.putExtra("url", imageUrl);
                intent1.putExtra("iscut", true);
                intent1.putExtra("licence", licenceKey);
                intent1.putExtra("iscollage", false);
                intent1.putExtra("isLaunchFromCrazart", launchFromCrazart);
                startActivityForResult(intent1, CUT_PHOTO_REQUEST);
                // The manual screen's result is only used in the launchFromCrazart flow (see
                // CUT_PHOTO_REQUEST), so in every other flow this screen closes and hands over.
                if (!launchFromCrazart)
                    finish();
            }
        });

        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the bars before the gallery opens; the pick comes back through
                // GALLERY_REQUEST, which restarts extraction.
                resetProgressUi();
                openGallery();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the bars and the step-2 estimate before refreshLayoutState starts a
                // new upload.
                resetProgress();
                if (!InAppPurchaseHelper.hasPurchased(AICutActivity.this)) {
                    adBottomFrame.setVisibility(View.VISIBLE);
                    BannerAdLoader.loadBanner(adBottomFrame, AICutActivity.this);
                } else {
                    adBottomFrame.setVisibility(View.GONE);
                }
                refreshLayoutState();
            }
        });

        progressLayout = findViewById(R.id.layoutProgressBar);
        moreOptionsLayout = findViewById(R.id.layout_more_options);
        moreOptionsLayout.setVisibility(View.GONE);
        adBottomFrame = findViewById(R.id.adViewBottom);
    }

    /**
     * Fills the price labels from the SKU price text held by InAppPurchaseHelper. queryPurchases
     * calls it again once SKU details load, so the labels update after the billing query finishes.
     */
    private void loadPrices() {
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            TextView txtFreeTrail, txtYearly;
            txtFreeTrail = findViewById(R.id.txt_free_trail_tier_1);
            txtYearly = findViewById(R.id.txt_yearly_tier_1);
            ((TextView) findViewById(R.id.txt_onetime_tier_1)).setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04"));
            txtFreeTrail.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
            txtYearly.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04"));
        } else {
            onetimePriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime02"));
            monthlyPriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.monthly03"));
            weeklyPriceText.setText(InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly04"));
        }
    }

    /**
     * Builds one DetectionType for every label, not just those present: findPresentLabels sets
     * out[i] to whether label i appears in cutoutBitmap, and each label gets a group weight. The
     * list is then put in the order ItemSorter.sortByWeight produces, and decodeImage picks the
     * first present label in that order.
     */
    private void detectObjects() {
        boolean[] out = new boolean[SegmentColors.categories.length];
        CutPhotoViewerScreen.findPresentLabels(cutoutBitmap, SegmentColors.categories, out);
        detectedObjects = new ArrayList<>();
        // group id of each label: animals 5, vehicles 4, furniture 3, plants 2, objects 1, rest 0
        int type;
        // Labels not named below fall through to group 0, the same as background.
        for (int i = 0; i < out.length; i++) {
            if (SegmentColors.categories[i].equals("person")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("bird")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("cat")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("cow")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("dog")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("horse")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("sheep")) {
                type = 5;
            } else if (SegmentColors.categories[i].equals("aeroplane")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("bicycle")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("bus")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("car")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("motorbike")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("train")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("boat")) {
                type = 4;
            } else if (SegmentColors.categories[i].equals("chair")) {
                type = 3;
            } else if (SegmentColors.categories[i].equals("diningtable")) {
                type = 3;
            } else if (SegmentColors.categories[i].equals("sofa")) {
                type = 3;
            } else if (SegmentColors.categories[i].equals("pottedplant")) {
                type = 2;
            } else if (SegmentColors.categories[i].equals("bottle")) {
                type = 1;
            } else if (SegmentColors.categories[i].equals("tv")) {
                type = 1;
            } else if (SegmentColors.categories[i].equals("background")) {
                type = 0;
            } else {
                type = 0;
            }
            // The presence flag is stored with each entry so the spinner and decodeImage can tell
            // present labels from absent ones.
            detectedObjects.add(new DetectionType(SegmentColors.categories[i], type, out[i]));
        }
        // The cast requires sortByWeight to return an ArrayList.
        detectedObjects = (ArrayList<DetectionType>) ItemSorter.sortByWeight(detectedObjects);
    }

    /**
     * Shows the label spinner under the result. Each change recomposes the cut from the stored
     * label image and marks the saved files as stale. It also runs one composition at once with
     * the adapter's initially checked labels.
     */
    private void setupExtractOptions() {
        extractOptionsLayout = findViewById(R.id.layout_extract_options);
        extractOptionsLayout.setVisibility(View.VISIBLE);
        extractSpinner = findViewById(R.id.spinner_extract_all);

        if (detectedObjects != null && detectedObjects.size() > 0) {
            // When onlyBackgroundLeft reports one entry or none, the spinner row is hidden, but
            // the adapter and the first composition are still set up.
            if (onlyBackgroundLeft(detectedObjects))
                extractOptionsLayout.setVisibility(View.GONE);

            optionsAdapter = new CategorySpinnerAdapter(this, R.layout.spinner_item_extract_options, detectedObjects, new CategorySpinnerAdapter.ItemCheckListener() {
                @Override
                public void onItemChecked(int position, String key) {
                    List<String> selectedItems = optionsAdapter.getCheckedItems();
                    // An empty selection leaves resultBitmap unchanged, but extractPending is
                    // still set, so the next tool click saves the current bitmap again.
                    if (selectedItems.size() > 0) {
                        maskTask = new MaskComposeTask();
                        maskTask.execute(selectedItems);
                    }
                    extractPending = true;
                }
            });
            extractSpinner.setAdapter(optionsAdapter);
            List<String> selectedItems = optionsAdapter.getCheckedItems();
            maskTask = new MaskComposeTask();
            maskTask.execute(selectedItems);
        } else {
            extractOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works on a copy so the adapter's list is not changed. It removes only the first entry named
     * background and returns true when at most one entry remains. Example: background and person
     * leave one entry, so true; three entries leave two, so false.
     */
    private boolean onlyBackgroundLeft(List<DetectionType> inputList) {
        List<DetectionType> filteredList = new ArrayList<DetectionType>(inputList);
        int size = filteredList.size();
        for (int i = 0; i < size; i++) {
            DetectionType item = filteredList.get(i);
            if (item.getName().equals("background")) {
                filteredList.remove(i);
                break;
            }
        }
        return filteredList.size() > 1 ? false : true;
    }

    /**
     * The gallery result returns under GALLERY_REQUEST with a path and an optional licence.
     */
    private void openGallery() {
        Intent it = new Intent(this, GalleryTabsPagerActivity.class);
        it.putExtra("isCutSelected", true);
        it.putExtra("isAiCutSelected", true);
        it.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        startActivityForResult(it, GALLERY_REQUEST);
    }

    /**
     * When AdClientInfo.isAdEnabled is false, a banner fills the top container and the pro buttons
     * and counter are hidden. Otherwise the container is hidden and the pro layout matching the
     * stored tier is shown.
     */
    private void setupAds() {
        if (!AdClientInfo.isAdEnabled(this)) {
            adContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The banner gets a fifth of the screen height; on a 1920-pixel-tall display that is
            // 384 px.
            params.height = (int) (displayMetrics.heightPixels * 0.2);
            adContainer.setLayoutParams(params);
            BannerAdLoader.loadBanner(adContainer, this);
            proButtonLayout.setVisibility(View.GONE);
            proTier1Layout.setVisibility(View.GONE);
            counterText.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.GONE);

            if (PreferenceHelper.getIapTier(this).equals("tier1")) {
                proTier1Layout.setVisibility(View.VISIBLE);
                proButtonLayout.setVisibility(View.GONE);
            } else {
                proButtonLayout.setVisibility(View.VISIBLE);
                proTier1Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the whole extraction for one image path. The background part only prepares the upload
     * copy and sends the request. Everything after that happens in the request callbacks and a
     * helper thread, which report back through publishProgress codes.
     */
    private void runExtraction(String path) {
        loadTask = new AsyncTask<String, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                // Also zeroes the step-2 estimate, so the bars start empty on a retry or a new
                // image.
                resetProgress();
                checkerView.setVisibility(View.GONE);
                progressStep1Bar.setProgress(0);
                processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), STEP_PREPARING, PROGRESS_STEPS_COUNT));
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... params) {
                try {
                    // The photo is decoded near 500×500 and scaled to fit, which keeps the upload
                    // small. decodeImage later decodes the same source again at screen size for
                    // the final cut.
                    Bitmap originalImage = ImageUtils.decodeBitmapFile(params[0], maxWidth, maxHeight);
                    Bitmap flippedImage = BitmapScaler.scale(originalImage, maxWidth, maxHeight, BitmapScaler.ScaleMode.FIT);
                    String maskFolderPath = EditorConfig.advanceCutDir;
                    File maskFolder = new File(maskFolderPath);
                    if (!maskFolder.exists()) {
                        maskFolder.mkdirs();
                    }
                    // Timestamped PNG of the upload copy; preparePaths later points originalPath
                    // at a JPEG instead.
                    originalPath = maskFolderPath + File.separator + System.currentTimeMillis() + EditorConfig.originalSuffix + ".png";

                    if (flippedImage != null) {
                        saveBitmap(flippedImage, originalPath);
                        // The downscaled copy doubles as the preview shown during the upload
                        // (RESULT_UPLOAD_SUCCESS).
                        resultBitmap = flippedImage;
                        // The isRewardVideo launch extra is forwarded to the request as isLimited.
                        boolean isLimited = getIntent().getBooleanExtra("isRewardVideo", false);

                        publishProgress(RESULT_UPLOAD_SUCCESS);
                        // Three callbacks: the error listener leads to the busy state, the
                        // response listener composes the cut, and the progress listener feeds bar
                        // 1.
                        LaunchRequestHelper.sendLaunchRequest(AICutActivity.this,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        publishProgress(RESULT_UPLOAD_FAILED);
                                    }
                                },
                                new Response.Listener<byte[]>() {
                                    @Override
                                    public void onResponse(final byte[] response) {
                                        // This listener touches views directly, so it must run on
                                        // the UI thread; the decoding and native clean-up below
                                        // are moved to a new thread.
                                        progressStep2Bar.setProgress(100);
                                        progressStep3Bar.setProgress(50);
                                        processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), STEP_COMPOSING, PROGRESS_STEPS_COUNT));
                                        File originalFile = new File(originalPath);
                                        // The upload copy is deleted once the server has answered;
                                        // preparePaths writes the originals needed later.
                                        if (originalFile.exists())
                                            originalFile.delete();

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The response bytes are decoded as the label image
                                                // and combined with the photo at imageUrl, not with
                                                // the deleted upload copy.
                                                resultBitmap = decodeImage(AICutActivity.this, response, imageUrl);
                                                if (resultBitmap != null) {
                                                    // Passes the masked cut through the native clean-up
                                                    // with threshold 15 before it is shown or saved.
                                                    resultBitmap = removeBackground(resultBitmap, 15);
                                                    publishProgress(RESULT_FLIP_SUCCESS);
                                                } else {
                                                    publishProgress(RESULT_FLIP_FAILED);
                                                }
                                            }
                                        }).start();
                                    }
                                },
                                new MultipartRequest.ProgressListener() {
                                    @Override
                                    public void onProgress(long transferredBytes, int percent) {
                                        publishProgress(PROGRESS_UPDATE, percent);
                                    }
                                }, originalPath, isLimited, "https://ml.photoapp.example/GrabcutImageMask");
                    } else {
                        // A failed decode or scale is reported like a failed upload.
                        publishProgress(RESULT_UPLOAD_FAILED);
                    }
                } catch (FileNotFoundException e) {
                    Log.v("KM", "File not found while uploading image", e);
                    Crashlytics.logException(e);
                    publishProgress(RESULT_UPLOAD_FAILED);
                } catch (Exception q) {
                    Log.v("KM", "File reading failed", q);
                    Crashlytics.logException(q);
                    publishProgress(RESULT_UPLOAD_FAILED);
                }
                return null;
            }

            // Codes passed through publishProgress. PROGRESS_UPDATE carries the percent as a
            // second value; the others carry only their code. They are compared only in
            // onProgressUpdate.
            final static int PROGRESS_STEPS_COUNT = 3;
            final static int STEP_PREPARING = 1;
            final static int STEP_ANALYZING = 2;
            final static int STEP_COMPOSING = 3;
            final static int PROGRESS_UPDATE = 100;
            final static int RESULT_FLIP_FAILED = 151;
            final static int RESULT_UPLOAD_FAILED = 111;
            final static int RESULT_FLIP_SUCCESS = 121;
            final static int RESULT_UPLOAD_SUCCESS = 131;

            @Override
            protected void onProgressUpdate(Integer... values) {
                switch (values[0]) {
                    case RESULT_FLIP_FAILED:
                        checkerView.setVisibility(View.VISIBLE);
                        progressStep3Bar.setProgress(100);
                        processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), PROGRESS_STEPS_COUNT, PROGRESS_STEPS_COUNT));
                        adBottomFrame.setVisibility(View.GONE);
                        // Cancelling makes AsyncTask drop any later progress published by the
                        // listeners, so no late result overwrites this error state.
                        cancel(true);
                        // Replaces the preview with the border drawable; mode 1 with -1 is what
                        // the error layouts use.
                        checkerView.setImageDrawable(getResources().getDrawable(R.drawable.border));
                        checkerView.setMode(1, -1);
                        showErrorState(false);
                        break;
                    case RESULT_UPLOAD_FAILED:
                        adBottomFrame.setVisibility(View.GONE);
                        cancel(true);
                        checkerView.setImageDrawable(getResources().getDrawable(R.drawable.border));
                        checkerView.setMode(1, -1);
                        showBusyError();
                        break;
                    case RESULT_FLIP_SUCCESS:
                        checkerView.setVisibility(View.VISIBLE);
                        progressStep3Bar.setProgress(100);
                        processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), PROGRESS_STEPS_COUNT, PROGRESS_STEPS_COUNT));
                        adBottomFrame.setVisibility(View.GONE);

                        // A trimmed copy is shown, while resultBitmap itself stays untrimmed, so
                        // the saved crop keeps the photo's full size.
                        if (resultBitmap != null) {
                            Bitmap trimedTemp = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            trimedTemp = ImageUtils.trimTransparent(trimedTemp);
                            checkerView.setImageBitmap(trimedTemp);
                            checkerView.setMode(2, Color.TRANSPARENT);
                            checkerView.invalidate();
                        }
                        // Reads the count again in case it changed elsewhere since onCreate.
                        loadUsageCount();
                        // Purchased users, or users below the cap, go straight to the tools.
                        // Example: freeLimit 10 and usageCount 9 shows the result; usageCount 10
                        // falls through to the tier checks below.
                        if (InAppPurchaseHelper.hasPurchased(AICutActivity.this)
                                || usageCount < freeLimit) {
                            showResultScreen();
                        } else {
                            // Tier2 with ads on: when the next use is a multiple of seven, the
                            // tools are shown and the extended offer opens on top. Example:
                            // usageCount 13 gives 14 % 7 == 0.
                            if (PreferenceHelper.getTier(getApplicationContext()).equals("tier2")
                                    && AdClientInfo.isAdEnabled(getApplicationContext())
                                    && (usageCount + 1 > 0)
                                    && ((usageCount + 1) % fixedThreshold == 0)) {
                                showResultScreen();
                                Intent i = new Intent(AICutActivity.this, UpgradeExtendedOfferScreen.class);
                                startActivityForResult(i, REQUEST_EXTENDED_OFFER);
                            } else if (PreferenceHelper.getTier(getApplicationContext()).equals("tier2")
                                    && AdClientInfo.isAdEnabled(getApplicationContext())
                                    && isAdStep(usageCount + 1)) {
                                // Tier2 on an ad step (see isAdStep) opens the unlimited-access
                                // upgrade; both branches behave the same whatever the ad setting.
                                // The tools appear only if that screen returns RESULT_OK.
                                if (resultBitmap != null) {
                                    Intent i = new Intent(AICutActivity.this, UpgradeScreenForUnlimitedAccess.class);
                                    startActivityForResult(i, REQUEST_UNLIMITED);
                                }
                            } else if (PreferenceHelper.getTier(getApplicationContext()).equals("tier2")
                                    && !AdClientInfo.isAdEnabled(getApplicationContext())
                                    && isAdStep(usageCount + 1)) {
                                if (resultBitmap != null) {
                                    Intent i = new Intent(AICutActivity.this, UpgradeScreenForUnlimitedAccess.class);
                                    startActivityForResult(i, REQUEST_UNLIMITED);
                                }
                            } else if (freeLimit == noLimitMarker && PreferenceHelper.getTier(getApplicationContext()).equals("tier2")) {
                                // With no cap configured, tier2 users still see the tools once
                                // freeLimit is -1, since usageCount can never be below -1.
                                showResultScreen();
                            } else {
                                // Otherwise the tools stay hidden and the limited-access upgrade
                                // opens; an OK result shows them, a cancel closes this screen.
                                checkReturnResult();
                                bottomLayout.setVisibility(View.GONE);
                                moreOptionsLayout.setVisibility(View.GONE);
                                Intent i = new Intent(AICutActivity.this, UpgradeScreenForLimitedAccess.class);
                                startActivityForResult(i, REQUEST_LIMITED);
                            }
                        }
                        // Runs after the checks above, so they compare the count from before this
                        // use.
                        incrementUsage();
                        progressStep1Bar.setVisibility(View.GONE);
                        progressStep2Bar.setVisibility(View.GONE);
                        progressStep3Bar.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        processMsgText.setVisibility(View.GONE);
                        break;
                    case PROGRESS_UPDATE:
                        // values[1] is the upload percent; bar 1 follows it until 100.
                        if (values != null && values.length > 1) {
                            setProgressValue(values[1]);

                            // At 100% the upload is done: bar 1 fills, bar 2 starts at 10 and the
                            // timer estimate takes over until the response arrives.
                            if (values[1] >= 100) {
                                progressStep1Bar.setProgress(100);
                                progressStep2Bar.setProgress(10);
                                processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), STEP_ANALYZING, PROGRESS_STEPS_COUNT));
                                startFakeProgress();

                            }
                        }
                        break;
                    case RESULT_UPLOAD_SUCCESS:
                        // The preview gains a 3-pixel black border so it stands out on the
                        // checkerboard during the upload.
                        resultBitmap = ImageUtils.addStrokeBorder(resultBitmap, 3, Color.BLACK);
                        checkerView.setImageBitmap(resultBitmap);
                        break;
                }
                super.onProgressUpdate(values);
            }
        };

        String[] args = new String[1];
        args[0] = path;
        loadTask.execute(args);
    }

    /**
     * True when the count is past 10 by a positive multiple of 3. Examples: 13 and 16 give true;
     * 10, 11 and 12 give false.
     */
    private boolean isAdStep(int usage) {
        return (usage - 10 > 0 && (usage - 10) % 3 == 0);
    }

    /**
     * Fills displayMetrics with the default display's size, which setupAds reads.
     */
    private void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Sticker launches show only the sticker and speech actions in the bottom bar.
     */
    private void showStickerControls() {
        bottomLayout.setVisibility(View.VISIBLE);
        moreOptionsLayout.setVisibility(View.GONE);
        pasteLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.VISIBLE);
        speechLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * Combines the server's label image with the photo. The photo is decoded at screen size, the
     * label image is scaled to match, and the mask of one present label is applied. It returns
     * null when the label image is transparent or the photo file is missing, and runExtraction
     * turns that into RESULT_FLIP_FAILED.
     */
    private Bitmap decodeImage(Context con, byte[] response, String inputPath) {

        DisplayMetrics metrics = con.getResources().getDisplayMetrics();
        try {
            baseBitmap = ImageUtils.decodeBitmapFile(inputPath, metrics.widthPixels, metrics.heightPixels);
            cutoutBitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
            // A label image reported transparent means no region was found, so no cut is made.
            if (ImageUtils.isTransparent(cutoutBitmap)) {
                return null;
            }
            // CROP scaling to the photo's exact size keeps label pixels aligned with photo pixels
            // for applyMask.
            cutoutBitmap = BitmapScaler.scale(cutoutBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(),
                    BitmapScaler.ScaleMode.CROP);
            if (!cutoutBitmap.isMutable()) {
                // Ensures cutoutBitmap is a mutable ARGB_8888 bitmap before detectObjects and the
                // label helpers receive it.
                cutoutBitmap = cutoutBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            detectObjects();

            if (detectedObjects == null || detectedObjects.size() <= 0) {
                // With no detection entries, the first category name is kept.
                Bitmap personLabel = SegmentColors.keepLabel(cutoutBitmap, SegmentColors.categories[0]);
                Bitmap maskedBitmap = ImageUtils.applyMask(baseBitmap, personLabel, baseBitmap.getWidth(), baseBitmap.getHeight());
                return maskedBitmap;
            }

            // Starts from the first entry's name, so if no label is present the first sorted entry
            // is still used.
            String availableCategory = detectedObjects.get(0).getName();

            for (DetectionType item : detectedObjects) {
                if (item.getAvailable()) {
                    availableCategory = item.getName();
                    break;
                }
            }
            Bitmap personLabel = SegmentColors.keepLabel(cutoutBitmap, availableCategory);
            Bitmap maskedBitmap = ImageUtils.applyMask(baseBitmap, personLabel, baseBitmap.getWidth(), baseBitmap.getHeight());
            return maskedBitmap;
        } catch (FileNotFoundException e) {
            Log.v("KM", "File not found", e);
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Returns the result_return launch flag. When it is set, the tool bars and manual cut are
     * hidden, and Save is shown if the user may still save.
     */
    private boolean checkReturnResult() {
        boolean isReturnDataCall = getIntent().getBooleanExtra("result_return", false);
        if (isReturnDataCall) {
            bottomLayout.setVisibility(View.GONE);
            moreOptionsLayout.setVisibility(View.GONE);
            manualCutButton.setVisibility(View.INVISIBLE);
            // optionsMenu stays null unless onCreateOptionsMenu inflated the menu, which happens
            // only for non-sticker result_return launches.
            if (optionsMenu != null && (InAppPurchaseHelper.hasPurchased(this) || usageCount < freeLimit))
                optionsMenu.findItem(R.id.action_save).setVisible(true);
        }
        return isReturnDataCall;
    }

    /**
     * Writes a bitmap to path at quality 100; write failures are logged and swallowed, so callers
     * continue as if the write succeeded.
     */
    private void saveBitmap(Bitmap result, String path) {
        Uri mSaveUri = Uri.fromFile(new File(path));
        if (mSaveUri == null) return;

        FileOutputStream outputStream = null;
        try {
            try {
                outputStream = new FileOutputStream(path);
                // Any "png" in the path chooses PNG; the ".jpg" originalPath from preparePaths is
                // written as JPEG.
                if (path.contains("png"))
                    result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                else
                    result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (IOException ex) {
                Log.v("KM", "Exception while saving image", ex);
                Crashlytics.logException(ex);
            }
        } finally {
            // The stream is closed even after a failed compress.
            ImageUtils.closeSilently(outputStream);
        }
    }

    /**
     * Values of 100 and above are not applied here; onProgressUpdate handles 100 by filling bar 1
     * and moving to step 2.
     */
    private void setProgressValue(int progress) {
        currentProgress = progress;
        if (currentProgress < 100) {
            progressStep1Bar.setProgress(currentProgress);
        }
    }

    /**
     * Every 250 ms the estimate grows and is posted to uiHandler as code 5. Traced from zero:
     * ticks send 12, 24, … and the ninth tick sends 108 with fakeElapsed at 2250, so the tenth
     * tick stops the timer because the 2000 ms limit has passed. Reaching progressTarget also
     * stops it.
     */
    private void startFakeProgress() {
        if (progressScheduler == null) {
            progressScheduler = Executors.newSingleThreadScheduledExecutor();
            progressScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (fakeProgress < progressTarget && fakeElapsed <= 2000) {
                        // Adding a float to an int field truncates the sum, so each step adds 12:
                        // 0 + 12.5 becomes 12, then 24.5 becomes 24.
                        fakeProgress += 12.5f;
                        if (fakeProgress >= progressTarget)
                            fakeProgress = progressTarget;
                        else
                            fakeElapsed += 250;
                        if (uiHandler != null) {
                            Message msg = new Message();
                            msg.what = 5;
                            msg.arg1 = fakeProgress;
                            uiHandler.sendMessage(msg);
                        }

                    } else {
                        // Shuts the executor down from its own task; the running tick finishes and
                        // no further ticks run.
                        stopFakeProgress();
                    }
                }
            }, 0, 250, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Safe to call repeatedly; onDestroy calls it in case the timer is still running.
     */
    private void stopFakeProgress() {
        if (progressScheduler != null && !progressScheduler.isShutdown()) {
            progressScheduler.shutdown();
            progressScheduler = null;
        }
    }

    private void resetProgressUi() {
        resetProgress();
    }

    /**
     * Builds the output paths from startTime and writes the cut in the background. The number of
     * save tasks depends on the launch: three exports for a non-sticker result_return launch,
     * otherwise four mixed tasks whose completions set saveComplete.
     */
    private void preparePaths(final Bitmap bitmap) {
        pathsPrepared = true;

        String advanceCutBase = EditorConfig.advanceCutDir;
        // The folders are created first so every task below can write without checking them.
        new File(advanceCutBase).mkdirs();

        editPath = advanceCutBase + File.separator + startTime + EditorConfig.cropSuffix + ".png";
        originalPath = advanceCutBase + File.separator + startTime + EditorConfig.originalSuffix + ".jpg";
        cutoutPath = advanceCutBase + File.separator + startTime + EditorConfig.maskSuffix + ".png";

        String cutDir = EditorConfig.cutDir;
        new File(cutDir).mkdirs();

        cutPath = cutDir + File.separator + startTime + EditorConfig.trimSuffix + ".png";

        // The .nomedia file is created off the UI thread; the save tasks start only after that,
        // from onPostExecute.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                createNoMediaFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!bitmap.isRecycled() && bitmap != null) {
                    boolean isReturnDataCall = getIntent().getBooleanExtra("result_return", false);
                    // Return-data launches write the crop, the untrimmed cut and the original; the
                    // third ImageExportTask completion calls finishWithResult.
                    if (isReturnDataCall && !getIntent().getBooleanExtra("isStickerCall", false)) {
                        ImageExportTask cutTask = new ImageExportTask(bitmap, cutPath);
                        ImageExportTask croppedTask = new ImageExportTask(bitmap, editPath);
                        ImageExportTask originalTask = new ImageExportTask(baseBitmap, originalPath);
                        executeTask(croppedTask);
                        executeTask(cutTask);
                        executeTask(originalTask);
                    } else {
                        // Tool handlers re-post until the four tasks below have all finished and
                        // set saveComplete back to true.
                        saveComplete = false;

                        ImageExportTask maskSaveTask = new ImageExportTask(cutoutBitmap, cutoutPath);
                        // Only this task trims before writing, so cutPath gets the trimmed cut and
                        // editPath the full-size crop.
                        ImageSaveTask cutTask = new ImageSaveTask(bitmap, cutPath);
                        ImageExportTask croppedTask = new ImageExportTask(bitmap, editPath);
                        ImageWriteTask originalTask = new ImageWriteTask(baseBitmap, originalPath);

                        executeTask(maskSaveTask);
                        executeTask(cutTask);
                        executeTask(croppedTask);
                        executeTask(originalTask);
                    }
                }
                super.onPostExecute(aVoid);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Before Honeycomb only serial execute exists; from Honeycomb on, the thread pool lets the
     * save tasks run in parallel. Completion order is therefore not fixed, which is why savedCount
     * counts completions.
     */
    private void executeTask(AsyncTask<Void, Void, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Used when the label selection changed after the last save. The recomposed bitmap is written
     * to editPath, a trimmed copy to cutPath, and then the chosen tool opens. extractPending is
     * cleared so later clicks take the normal path.
     */
    private void applyPendingAction(final Bitmap bitmap, final PendingAction pendingAction) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                loadingDialog = new ProgressDialogHelper(AICutActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Write failures are only logged, so the tool still opens with whatever files
                    // exist.
                    saveBitmap(bitmap, editPath);
                    Bitmap trimed = ImageUtils.trimTransparent(bitmap);
                    saveBitmap(trimed, cutPath);
                } catch (Exception e) {
                    Log.v("KM", "error in saving bitmap", e);
                    Crashlytics.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Cleared before dispatch so the smart-blend call below does not loop back here.
                extractPending = false;

                if (pendingAction.equals(PendingAction.EDIT)) {
                    openEditScreen();
                }

                if (pendingAction.equals(PendingAction.PASTE)) {
                    openPaste();
                }

                if (pendingAction.equals(PendingAction.COLORP_POP)) {
                    openColorPop();
                }

                if (pendingAction.equals(PendingAction.PORTRAIT)) {
                    openPortrait();
                }

                if (pendingAction.equals(PendingAction.CLONE)) {
                    openClone();
                }

                if (pendingAction.equals(PendingAction.MOTION_EFFECT)) {
                    openMotion();
                }

                if (pendingAction.equals(PendingAction.TEXT_EFFECTS)) {
                    openTextEffect();
                }

                if (pendingAction.equals(PendingAction.STATUE)) {
                    openStatue();
                }

                if (pendingAction.equals(PendingAction.MIRROR)) {
                    openMirror();
                }

                if (pendingAction.equals(PendingAction.CAMOUFLAGE)) {
                    openCamouflage();
                }

                if (pendingAction.equals(PendingAction.SPEECH)) {
                    openSpeech();
                }

                // The cut is saved now, so the click goes on to the background picker.
                if (pendingAction.equals(PendingAction.SMART_BLEND)) {
                    // Since extractPending is now false, this call takes the saveComplete branch,
                    // or re-posts code 4 until the saves finish.
                    onSmartBlendClicked(null);
                }

                super.onPostExecute(aVoid);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hands the cut to whoever needs it. A result_return launch returns cutPath without opening
     * the editor, a launchFromCrazart launch returns it the same way, and any other launch opens
     * the viewer with all three saved paths. This screen closes in every case.
     */
    private void finishWithResult() {
        if (getIntent().getBooleanExtra("result_return", false)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", cutPath);
            resultIntent.putExtra("open_advance_edit", false);
            setResult(RESULT_OK, resultIntent);
        } else if (getIntent().getBooleanExtra("launchFromCrazart", false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", cutPath);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Intent it = new Intent(this, CutPhotoViewerScreen.class);
            it.putExtra("imgPath", cutPath);
            it.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, editPath);
            it.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, originalPath);
            it.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, cutPath);
            it.putExtra("isLaunchFromCrazart", launchFromCrazart);
            startActivity(it);
        }

        finish();
    }

    /**
     * The empty .nomedia file marks the work folder so the platform media scanner skips its
     * images.
     */
    private void createNoMediaFile() {
        String baseFile = EditorConfig.advanceCutDir;
        new File(baseFile).mkdirs();
        String mediaFilePath = baseFile + File.separator + ".nomedia";
        File mediaFile = new File(mediaFilePath);
        if (!mediaFile.exists()) {
            try {
                mediaFile.createNewFile();
            } catch (IOException e) {
                Log.v("KM", "unable to save no media file", e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Copies every pixel into an int array, runs the native clean-up on it with threshold and the
     * given fixed arguments, and builds a new ARGB_8888 bitmap from what comes back. That array
     * must hold width × height entries.
     */
    private Bitmap removeBackground(Bitmap inputBitmap, int threshold) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        int pixels[] = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixels, -1, -1, width, height, threshold);
        Bitmap maskedImage = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        return maskedImage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save menu exists only for non-sticker result_return launches and starts hidden;
        // checkReturnResult shows it once a saveable result exists.
        if (getIntent().getBooleanExtra("result_return", false) && !getIntent().getBooleanExtra("isStickerCall", false)) {
            optionsMenu = menu;
            getMenuInflater().inflate(R.menu.menu_aicut, menu);
            optionsMenu.findItem(R.id.action_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Saving needs a return-data launch and either spare free uses or a purchase.
            // preparePaths then takes its three-export branch, which ends in finishWithResult.
            if (checkReturnResult() && (usageCount < freeLimit || InAppPurchaseHelper.hasPurchased(this))) {
                if (resultBitmap != null) {
                    loadingDialog = new ProgressDialogHelper(this);
                    preparePaths(resultBitmap);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and cancels both tasks so they do not touch views after destroy; the
        // service is unbound only if it had connected.
        stopFakeProgress();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (maskTask != null && !maskTask.isCancelled()) {
            maskTask.cancel(true);
        }
        if (billingService != null)
            unbindService(billingConnection);

        super.onDestroy();
    }

    /**
     * Prefers the count stored as text through ImageUtils.readData, falling back to preferences
     * when that is empty or not a number. For example, "7" gives 7, while "" or "x" reads the
     * preference value.
     */
    private void loadUsageCount() {
        try {
            String fileUsageCount = ImageUtils.readData();
            if (fileUsageCount != null && !TextUtils.isEmpty(fileUsageCount)) {
                usageCount = Integer.parseInt(fileUsageCount);
            } else {
                usageCount = PreferenceHelper.getAiScreenLaunchCount(this);
            }
        } catch (Exception e) {
            Log.v("KM", "Error: while parsing monitor launches", e);
            Crashlytics.logException(e);
            usageCount = PreferenceHelper.getAiScreenLaunchCount(this);
        }
    }

    /**
     * Adds one use, writes it to both stores read by loadUsageCount, and updates the
     * remaining-uses label for non-paying users with ads on. Example: freeLimit 10 and usageCount
     * 7 shows "(3)"; at 10 it shows "(0)", and above 10 the first branch also shows "(0)".
     */
    private void incrementUsage() {
        usageCount++;
        PreferenceHelper.setAiScreenLaunchCount(this, usageCount);
        ImageUtils.writeData("" + usageCount);
        if (!InAppPurchaseHelper.hasPurchased(this)) {
            if (AdClientInfo.isAdEnabled(getBaseContext())) {
                counterText.setVisibility(View.VISIBLE);
                if (usageCount > freeLimit) {
                    counterText.setText(" " + "(0) " + getString(R.string.txt_freeusesreamining) + getString(R.string.txt_upgradetopro));
                } else {
                    counterText.setText(" " + "(" + (freeLimit - usageCount) + ") " + getString(R.string.txt_freeusesreamining) + getString(R.string.txt_upgradetopro));
                }
            } else if (PreferenceHelper.getTier(this).equals("tier1") && !AdClientInfo.isAdEnabled(this)) {
                counterText.setVisibility(View.GONE);
            }
        } else {
            counterText.setVisibility(View.GONE);
        }

        if (freeLimit == noLimitMarker) {
            // After the first use with no cap, the limit becomes the largest int, so later checks
            // of usageCount < freeLimit always pass.
            freeLimit = Integer.MAX_VALUE;
            counterText.setVisibility(View.GONE);
        }

    }

    /**
     * Loads SKU details on the thread pool through the bound service and refreshes the price
     * labels when they arrive.
     */
    private void queryPurchases() {
        new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                loadPrices();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result code for the advanced editor opened by openEditScreen; it is handled in the non-OK
     * branch below.
     */
    private static final int REQUEST_POST_PROCESS = 145;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK results carry paths or purchase data onward; other results are handled in the
        // else branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The speech screen's output path is passed on to this screen's caller, which ends
                // this screen.
                case speechRequest:
                    if (intent != null) {
                        String outputPath = intent.getStringExtra("path");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("path", outputPath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;

                // Starts a purchase for the SKU the upgrade screen chose, or for a default SKU
                // when none was given; nothing happens while billing is unbound.
                case REQUEST_SUBSCRIBE:
                    if (intent != null && billingService != null) {
                        String purchaseType = intent.getStringExtra("purcaseType");
                        if (purchaseType == null)
                            purchaseType = "cutpaste.subscription.monthly01";
                        InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                    }
                    break;

                // A background picked for pasting opens the paste screen with the saved cut at
                // cutPath.
                case PASTE_REQUEST:
                    if (intent != null) {
                        String background = intent.getStringExtra("path");
                        String backgroundLicence = null;
                        if (intent.getStringExtra("licence") != null)
                            backgroundLicence = intent.getStringExtra("licence");
                        Intent it = new Intent();
                        it.setClass(this, PasteActivity.class);
                        it.putExtra("fromCutView", true);
                        it.putExtra("url", background);
                        it.putExtra("cutPath", cutPath);
                        it.putExtra("licence", backgroundLicence);
                        startActivity(it);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;

                // A background picked for smart blend opens the blend screen with the saved cut.
                case CALL_SMART_BLEND:
                    if (intent != null) {
                        String background = intent.getStringExtra("path");
                        String backgroundLicence = null;
                        if (intent.getStringExtra("licence") != null)
                            backgroundLicence = intent.getStringExtra("licence");
                        Intent it = new Intent();
                        it.setClass(this, SmartBlendScreen.class);
                        it.putExtra("licence", backgroundLicence);
                        it.putExtra("url", background);
                        it.putExtra("cutPath", cutPath);
                        startActivity(it);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;

                case CUT_PHOTO_REQUEST:
                    // Only launchFromCrazart launches kept this screen open after starting manual
                    // cut, so only they read the returned path.
                    if (launchFromCrazart) {
                        cutPath = intent.getStringExtra("path");
                        finishWithResult();
                    }
                    break;

                case GALLERY_REQUEST:
                    if (intent != null) {
                        // A new pick replaces the image path and its licence, then the whole
                        // extraction runs again through refreshLayoutState.
                        imageUrl = intent.getStringExtra("path");
                        String licence = intent.getStringExtra("licence");

                        // The new image's licence, or none, replaces the previous image's.
                        licenceKey = licence;

                        newImageButton.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);

                        if (!InAppPurchaseHelper.hasPurchased(this)) {
                            adBottomFrame.setVisibility(View.VISIBLE);
                            adContainer.setVisibility(View.GONE);
                            BannerAdLoader.loadBanner(adBottomFrame, this);
                        } else {
                            adBottomFrame.setVisibility(View.GONE);
                            adContainer.setVisibility(View.GONE);
                        }

                        refreshLayoutState();
                    }
                    break;

                // On success the purchase is stored locally, ads are turned off, the tools appear
                // and a report with usage figures is sent. Bad JSON only logs, leaving the screen
                // unchanged.
                case REQUEST_PURCHASE:
                    if (intent != null) {
                        int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                        String result = intent.getStringExtra("INAPP_PURCHASE_DATA");
                        String signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                        try {

                            JSONObject response = new JSONObject(result);

                            String productId = response.getString("productId");
                            InAppPurchaseHelper.setPurchased(AICutActivity.this, true);
                            if (response.has("orderId")) {
                                String orderId = response.getString("orderId");
                                InAppPurchaseHelper.setOrderId(AICutActivity.this, orderId);
                            }

                            bottomLayout.setVisibility(View.VISIBLE);
                            moreOptionsLayout.setVisibility(View.VISIBLE);
                            proButtonLayout.setVisibility(View.GONE);
                            proTier1Layout.setVisibility(View.GONE);

                            // Non-return launches save the cut now, since the tools have just
                            // become usable.
                            if (!checkReturnResult())
                                preparePaths(resultBitmap);

                            AdManager.setAdsDisabled(true);

                            response.put("RESULT", "SUCCESS");
                            response.put("RESPONSE_CODE", responseCode);
                            response.put("launchNumber", MainActivity.launchCount);
                            response.put("iapModel", MainActivity.iapMode);
                            response.put("isProspect", AdClientInfo.isProspect(this));
                            response.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                            response.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                            InAppPurchaseHelper.PurchaseReportTask task = new InAppPurchaseHelper.PurchaseReportTask(response);
                            task.execute();

                            Log.v("KM", "Success in purchasing :" + productId);
                        } catch (JSONException e) {
                            Log.v("KM", "Error finishing purchase", e);
                            Crashlytics.logException(e);
                        }
                    }
                    break;

                // A completed video reward only shows a toast here.
                case videoPurchaseRequest:
                    Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                    break;

                case REQUEST_UNLIMITED:
                case REQUEST_LIMITED:
                case REQUEST_EXTENDED_OFFER:
                    // An OK from any upgrade or offer screen reveals the tools for the current
                    // cut.
                    showResultScreen();
                    break;
            }

        } else {
            switch (requestCode) {
                case REQUEST_PURCHASE:
                    // Failed purchases are reported with a FAIL result; any exception, including
                    // one from a null intent, is caught and logged.
                    try {
                        Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + intent.getExtras());
                        JSONObject response = new JSONObject();
                        response.put("RESPONSE_CODE", intent.getExtras().getInt("RESPONSE_CODE"));
                        response.put("RESULT", "FAIL");
                        response.put("launchNumber", MainActivity.launchCount);
                        response.put("iapModel", MainActivity.iapMode);
                        response.put("isProspect", AdClientInfo.isProspect(this));
                        response.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                        response.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                        InAppPurchaseHelper.PurchaseReportTask task = new InAppPurchaseHelper.PurchaseReportTask(response);
                        task.execute();
                    } catch (Throwable e) {
                        Log.v("KM", "Error finishing purchase", e);
                        Crashlytics.logException(e);
                    }
                    break;

                case REQUEST_POST_PROCESS:
                    // If the editor removed the label image, the label spinner can no longer
                    // recompose, so it is hidden.
                    if (cutoutPath != null && !new File(cutoutPath).exists()) {
                        findViewById(R.id.layout_extract_options).setVisibility(View.GONE);
                    }
                    // The editor may have rewritten cutPath, so the view reloads it.
                    reloadResultImage();
                    break;

                case REQUEST_UNLIMITED:
                case REQUEST_LIMITED:
                    // Cancelling an upgrade screen closes this screen, since the tools were never
                    // shown.
                    if (resultCode == RESULT_CANCELED)
                        finish();
                    break;
            }
        }
    }

    /**
     * Reveals the tool bar and the label spinner for the current cut and starts saving it where
     * the launch calls for it. checkReturnResult returns the result_return flag, so the calls to
     * preparePaths below are mutually exclusive, and a plain result_return launch saves only
     * through the Save menu.
     */
    private void showResultScreen() {
        bottomLayout.setVisibility(View.VISIBLE);
        moreOptionsLayout.setVisibility(View.VISIBLE);
        if (InAppPurchaseHelper.hasPurchased(this)) {
            proButtonLayout.setVisibility(View.GONE);
            proTier1Layout.setVisibility(View.GONE);
        } else {
            // Non-paying users get either the banner or the pro buttons, depending on the ad
            // setting.
            setupAds();
        }

        if (!checkReturnResult())
            preparePaths(resultBitmap);

        if (stickerCall) {
            if (getIntent().getBooleanExtra("result_return", false))
                preparePaths(resultBitmap);
            showStickerControls();
        } else if (getIntent().getBooleanExtra("launchFromCrazart", false)) {
            if (getIntent().getBooleanExtra("result_return", false))
                preparePaths(resultBitmap);
        } else {
            stickerLayout.setVisibility(View.GONE);
            speechLayout.setVisibility(View.GONE);
        }
        setupExtractOptions();
    }

    /**
     * The editor result returns under REQUEST_POST_PROCESS so the view can reload the edited cut.
     */
    private void openEditScreen() {
        Intent it = new Intent(this, AdvanceEditScreen.class);
        it.putExtra("editimagepath", cutPath);
        startActivityForResult(it, REQUEST_POST_PROCESS);
    }

    /**
     * Pattern shared by the tool handlers. A changed label selection re-saves through
     * applyPendingAction. Finished saves open the tool and drop the waiting dialog. Otherwise a
     * dialog is shown and the handler's own code is posted to uiHandler, so this method runs again
     * until saveComplete turns true.
     */
    public void onEditClicked(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.EDIT);
        } else if (saveComplete) {
            openEditScreen();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // A sticker launch records cutPath as its result now, so it is returned when this
            // screen later finishes.
            if (stickerCall) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", cutPath);
                setResult(RESULT_OK, returnIntent);
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The tool that applyPendingAction opens after re-saving the cut.
     */
    public enum PendingAction {
        EDIT, PASTE, COLORP_POP, PORTRAIT, CLONE, MOTION_EFFECT, TEXT_EFFECTS, STATUE, MIRROR, CAMOUFLAGE, SPEECH, SMART_BLEND
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Glide-style load with both caches skipped, so a file rewritten at the same path is read
     * again rather than served from cache.
     */
    private void reloadResultImage() {
        if (cutPath != null) {
            if (checkerView != null) {
                GlideUtils.with(this).load(cutPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .placeholder(R.drawable.ic_loader_01).into(checkerView);
                checkerView.setMode(2, Color.TRANSPARENT);
            }
        }
    }

    private void openMirror() {
        Intent it = new Intent();
        it.setClass(this, DuplicateMirrorActivity.class);
        it.putExtra("path", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern as onEditClicked, using code 1 for the mirror tool.
     */
    public void onMirrorClicked(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.MIRROR);
        } else if (saveComplete) {
            openMirror();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Opens the background picker; the chosen background comes back under PASTE_REQUEST.
     */
    private void openPaste() {
        Intent it = new Intent(this, CompositeGalleryScreen.class);
        it.putExtra("isCutSelected", false);
        it.putExtra("isAiCutSelected", false);
        it.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        it.putExtra("title", getString(R.string.paste_title));

        startActivityForResult(it, PASTE_REQUEST);
    }

    public void onPasteClicked(View view) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.PASTE);
        } else if (saveComplete) {
            openPaste();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(2);
        }
    }

    private void openCamouflage() {
        Intent it = new Intent(this, CamouEffectScreen.class);
        it.putExtra("imgPath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 3; it opens the camouflage screen.
     */
    public void onBlendClicked(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.CAMOUFLAGE);
        } else if (saveComplete) {
            openCamouflage();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Saved cuts first need a background from the gallery; the pick returns under
     * CALL_SMART_BLEND, which opens the blend screen.
     */
    public void onSmartBlendClicked(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.SMART_BLEND);
        } else if (saveComplete) {
            final Intent it = new Intent(this, GalleryTabsPagerActivity.class);
            it.putExtra("isCutSelected", false);
            it.putExtra("title", getString(R.string.title_smart_blend));

            startActivityForResult(it, CALL_SMART_BLEND);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onBackPressed() {
        // Shows an interstitial if one is already loaded, then leaves normally.
        if (AdManager.isInterstitialReady(getApplication())) {
            AdManager.showInterstitial((Context) this);
        }
        super.onBackPressed();
    }

    /**
     * Each of these purchase buttons starts a purchase of one fixed SKU through the bound service;
     * billingService is null until the connection is made.
     */
    public void onClickSubscribeYearlyTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.yearly04");
    }

    public void onClickSubscribeFreeTrailTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly07");
    }

    public void onClickSubscribeLifeTimeTier1(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime04");
    }

    public void onFreeUpgrade(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.yearly03");
    }

    public void onClickSubscribeWeekly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.weekly04");
    }

    public void onClickSubscribeMonthly(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.monthly03");
    }

    public void onClickSubscribeYearly(View v) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.subscription.monthly03");
    }

    public void onClickSubscribeOneTime(View view) {
        InAppPurchaseHelper.purchase(billingService, this, "cutpaste.onetime02");
    }

    /**
     * Sticker launches return the saved cut path and close. There is no extractPending branch, so
     * a changed selection is not re-saved first.
     */
    public void onAddToStickerClicked(View v) {
        if (saveComplete) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Intent it = new Intent();
            it.putExtra("path", cutPath);
            setResult(RESULT_OK, it);
            finish();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            // Message 6 returns the cut's path once it is saved.
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Writes the original photo in the four-task save. Each completion raises savedCount, and the
     * fourth completion, from whichever task, sets saveComplete.
     */
    class ImageWriteTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public ImageWriteTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Recycled bitmaps are skipped, but the completion is still counted in onPostExecute.
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaved(aVoid);
            super.onPostExecute(aVoid);
        }

        protected void onSaved(Void aVoid) {
            savedCount++;
            if (savedCount == 4) {
                saveComplete = true;
                savedCount = 0;
            }
        }
    }

    /**
     * Plain write used for the crop, the label image and, in return-data launches, all three
     * outputs. Its counter check also ends return-data launches.
     */
    class ImageExportTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public ImageExportTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaved(aVoid);
            super.onPostExecute(aVoid);
        }

        protected void onSaved(Void aVoid) {
            savedCount++;
            if (savedCount == 4) {
                saveComplete = true;
                savedCount = 0;
            }

            // In a return-data launch only three tasks run, so the third completion finishes with
            // the result. In four-task saves the launch flags fail this check, so nothing happens
            // here.
            if (savedCount == 3) {
                boolean isReturnDataCall = getIntent().getBooleanExtra("result_return", false);
                if (isReturnDataCall && !getIntent().getBooleanExtra("isStickerCall", false)) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    finishWithResult();
                }
            }
        }
    }

    /**
     * Writes the trimmed cut to cutPath and closes the waiting dialog when it completes.
     */
    class ImageSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public ImageSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                bitmap = ImageUtils.trimTransparent(bitmap);
                saveBitmap(bitmap, path);
            } catch (Exception e) {
                Log.v("KM", "error in saving bitmap", e);
                Crashlytics.logException(e);
                // If trimming throws, the write is retried with the bitmap the task holds at that
                // point.
                saveBitmap(bitmap, path);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaved(aVoid);
            super.onPostExecute(aVoid);
        }

        protected void onSaved(Void aVoid) {
            // The dialog closes as soon as the cut itself is written, even if the other tasks are
            // still running.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            savedCount++;
            if (savedCount == 4) {
                saveComplete = true;
                savedCount = 0;
            }
        }
    }

    private void openPortrait() {
        Intent it = new Intent(this, PortaitModeScreen.class);
        it.putExtra("editimagepath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 12 for the portrait screen.
     */
    public void onPortraitClicked(View view) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.PORTRAIT);
        } else if (saveComplete) {
            openPortrait();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(12);
        }
    }

    /**
     * Same save-then-open pattern, using code 14 for the speech bubble screen.
     */
    public void onAddSpeechClicked(View view) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.SPEECH);
        } else if (saveComplete) {
            openSpeech();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(14);
        }
    }

    /**
     * Opened for a result, because its output path is returned to this screen's caller under
     * speechRequest.
     */
    private void openSpeech() {
        Intent it = new Intent(this, SpeechBubbleScreen.class);
        it.putExtra("editimagepath", cutPath);
        startActivityForResult(it, speechRequest);
    }

    private void openColorPop() {
        Intent it = new Intent(this, ColorPopActivity.class);
        it.putExtra("editimagepath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 7 for color pop.
     */
    public void onColorPopClicked(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.COLORP_POP);
        } else if (saveComplete) {
            openColorPop();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Starts the save itself if it has not started yet, then waits on saveComplete with code 11.
     * It has no extractPending branch and opens the text effect screen.
     */
    public void onPixleateClick(View v) {
        if (!pathsPrepared)
            preparePaths(resultBitmap);
        if (saveComplete) {
            Intent it = new Intent(this, TextEffectActivity.class);
            it.putExtra("editimagepath", cutPath);
            startActivity(it);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(11);
        }
    }

    private void openTextEffect() {
        Intent it = new Intent(this, TextEffectActivity.class);
        it.putExtra("editimagepath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 9 for text effects.
     */
    public void onTextEffect(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.TEXT_EFFECTS);
        } else if (saveComplete) {
            openTextEffect();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(9);
        }
    }

    private void openMotion() {
        Intent it = new Intent(this, MotionScreen.class);
        it.putExtra("editimagepath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 8 for motion.
     */
    public void onMotionClick(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.MOTION_EFFECT);
        } else if (saveComplete) {
            openMotion();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(8);
        }
    }

    private void openClone() {
        Intent it = new Intent(this, CloneEffectActivity.class);
        it.putExtra("imgPath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 10 for clone.
     */
    public void onCloneClick(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.CLONE);
        } else if (saveComplete) {
            openClone();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(10);
        }
    }

    private void openStatue() {
        Intent it = new Intent(this, StoneStatusScreen.class);
        it.putExtra("imgPath", cutPath);
        startActivity(it);
    }

    /**
     * Same save-then-open pattern, using code 13; it opens the statue screen.
     */
    public void onNeonClick(View v) {
        if (extractPending) {
            applyPendingAction(resultBitmap, PendingAction.STATUE);
        } else if (saveComplete) {
            openStatue();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }
            uiHandler.sendEmptyMessage(13);
        }
    }


    /**
     * Rebuilds resultBitmap from the stored label image, keeping only the checked labels, and
     * shows the trimmed result. Both source bitmaps are reloaded from their saved files if they
     * are no longer in memory.
     */
    private class MaskComposeTask extends AsyncTask<List<String>, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            if (AICutActivity.this != null && !AICutActivity.this.isFinishing()) {
                loadingDialog = new ProgressDialogHelper(AICutActivity.this);
            }
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(List<String>... params) {
            try {
                List<String> selectedItem = params[0];

                if (selectedItem.size() > 0) {
                    // The label image is reloaded from cutoutPath, which preparePaths wrote.
                    if (cutoutBitmap == null)
                        cutoutBitmap = BitmapFactory.decodeFile(cutoutPath);
                    Bitmap personLabel = SegmentColors.keepLabels(cutoutBitmap, selectedItem);

                    // The photo is reloaded from originalPath when it is no longer in memory.
                    if (baseBitmap == null)
                        baseBitmap = BitmapFactory.decodeFile(originalPath);

                    if (baseBitmap != null && personLabel != null) {
                        resultBitmap = ImageUtils.applyMask(baseBitmap, personLabel, baseBitmap.getWidth(), baseBitmap.getHeight());
                    }

                    // The mask is recycled once applied, since only the composed bitmap is kept.
                    if (personLabel != null) personLabel.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // On an empty selection or any failure the previous resultBitmap is returned, so the
            // view keeps the last cut.
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Shows a trimmed copy while resultBitmap stays full-size for the next save.
            checkerView.setImageBitmap(ImageUtils.trimTransparent(resultBitmap));
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Empties all three bars, shows step 1 of 3, and zeroes the step-2 estimate so a later timer
     * starts from 0.
     */
    private void resetProgress() {
        progressStep1Bar.setProgress(0);
        progressStep2Bar.setProgress(0);
        progressStep3Bar.setProgress(0);
        processMsgText.setText(String.format(getString(R.string.lbl_analyzing_photo), 1, 3));
        fakeElapsed = 0;
        fakeProgress = 0;
    }

    /**
     * Upload size bound used by runExtraction when decoding and scaling the photo.
     */
    private int maxWidth = 500, maxHeight = 500;
    /**
     * Path of the saved label image. preparePaths sets it, MaskComposeTask reloads from it, and
     * REQUEST_POST_PROCESS checks whether the file still exists.
     */
    private String cutoutPath;
}
