/*
 * Runs the home screen of a photo cut-and-paste app. It wires the tool tiles and the drawer, sends
 * each tool through a storage-permission gate to the gallery or editor that serves it, and passes
 * gallery picks on to the cut, AI cut, paste or blend editors. Each tool is named by an int code
 * that is also used as the permission request code, so the permission callback and the reject
 * screen's result can reopen the same tool through openFeature. Mode fields are set just before a
 * screen starts and read again when its result returns. It also binds the billing service, loads
 * ads and price labels, and handles purchase, restore and free-trial results.
 */
package com.km.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.AdsLoader;
import com.dexati.adclient.BannerAdLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.appintro.ui.mainTabs.intro.DefaultAppIntro;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.crazaart.CrazaartHomeActivity;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cutstickers.StickerHomeScreen;
import com.km.cutpaste.facecrop.FaceImageSelectionScreen;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.AicutInfoLoader;
import com.km.cutpaste.utimity.AnimationHelper;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.yourcreation.YourCreationListScreen;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.inapppurchase.RewardVideoManager;
import com.km.inapppurchase.SkuDetailsLoader;
import com.km.rating.RatingDialog;
import com.km.userdata.UserData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch handles every tile and button
 * registered in bindViews. It implements Animation.AnimationListener only to receive callbacks
 * from the go-pro zoom animation, and all three of those methods are empty.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Chooses what feature 124 opens: true goes to the refine list, false to the mirror list. Each
     * caller sets it right before openFeature(124), and the permission callback reads it again, so
     * a value set before a permission prompt is still in place when the grant arrives.
     */
    private boolean isRefineMode;
    /**
     * Null until billingConnection's onServiceConnected fires, and null again after a disconnect.
     * The purchase buttons show a retry toast while it is null, and onDestroy unbinds only when it
     * is set.
     */
    private IInAppBillingService billingService;


    /**
     * Home tool buttons found in bindViews. Each one uses this activity as its click listener, and
     * several have their selected state reset in updateButtonSelection after every resume.
     */
    AppCompatImageView cutPhotoButton, cutPhotoAiButton, advanceEditButton, createCollageButton, pastePhotoButton, moreToolsButton, settingButton, replicateMirrorButton;
    private AppCompatImageView helpFab, crazaartButton;
    /**
     * Go-pro badge. bindViews starts a zoom-in animation on it, a click opens the purchase screen,
     * and onCreate hides it once a purchase is recorded.
     */
    private AppCompatImageView goProFab;
    AppCompatImageView stickersButton;
    /**
     * The free-trial card and the main ad container are hidden in onCreate for purchasers,
     * together with the menu's upgrade block.
     */
    private CardView freeTrialCard;
    private LinearLayout adContainerMain;
    private LinearLayout autoCutContainer, refineCutContainer, quickPixContainer;
    private View mirrorLayout, stickersLayout;
    /**
     * Set to the paste title by openPasteGallery and sent as the titleKey extra by
     * openBackgroundPicker. It is still null if the picker opens before any paste has set it.
     */
    private String pasteTitle;
    /**
     * Read by the request-200 result to pick the next screen: true opens CutPhotoScreen, false
     * opens PasteActivity. The manual-cut gallery and the background picker both use code 200, so
     * this flag is what tells their results apart.
     */
    private boolean isCutMode;
    /**
     * Sent as the isCutSelected extra: true for both cut galleries, false when picking a paste
     * background.
     */
    private boolean isCutSelected;
    private boolean isCollageMode;
    private LinearLayout manualCutContainer;
    private LinearLayout createCollageContainer;
    private LinearLayout pastePhotoContainer;
    private LinearLayout moreToolsContainer;

    /**
     * Looked up again on every updatePriceLabels call instead of once in bindViews.
     */
    private TextView weeklyChargeText;
    /**
     * Static, so later instances and other classes see the last value written. onCreate sets
     * isIapPurchased on every launch. isSubscribed is assigned only on the non-purchased path, so
     * for purchasers it keeps whatever value it held before.
     */
    public static boolean isIapPurchased,isSubscribed;
    /**
     * launchCount is settled in onCreate, and iapMode is derived from it on the non-purchased
     * path. Both are copied into every purchase report built in onActivityResult.
     */
    public static int iapMode,launchCount;
    /**
     * Request code for the purchase screen and for the restore screen, whose results are read in
     * onActivityResult's first case. A final int field with a constant initializer is a
     * compile-time constant, which lets it serve as a case label there.
     */
    private final int purchaseRequestCode = 104;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Written on a worker thread by refreshButtonStates and read in its onPostExecute. AsyncTask
     * makes the background writes visible to the main thread at that point.
     */
    private boolean hasNoCutFiles;
    private boolean hasNoCreations;
    private TextView privacyText, termsText,cancelSubscriptionText;
    private LinearLayout autoFaceCutContainer;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // widgets on this screen can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Order matters here: bindViews must run before anything touches goProFab, freeTrialCard or
     * adContainerMain, because those fields are null until it does. After that, quick-start
     * actions open a tool, billing is bound, the launch count is settled, and the purchase flag
     * decides between hiding every upsell and loading ads, possibly followed by the purchase
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_nav);

        bindViews();
        setupDrawer();

        // Starts the network work for ads immediately. It completes later on worker threads while
        // the rest of onCreate continues.
        loadAdsIfDue();

        // The lookup is null-checked, so a layout without this id simply keeps the default text
        // style.
        TextView txtAutoErase = findViewById(R.id.txtautoerase);
        if (txtAutoErase != null) {
            txtAutoErase.setTypeface(null, Typeface.BOLD);
        }

        // Quick-start actions open a tool directly. The cut action goes to the AI cut gallery
        // (165), the refine action sets refine mode and opens feature 124, and the paste action
        // opens the paste flow (126). Any other action, including the launcher's, opens nothing
        // extra, and every path still goes through openFeature's permission gate.
        if ("com.km.cutpaste.utim.QUICKSTARTCUT".equals(getIntent().getAction())) {
            openFeature(165);
        } else if ("com.km.cutpaste.utim.QUICKSTARTREFINECUT".equals(getIntent().getAction())) {
            isRefineMode = true;
            openFeature(124);
        } else if ("com.km.cutpaste.utim.QUICKSTARTPASTE".equals(getIntent().getAction())) {
            openFeature(126);
        }
        // Binds the store's billing service by explicit package. Binding is asynchronous, so
        // billingService stays null after this call until billingConnection reports the
        // connection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);


        // Read before the branch below and used again by onBackPressed to decide whether an
        // interstitial may be shown.
        isIapPurchased = InAppPurchaseHelper.hasPurchased(this);
        // The launch info switches the rate prompt on; RatingDialog then counts this launch (same
        // key as the app's launch count), so it is counted once, and read back here.
        if (PreferenceHelper.isRatingEnabled(this)) {
            if ("2".equals(PreferenceHelper.getRatingStyle(this))) {
                RatingDialog.recordLaunchAndShowNew(this, 0);
            } else {
                RatingDialog.recordLaunchAndShow(this, 0);
            }
            launchCount = PreferenceHelper.getAppLaunchCount(this);
        } else {
            // Without the rating prompt, nothing else counts this launch, so this branch
            // increments the count itself and keeps the returned value.
            launchCount = PreferenceHelper.incrementAppLaunchCount(this);
        }
        // Purchasers: ads are switched off through AdManager for the application, every upsell
        // view is hidden, and the subscription is checked again later on the thread pool.
        if (isIapPurchased) {
            AdManager.setAdFree(getApplication(), true);
            goProFab.setVisibility(View.GONE);
            freeTrialCard.setVisibility(View.GONE);
            adContainerMain.setVisibility(View.GONE);
            findViewById(R.id.layout_iap_menu).setVisibility(View.GONE);
            // The Handler posts the check 3000 ms later on this thread. The task reads
            // billingService at the moment it runs, and that field is set only after
            // onServiceConnected has fired.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SubscriptionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 3000);
        } else {
            // Non-purchasers: AdManager is initialised whether or not ads are skipped. With ads,
            // the bottom banner container is shown and the upgrade row hidden. Without ads, the
            // banner loader still runs but receives a null container.
            boolean skipAds = AdClientInfo.shouldSkipAds(this);
            AdManager.init(getApplication());
            if (!skipAds) {
                FrameLayout adViewContainer = findViewById(R.id.adViewBottom);
                adViewContainer.setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.upgrade_layout)).setVisibility(View.GONE);
                BannerAdLoader.load((Activity) this, adViewContainer);
            } else {
                BannerAdLoader.load((Activity) this, (ViewGroup) null);
            }
            // A subscription flag enables reward videos even though no purchase is recorded.
            isSubscribed = InAppPurchaseHelper.isSubscribed(this);
            if (isSubscribed) {
                RewardVideoManager.setEnabled(this, true);
            }

            // The mode is computed from the count settled above and is logged together with it.
            iapMode = PreferenceHelper.getIapMode(this, launchCount);

            Log.v("KM", "Got launchTimes :" + launchCount + ", IAP Mode=" + iapMode);
            // The purchase screen opens only when ads are skipped, and then only if the preference
            // rule for this launch count allows it or this is past the second launch. For example,
            // launchCount 3 with skipAds true opens it even when shouldShowPurchase returns false,
            // while launchCount 2 opens it only through the rule.
            if (PreferenceHelper.shouldShowPurchase(this, launchCount) && skipAds) {
                InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            } else if (launchCount > 2 && skipAds) {
                InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }
    }

    /**
     * The fab toggles the start drawer. Selecting a navigation item only marks it checked and
     * closes the drawer, and returning true keeps it shown as selected; no item starts a screen
     * from here.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);

        ((AppCompatImageView) findViewById(R.id.fab_drawer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START,true);
                }
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                item.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs. It opens the AI cut flow (165) through the permission gate.
     */
    public void onAutoBackgroundClick(View v) {
        openFeature(165);
    }
    /**
     * Face-copy entry, feature 309. After the permission gate it opens the face image picker with
     * request code 209.
     */
    public void onFaceCopyClick(View v) {
        openFeature(309);
    }

    /**
     * Manual cut, feature 128. It leads to the gallery whose pick comes back on request code 200.
     */
    public void onManualClick(View view) {
        openFeature(128);
    }

    /**
     * Opens the remix home with surpriseKey set to true. No permission check runs on this path.
     */
    public void onRemixClick(View v) {
        Intent i = new Intent(MainActivity.this, CrazaartHomeActivity.class);
        i.putExtra("surpriseKey", true);
        startActivity(i);
    }

    /**
     * Shares a store link to this app through a chooser.
     */
    public void onShareClick(View v) {
        shareApp();
    }

    /**
     * Opens the privacy policy URL from resources in whatever app handles ACTION_VIEW.
     */
    public void onPrivacyClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(intent);
    }
    /**
     * If no app handles ACTION_VIEW for the URL, startActivity throws ActivityNotFoundException,
     * and nothing here catches it.
     */
    public void onAboutClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.appmaker.example/"));
        startActivity(intent);
    }

    /**
     * Builds plain text from the shared_by string, a space, share_link, this package name and a
     * URL-encoded referrer query, then puts one more space in front. The chooser makes the user
     * pick a target app each time instead of using a stored default.
     */
    private void shareApp() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        String appPackageName = getPackageName();
        intent.setType("text/plain");
        String url = getString(R.string.shared_by_dexati_app) + " " + getString(R.string.share_link) + appPackageName +
                "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";

        intent.putExtra(Intent.EXTRA_TEXT, " " + url);
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_app)));

    }

    /**
     * Skipped entirely without a network. The stored UserData object is read from the external
     * file store and handed to AdsLoader together with the application context, so the task keeps
     * no reference to this activity.
     */
    private void loadAds() {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            UserData userData = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.faceSwapFile);
            AdsLoader loader = new AdsLoader(this.getApplicationContext(), userData);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called from onServiceConnected once billingService is non-null. It loads SKU details on the
     * thread pool and refills the price texts when the listener fires, so until then the labels
     * show whatever getPriceText returned in bindViews.
     */
    private void checkPurchases() {
        // The loader receives the live billingService reference held at the time of this call.
        SkuDetailsLoader skuDetailsLoader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                updatePriceLabels();
            }
        });
        skuDetailsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches launch info at most once every three days. 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms,
     * which is computed in int without overflow before it is compared with the long difference. If
     * the last check was 4 days ago and a network is up, the info loader runs and calls loadAds
     * when it finishes. loadAds also runs at the end in every case, so in that situation it runs
     * twice.
     */
    private void loadAdsIfDue() {
        long lastAdsCheckTime = PreferenceHelper.getLastAiCutEnableDate(this);
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastAdsCheckTime) > (3 * 24 * 60 * 60 * 1000)) {
            if (NetworkUtils2.isNetworkAvailable(this)) {
                String url = "https://bond.appmaker.example/adserver/api/2/cutpastephotoslaunch";
                AicutInfoLoader aicutInfoLoader = new AicutInfoLoader(this, new AicutInfoLoader.AicutInfoListener() {
                    @Override
                    public void onInfoLoaded(UserData userData) {
                        loadAds();
                    }
                });
                // The URL is passed as the task's execute argument, not through its constructor.
                aicutInfoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
        loadAds();

    }

    /**
     * For non-purchasers, Back shows a ready interstitial instead of leaving. That press does not
     * close the screen; a later press leaves once no interstitial is ready.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isInterstitialReady(getApplication()) && !isIapPurchased) {
            AdManager.showInterstitial(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single gate for every tool that uses storage. The feature code is also the permission
     * request code, so the answer in onRequestPermissionsResult knows which tool to open. When
     * permission is already held it dispatches directly, and a code that matches no case does
     * nothing.
     */
    private void openFeature(final int feature) {
        int permissionCheckRW = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheckRW != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a snackbar explains why the permission is needed and
            // requests it only when the user taps its action. The indefinite length keeps the
            // snackbar up until then.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                feature);
                    }
                }).show();
            } else {
                // First request, or one the system no longer allows a rationale for: the request
                // goes straight out, and its answer arrives in onRequestPermissionsResult under
                // this feature code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature);
            }
        }
        // Permission already granted
        else {

            // Codes: 165 AI cut, 124 mirror or refine list, 125 creations, 128 manual cut, 126
            // paste, 300 collage, 301 more tools, 303 settings, 302 stickers, 309 face cut.
            switch (feature) {
                case 165:
                    openAiCutGallery();
                    break;
                case 124:
                    // With no saved cut images, both mirror and refine fall back to StartScreen
                    // instead of an empty list.
                    if (!isCutFolderEmpty()) {
                        // isRefineMode sets the list's purpose: false passes isMirror plus the
                        // mirror title, true passes only the refine title.
                        if (!isRefineMode) {
                            Intent mirrorIntent = new Intent();
                            mirrorIntent.putExtra("isMirror", true);
                            mirrorIntent.putExtra("title", getString(R.string.title_mirror));
                            mirrorIntent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
                            startActivity(mirrorIntent);
                        } else {
                            Intent in = new Intent();
                            in.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
                            in.putExtra("title", getString(R.string.title_cut_photo_refine));
                            startActivity(in);
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, StartScreen.class);
                        startActivity(intent);
                    }
                    break;
                case 125:

                    openCreations();

                    break;

                case 128:
                    openCutPhotoGallery();
                    break;

                case 126:
                    openPasteGallery();
                    break;

                case 300:
                    Intent intentCreate = new Intent(MainActivity.this, CreateCollageScreen.class);
                    startActivity(intentCreate);
                    break;
                case 301:
                    Intent moretools = new Intent();
                    moretools.setClass(MainActivity.this, MoreToolsActivity.class);
                    startActivity(moretools);
                    break;
                case 303:
                    Intent i = new Intent(MainActivity.this, SettingScreen.class);
                    startActivity(i);
                    break;
                case 302:
                    startActivity(new Intent(MainActivity.this, StickerHomeScreen.class));
                    break;
                case 309:
                    Intent aiCutIntent = new Intent(this, FaceImageSelectionScreen.class);
                    aiCutIntent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
                    aiCutIntent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_CUT.toString());
                    aiCutIntent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
                    startActivityForResult(aiCutIntent, 209);
                    break;

            }
        }
    }

    /**
     * Sets the cut-mode flags before launching, so the request-200 result sends the chosen photo
     * to CutPhotoScreen. The gallery receives the manual-cut feature type and the cropped call
     * type.
     */
    private void openCutPhotoGallery() {
        Intent in = new Intent(MainActivity.this, CompositeGalleryScreen.class);
        isCutMode = true;
        isCollageMode = false;
        isCutSelected = true;
        in.putExtra("isCutSelected", true);
        in.putExtra("isAiCutSelected", false);
        in.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        in.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.MANUAL_CUT.toString());
        in.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(in, 200);
    }
    /**
     * Sets the same flags as the manual gallery but marks AI cut and uses request code 222. That
     * result always opens AICutActivity, whatever isCutMode holds.
     */
    private void openAiCutGallery() {
        Intent in = new Intent(MainActivity.this, CompositeGalleryScreen.class);
        isCutMode = true;
        isCollageMode = false;
        isCutSelected = true;
        in.putExtra("isCutSelected", true);
        in.putExtra("isAiCutSelected", true);
        in.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        in.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.AI_CUT.toString());
        in.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
        startActivityForResult(in, 222);
    }

    /**
     * Paste needs a saved cut to place, so an empty cut folder opens StartScreen instead.
     * Otherwise all three mode flags are cleared, so the background returns on code 200 and goes
     * to PasteActivity.
     */
    private void openPasteGallery() {
        if (!isCutFolderEmpty()) {
            isCutMode = false;
            isCollageMode = false;
            isCutSelected = false;
            pasteTitle = getString(R.string.paste_title);
            openBackgroundPicker();
        } else {
            Intent intent = new Intent(MainActivity.this, StartScreen.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the list of saved creations, or StartScreen2 when the creations folder is missing,
     * unlistable or empty.
     */
    private void openCreations() {
        if (!isCreationFolderEmpty()) {
            Intent intent = new Intent(MainActivity.this, YourCreationListScreen.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MainActivity.this, StartScreen2.class);
            startActivity(intent);
        }
    }

    /**
     * An empty result array, as from an interrupted request, or a denied first entry opens the
     * permission-reject screen under the same code. Only grantResults[0] is read because each
     * request asks for a single permission. On a grant, the switch reopens the matching tool
     * directly rather than going back through openFeature.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionReject(requestCode);
        } else {
            switch (requestCode) {
                case 165:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAiCutGallery();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 124:

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Repeats openFeature's mirror-or-refine choice with an inline check of
                        // the cut folder. After opening the screen, a short snackbar also confirms
                        // the grant.
                        File file = new File(EditorConfig.cutDir);
                        if (file.exists() && file.listFiles().length > 0) {
                            if (!isRefineMode) {
                                Intent mirrorIntent = new Intent();
                                mirrorIntent.putExtra("isMirror", true);
                                mirrorIntent.putExtra("title", getString(R.string.title_mirror));
                                mirrorIntent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
                                startActivity(mirrorIntent);
                            } else {
                                Intent refineIntent = new Intent();
                                refineIntent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
                                refineIntent.putExtra("title", getString(R.string.title_cut_photo_refine));
                                startActivity(refineIntent);
                            }
                        } else {
                            Intent in = new Intent(MainActivity.this, StartScreen.class);
                            startActivity(in);
                        }

                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permision_available_rw,
                                Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 125:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCreations();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;


                case 128:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCutPhotoGallery();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 126:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openPasteGallery();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;

                case 300:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intentCreate = new Intent(MainActivity.this, CreateCollageScreen.class);
                        startActivity(intentCreate);
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;

                case 301:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent moretools = new Intent();
                        moretools.setClass(MainActivity.this, MoreToolsActivity.class);
                        startActivity(moretools);
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 303:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(MainActivity.this, SettingScreen.class);
                        startActivity(i);
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 302:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(MainActivity.this, StickerHomeScreen.class));
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;
                case 309:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent aiCutIntent = new Intent(this, FaceImageSelectionScreen.class);
                        aiCutIntent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
                        aiCutIntent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_CUT.toString());
                        aiCutIntent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.CROPPED.toString());
                        startActivityForResult(aiCutIntent, 209);
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    break;

                // Code 123 only reports the outcome with a snackbar and returns, so unlike the
                // other codes it skips the super call below.
                case 123:
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permision_available_rw,
                                Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_main_parent), R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageUtils.openAppSettings(MainActivity.this);
                            }
                        }).show();
                    }
                    return;
            }
        }

        // Reached after every handled code except 123, and also after the reject screen has been
        // started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Must run after setContentView. Any id missing from the layout leaves a null field, and the
     * setOnClickListener or setVisibility call on it then throws a NullPointerException.
     */
    private void bindViews() {

        cutPhotoButton = findViewById(R.id.btn_cut_photo);
        cutPhotoAiButton = findViewById(R.id.btn_cut_photo_ai);
        advanceEditButton = findViewById(R.id.btn_advance_edit);
        createCollageButton = findViewById(R.id.btn_create_collage);
        pastePhotoButton = findViewById(R.id.btn_paste_photo);
        moreToolsButton = findViewById(R.id.moretools);
        settingButton = findViewById(R.id.btn_setting);
        helpFab = findViewById(R.id.fab_help);
        replicateMirrorButton = findViewById(R.id.btn_replicate_mirror);
        stickersButton = findViewById(R.id.btn_stickers);
        goProFab = findViewById(R.id.fab_enable_go_pro);
        freeTrialCard = findViewById(R.id.btn_free_trial);
        adContainerMain = findViewById(R.id.adViewBottomMain);
        crazaartButton = findViewById(R.id.btn_crazaart);

        autoCutContainer = findViewById(R.id.autoCutButtonCotainer);
        quickPixContainer = findViewById(R.id.quickPixButtonCotainer);

        mirrorLayout = findViewById(R.id.layoutMirror);
        stickersLayout = findViewById(R.id.layoutStickers);
        refineCutContainer = findViewById(R.id.refine_cut_container);
        manualCutContainer = findViewById(R.id.manual_cut_container);
        createCollageContainer = findViewById(R.id.create_collage_container);
        pastePhotoContainer = findViewById(R.id.paste_photo_container);
        moreToolsContainer = findViewById(R.id.layout_more_tools);
        privacyText = findViewById(R.id.txt_privacy);
        termsText = findViewById(R.id.txt_terms);
        cancelSubscriptionText = findViewById(R.id.txt_cancel_subscription);
        // The menu go-pro button is registered only here. onClick handles it like the free-trial
        // card, buying the weekly plan for the current tier.
        findViewById(R.id.button_go_pro_menu).setOnClickListener(this);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(intent);
            }
        });
        cancelSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.cancel_url)));
                startActivity(intent);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.terms_url)));
                startActivity(intent);
            }
        });

        autoFaceCutContainer = findViewById(R.id.layout_auto_face_cut);

        autoCutContainer.setOnClickListener(this);
        quickPixContainer.setOnClickListener(this);
        mirrorLayout.setOnClickListener(this);
        stickersLayout.setOnClickListener(this);
        refineCutContainer.setOnClickListener(this);

        manualCutContainer.setOnClickListener(this);
        createCollageContainer.setOnClickListener(this);
        pastePhotoContainer.setOnClickListener(this);
        moreToolsContainer.setOnClickListener(this);

        // Exactly one of the stickers and mirror tiles is visible: stickers when
        // ImageUtils.isWhatsAppInstalled reports true, mirror otherwise.
        if (ImageUtils.isWhatsAppInstalled(this)) {
            stickersLayout.setVisibility(View.VISIBLE);
            mirrorLayout.setVisibility(View.GONE);
        } else {
            stickersLayout.setVisibility(View.GONE);
            mirrorLayout.setVisibility(View.VISIBLE);
        }

        quickPixContainer.setVisibility(View.VISIBLE);
        autoCutContainer.setVisibility(View.VISIBLE);
        helpFab.setVisibility(View.VISIBLE);

        // Fills the price labels now from whatever getPriceText returns. They are filled again
        // after the SKU details load.
        updatePriceLabels();
        crazaartButton.setOnClickListener(this);
        cutPhotoButton.setOnClickListener(this);
        cutPhotoAiButton.setOnClickListener(this);
        advanceEditButton.setOnClickListener(this);
        createCollageButton.setOnClickListener(this);
        pastePhotoButton.setOnClickListener(this);
        helpFab.setOnClickListener(this);
        moreToolsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        replicateMirrorButton.setOnClickListener(this);


        goProFab.setOnClickListener(this);
        freeTrialCard.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        autoFaceCutContainer.setOnClickListener(this);

        // View.setBackgroundTintList exists only from API 21, hence the Lollipop guard. Older
        // devices keep their untinted backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cutPhotoButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            advanceEditButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            createCollageButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            pastePhotoButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            moreToolsButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
            replicateMirrorButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
        }

        // Starts the zoom-in animation on the go-pro badge with this activity as listener; the
        // callbacks it receives are the empty methods further down.
        AnimationHelper.startAnimation(this, goProFab, R.anim.anim_zoom_in, this);
    }

    /**
     * Tier "tier1" shows the weekly07 price and every other tier the weekly05 price, in three
     * places: the weekly text, the menu text and the subscription info. getIapTier must not return
     * null, since equals is called on its result. ScrollingMovementMethod lets the subscription
     * info text scroll inside its view.
     */
    private void updatePriceLabels() {
        weeklyChargeText = findViewById(R.id.text_view_weekly_charge);
        TextView tvSubscriptionInfo = findViewById(R.id.tv_subscription_info);
        tvSubscriptionInfo.setMovementMethod(new ScrollingMovementMethod());
        TextView weeklyChargeMenu = findViewById(R.id.text_view_weekly_charge_menu);
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            weeklyChargeText.setText(String.format(getString(R.string.iap_price_weekly), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
            weeklyChargeMenu.setText(String.format(getString(R.string.upgradenodialog_ai_cut), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
            tvSubscriptionInfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
        } else {
            weeklyChargeText.setText(String.format(getString(R.string.iap_price_weekly), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
            weeklyChargeMenu.setText(String.format(getString(R.string.upgradenodialog_ai_cut), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
            tvSubscriptionInfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }
    }


    /**
     * Several ids lead to the same feature code; for example, btn_cut_photo and
     * manual_cut_container both open 128. The refine and mirror entries set isRefineMode before
     * calling openFeature(124), because that method reads the field rather than taking the mode as
     * an argument.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cut_photo_ai:
                openFeature(165);
                break;

            case R.id.btn_crazaart:

                startActivity(new Intent(MainActivity.this, CrazaartHomeActivity.class));

                break;
            case R.id.btn_cut_photo:
                openFeature(128);

                break;

            case R.id.btn_advance_edit:
                isRefineMode = true;
                openFeature(124);

                break;

            case R.id.btn_create_collage:
                openFeature(300);
                break;

            case R.id.btn_paste_photo:
                openFeature(126);
                break;
            case R.id.quickPixButtonCotainer:
                startActivity(new Intent(MainActivity.this, CrazaartHomeActivity.class));
                break;
            case R.id.manual_cut_container:
                openFeature(128);
                break;
            case R.id.autoCutButtonCotainer:
                openFeature(165);
                break;
            case R.id.refine_cut_container:
                isRefineMode = true;
                openFeature(124);

                break;

            case R.id.create_collage_container:
                openFeature(300);

                break;
            case R.id.paste_photo_container:
                openFeature(126);
                break;

            case R.id.layout_more_tools:
            case R.id.moretools:
                openFeature(301);
                break;
            case R.id.btn_setting:
                openFeature(303);
                break;
            case R.id.fab_help:
                Intent appIntent = new Intent(this, DefaultAppIntro.class);
                appIntent.putExtra("fromInner", true);
                startActivity(appIntent);
                break;
            case R.id.btn_replicate_mirror:
                isRefineMode = false;
                openFeature(124);
                break;
            case R.id.layoutMirror:
                isRefineMode = false;
                openFeature(124);
                break;
            case R.id.btn_stickers:
                openFeature(302);
                break;
            case R.id.layoutStickers:
                openFeature(302);
                break;
            // The badge opens the purchase screen, whose choice comes back on purchaseRequestCode.
            // The menu button and the free-trial card buy directly below.
            case R.id.fab_enable_go_pro:
                InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
                break;
            case R.id.button_go_pro_menu:
            case R.id.btn_free_trial:
            case R.id.button_go_pro:
                // A direct purchase needs a connected billing service. Before onServiceConnected,
                // or after a disconnect, a retry toast appears instead. The SKU follows the same
                // tier rule as the price labels.
                if (billingService != null) {
                    if (PreferenceHelper.getIapTier(MainActivity.this).equals("tier1")) {
                        InAppPurchaseHelper.purchase(billingService, MainActivity.this, "cutpaste.subscription.weekly07");
                    } else {
                        InAppPurchaseHelper.purchase(billingService, MainActivity.this, "cutpaste.subscription.weekly05");
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.retry_tobuy), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.layout_auto_face_cut:
                openFeature(309);
                break;
        }

    }

    /**
     * Public, and reads isCutSelected and pasteTitle as they stand, so a caller must set them
     * first, as openPasteGallery does. The background call type returns on code 200, where
     * isCutMode decides the next screen.
     */
    public void openBackgroundPicker() {
        Intent in = new Intent(MainActivity.this, CompositeGalleryScreen.class);
        in.putExtra("isCutSelected", isCutSelected);
        in.putExtra("title", getString(R.string.paste_title));
        in.putExtra("titleKey", pasteTitle);
        in.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(in, 200);
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; any other result code gets only the
     * superclass call. Each branch wraps its work in try/catch and logs failures to Crashlytics
     * instead of letting them crash the home screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case purchaseRequestCode: {
                    try {
                        if (data != null) {
                            // The extra key is read as spelled. When it is absent, the monthly01
                            // SKU is assumed. The value is a restore marker, a free-trial marker,
                            // the dialog marker, or any other string, which is taken as a SKU to
                            // buy.
                            String purchaseType = data.getStringExtra("purcaseType");
                            if (purchaseType == null) {
                                purchaseType = "cutpaste.subscription.monthly01";
                            }
                            Log.v("KM", "Got Purchase result :" + purchaseType);

                            // A successful restore restarts this activity so that onCreate reads
                            // the purchase state again. A failed restore opens
                            // RestorePurchaseActivity under the same request code, so its answer
                            // comes back through this same case.
                            if (purchaseType.equals("cutpaste.restore")) {
                                if (InAppPurchaseHelper.restorePurchase(billingService, this)) {
                                    Intent intent = new Intent(this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent restoreiIntent = new Intent(this, RestorePurchaseActivity.class);
                                    startActivityForResult(restoreiIntent, purchaseRequestCode);
                                }
                            } else if (purchaseType.equals("cutpaste.freetrail")) {
                                // Shows the in-app free-trial dialog, whose upgrade button tries a
                                // restore before buying.
                                showFreeTrialDialog();
                            } else if (purchaseType.equals("freetrail.show.dialog")) {
                                // The dialog is handled by the purchase screen
                            } else {
                                InAppPurchaseHelper.purchase(billingService, this, purchaseType);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }
                    break;
                }

                // Purchase completion. purchaseData must be JSON containing productId, or a
                // JSONException skips everything after that point. On success, the optional
                // orderId is stored, the purchase flag is set, launch and usage figures are added
                // to the same object and reported in the background, and the activity restarts so
                // that onCreate runs its purchased branch.
                case 2001:

                    try {
                        Log.v("KM", "Second Purchase result :" + data);
                        if (data != null) {
                            // RESPONSE_CODE defaults to 0 when the extra is absent.
                            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                            try {
                                JSONObject jo = new JSONObject(purchaseData);
                                String sku = jo.getString("productId");
                                if(jo.has("orderId")){
                                    InAppPurchaseHelper.setOrderId(this,jo.getString("orderId"));
                                }
                                InAppPurchaseHelper.setPurchased(this, true);
                                jo.put("RESULT", "SUCCESS");
                                jo.put("RESPONSE_CODE", responseCode);
                                jo.put("launchNumber", launchCount);
                                jo.put("iapModel", iapMode);
                                jo.put("isProspect", AdClientInfo.isProspect(this));
                                jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                                jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                                // The report is sent with the plain execute call, so it runs on
                                // AsyncTask's default executor rather than the thread pool used
                                // elsewhere in this class.
                                new InAppPurchaseHelper.PurchaseReportTask(jo).execute();
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                Log.v("KM", "Success in purcahsing :" + sku);
                            } catch (JSONException e) {
                                Log.v("KM", "Error finishing purchase", e);
                                Crashlytics.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }
                    break;
                // Shared result for the manual-cut gallery and the paste background picker. The
                // chosen path is forwarded as url along with the flags last set. For example,
                // after openPasteGallery isCutMode is false, so PasteActivity receives iscut
                // false. A null data marks this activity's own result as cancelled.
                case 200: {
                    try {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            // The conditional yields exactly what getStringExtra returns, which is
                            // null when the extra is missing.
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;

                            Intent intent = new Intent();
                            if (isCutMode) {
                                intent.setClass(this, CutPhotoScreen.class);
                            } else {
                                intent.setClass(this, PasteActivity.class);
                            }
                            intent.putExtra("url", path);
                            intent.putExtra("iscut", isCutMode);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollageMode);
                            startActivity(intent);
                        } else {
                            MainActivity.this.setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }

                    break;
                }

                // AI cut result: it always opens AICutActivity and passes isCutMode, which
                // openAiCutGallery set to true.
                case 222: {
                    try {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;

                            Intent intent = new Intent();
                            intent.setClass(this, AICutActivity.class);

                            intent.putExtra("url", path);
                            intent.putExtra("iscut", isCutMode);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollageMode);
                            startActivity(intent);
                        } else {
                            MainActivity.this.setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }

                    break;
                }
                // Smart-blend pick: forwards path and licence to SmartBlendScreen. No mode flags
                // are sent.
                case 201: {
                    try {
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;

                            Intent intent = new Intent();
                            intent.setClass(this, SmartBlendScreen.class);
                            intent.putExtra("licence", licence);
                            intent.putExtra("url", path);
                            startActivity(intent);
                        } else {
                            MainActivity.this.setResult(RESULT_CANCELED);
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }
                    break;
                }
                // The reject screen returns the feature it was shown for, and retryFeature runs
                // openFeature again, which checks permission anew and may prompt again. A missing
                // extra gives 0, which matches no case in openFeature's switch.
                case 310:
                    try {
                        if (data != null) {
                            int feature = data.getIntExtra("permission_request_for_feature", 0);
                            retryFeature(feature);
                        }
                    } catch (Exception e) {
                        Log.v("KM", "Error on Activity result", e);
                        Crashlytics.logException(e);
                    }
                    break;

            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled purchase (2001) is reported as FAIL with the same figures. A null data
            // throws inside the try and is only logged. Cancelling the reject screen (310) closes
            // the home screen.
            switch (requestCode) {
                case 2001:
                    try {
                        Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                        JSONObject jo = new JSONObject();
                        jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                        jo.put("RESULT", "FAIL");
                        jo.put("launchNumber", launchCount);
                        jo.put("iapModel", iapMode);
                        jo.put("isProspect", AdClientInfo.isProspect(this));
                        jo.put("aiCutUsage", PreferenceHelper.getAiScreenLaunchCount(this));
                        jo.put("faceCopyUsage", PreferenceHelper.getFaceCopyUsage(this));
                        new InAppPurchaseHelper.PurchaseReportTask(jo).execute();
                    } catch (Throwable t) {
                        Log.v("KM", "Error finishing purchase", t);
                        Crashlytics.logException(t);
                    }

                    break;
                case 310:
                    finish();
                    break;
            }
        }
    }


    /**
     * True when the cut directory is missing, cannot be listed (listFiles returns null for a
     * non-directory or an I/O error), or has no entries. Any entry, even a subfolder, counts as
     * content. Called both on the main thread and on the refresh worker.
     */
    private boolean isCutFolderEmpty() {
        boolean isEmptyFolder = true;
        File cutDir = new File(EditorConfig.cutDir);
        if (cutDir.exists() && cutDir.listFiles() != null && cutDir.listFiles().length > 0) {
            isEmptyFolder = false;
        }
        return isEmptyFolder;
    }

    /**
     * Builds the creations path from the external storage root plus the image_path string, then
     * drops the last six characters. For example, a 40-character combined string becomes its first
     * 34. The combined string must be at least six characters long or substring throws. The folder
     * counts as empty when it cannot be listed, is missing, or has no entries.
     */
    private boolean isCreationFolderEmpty() {
        boolean isEmptyFolder = true;
        String imagePath1 = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);

        String imagePath = imagePath1.substring(0, imagePath1.length() - 6);
        File creationDir = new File(imagePath);
        if (creationDir.listFiles() != null && imagePath.length() > 0 && creationDir.exists() && creationDir.listFiles().length > 0) {
            isEmptyFolder = false;
        }
        return isEmptyFolder;
    }

    /**
     * Required by Animation.AnimationListener for the go-pro zoom. Nothing here reacts to the
     * animation's start, end or repeat.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Refreshes tile selection each time the screen comes back, so a cut saved in another screen
     * enables the tiles that need one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshButtonStates();
    }

    /**
     * The folder checks touch storage, so they run on the thread pool. onPostExecute runs on the
     * main thread, where views may be changed. The raw AsyncTask type is used with Object
     * parameters.
     */
    private void refreshButtonStates() {


        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                hasNoCutFiles = isCutFolderEmpty();
                hasNoCreations = isCreationFolderEmpty();

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                updateButtonSelection();

                super.onPostExecute(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The cut tile is always selected, and so are collage and more tools. Without saved cuts, the
     * advance edit, paste and mirror tiles are deselected; these are the tiles whose features fall
     * back to StartScreen when no cut exists.
     */
    private void updateButtonSelection() {

        cutPhotoButton.setSelected(true);

        if (hasNoCutFiles) {
            advanceEditButton.setSelected(false);
            pastePhotoButton.setSelected(false);
            createCollageButton.setSelected(true);
            moreToolsButton.setSelected(true);
            replicateMirrorButton.setSelected(false);
        } else {
            advanceEditButton.setSelected(true);
            createCollageButton.setSelected(true);
            moreToolsButton.setSelected(true);
            pastePhotoButton.setSelected(true);
            replicateMirrorButton.setSelected(true);
        }
    }

    /**
     * The field initializer runs before onCreate, so the connection object already exists when
     * bindService is called. On connect it converts the binder and starts the SKU load; on
     * disconnect it clears the field that the purchase buttons and onDestroy check.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            if (billingService != null) {
                checkPurchases();
            }
        }
    };

    /**
     * Unbinds only while billingService is set. After onServiceDisconnected the field is null and
     * unbindService is not called.
     */
    @Override
    protected void onDestroy() {
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }


    /**
     * Shows a title-less dialog with the current tier's weekly price. Its upgrade button first
     * tries to restore a purchase and restarts this activity if that works; otherwise it dismisses
     * and starts a purchase. The window is sized to 80% of screen width and 40% of height and
     * centred; on a 1080 x 1920 pixel screen that gives 864 x 768.
     */
    private void showFreeTrialDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        final TextView txtWeekly = dialog.findViewById(R.id.txt_weekly);

        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            txtWeekly.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(MainActivity.this, "cutpaste.subscription.weekly07")));
        } else {
            txtWeekly.setText(getString(R.string.after_that, InAppPurchaseHelper.getPriceText(MainActivity.this, "cutpaste.subscription.weekly05")));
        }

        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InAppPurchaseHelper.restorePurchase(billingService, MainActivity.this)) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    dialog.dismiss();
                    // Buys the plan whose price the dialog shows (weekly07 for tier1).
                    InAppPurchaseHelper.purchase(billingService, MainActivity.this, PreferenceHelper.getIapTier(MainActivity.this).equals("tier1")
                            ? "cutpaste.subscription.weekly07" : "cutpaste.subscription.weekly05");
                }
            }
        });

        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = (int) (displaymetrics.widthPixels * 0.80f);
        int height = (int) (displaymetrics.heightPixels * 0.40f);

        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        // The attributes are applied after show(). The copy taken earlier keeps the window's other
        // settings and changes only size and gravity.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Starts the explanation screen with the feature code. Its result returns as request 310 and
     * either retries the feature or closes this screen.
     */
    private void showPermissionReject(int featureId) {
        Intent intent = new Intent(MainActivity.this, PermissionRejectActivity.class);
        intent.putExtra("permission_request_for_feature", featureId);
        startActivityForResult(intent, 310);
    }

    /**
     * Goes back through openFeature, so the permission is checked again rather than assumed.
     */
    private void retryFeature(int feature) {
        openFeature(feature);
    }

    /**
     * Asks the billing helper on a worker thread whether the subscription is still active. If it
     * is not, the purchase flag is cleared, so the next onCreate takes the non-purchased branch.
     * The current screen keeps its upsell views hidden, because onPostExecute only forwards the
     * result to an empty method.
     */
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.v("KM", "Checking if subscription is still active");
            if (InAppPurchaseHelper.isSubscriptionActive(billingService, MainActivity.this)) {
                Log.v("KM", "Subscription still Active");
                return true;
            } else {
                InAppPurchaseHelper.setPurchased(MainActivity.this, false);
                Log.v("KM", "Subscription no longer Active");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubscriptionChecked(result);
        }

        protected void onSubscriptionChecked(Boolean isActive) {

        }
    }
    /**
     * Opens the subscription cancellation URL from resources, the same target as
     * cancelSubscriptionText's listener.
     */
    public void onUnSubClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.cancel_url)));
        startActivity(intent);
    }
}
