/*
 * Hosts a menu of extra editing tools: cover makers for several social networks, photo filters,
 * mirror, blend, neon and smart blend effects, a meme creator, a sticker maker and a list of saved
 * creations. Each click handler starts another screen, sometimes only after a purchase check or a
 * rewarded video, or first runs a gallery pick whose result onActivityResult forwards to the real
 * editor. A bound billing service is shared by the purchase, restore and trial dialog paths and is
 * null until the connection callback fires. The boolean pending flags carry a chosen cover across
 * a rewarded video, and onResume reads them to open that cover.
 */
package com.km.cutpaste;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.dexati.adclient.UserStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.covercreation.CoverCreationScreen;
import com.km.cutpaste.cutstickers.StickerHomeScreen;
import com.km.cutpaste.filters.FilterActivity;
import com.km.cutpaste.memecreator.MemeCreatorActivity;
import com.km.cutpaste.memecreator.MemeCreatorActivityOld;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.yourcreation.YourCreationListScreen;
import com.km.inapppurchase.RewardGrantListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreToolsActivity extends AppCompatActivity {
    /**
     * Only matched in onActivityResult, where any OK result with this code shows a toast.
     */
    private final int videoProRequestCode = 20004;
    /**
     * Used both for the purchase screen and for the restore screen started from its result, so a
     * restore result comes back through the same case in onActivityResult.
     */
    private final int purchaseRequestCode = 204;


    Toolbar toolbar;
    /**
     * Icons whose images setupSocialIcons swaps between a cover look and a video look.
     */
    private AppCompatImageView facebookIcon, twitterIcon, linkedinIcon, whatsappIcon, youtubeIcon;
    /**
     * Null until billingConnection connects and again after it disconnects; onDestroy unbinds only
     * while it is non-null.
     */
    private IInAppBillingService billingService;
    /**
     * Set by a cover click when nothing has been purchased and cleared only by clearPendingFlags;
     * resumePendingActions acts on them only once manualTrialPending is also true.
     */
    private boolean whatsappPending, linkedinPending, twitterPending, youtubePending, memePending, facebookPending;

    /**
     * Becomes true only inside a reward callback from the manual free trial dialog; it is the gate
     * for resumePendingActions.
     */
    private boolean manualTrialPending;
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources resolve in every activity using the compat delegate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The support action bar is set from the toolbar before its home options are touched,
        // because getSupportActionBar returns that toolbar's bar only after setSupportActionBar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_tool_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Icons are picked once here; they are not refreshed if rewarded ad readiness changes
        // while the screen is open.
        setupSocialIcons();
        // Bind to the Google play in app billing service
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes bindService an explicit bind; the
        // billing service object only arrives later in billingConnection.onServiceConnected.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        loadAd();
        // An interstitial may show on entry, on back press and on the home button; AdManager alone
        // decides each time.
        if(AdManager.shouldShowInterstitial(getApplication())){
            AdManager.showInterstitial((Context) this);
        }
    }


    /**
     * Picks one of two icon sets with the same test the cover click handlers use to choose between
     * a rewarded video and the purchase screen, so the icons show which path a tap will take.
     */
    private void setupSocialIcons() {
        facebookIcon = findViewById(R.id.iv_fb_icon);
        twitterIcon = findViewById(R.id.iv_twitter_icon);
        linkedinIcon = findViewById(R.id.iv_linkedin_icon);
        whatsappIcon = findViewById(R.id.iv_whatsapp_icon);
        youtubeIcon = findViewById(R.id.iv_youtube_icon);
        // Paywall users, and anyone while no rewarded ad is ready, see the plain cover icons; all
        // others see the video-marked icons.
        if(UserStatus.isPaywallUser(this) || !AdManager.isRewardedAdReady()) {
            facebookIcon.setImageResource(R.drawable.ic_facebook_cover);
            twitterIcon.setImageResource(R.drawable.ic_twitter_cover);
            linkedinIcon.setImageResource(R.drawable.ic_linkedin_box);
            whatsappIcon.setImageResource(R.drawable.ic_whatsapp_cover);
            youtubeIcon.setImageResource(R.drawable.ic_youtube);
        }
        else {
            facebookIcon.setImageResource(R.drawable.ic_facebook_video);
            twitterIcon.setImageResource(R.drawable.ic_twitter_video);
            linkedinIcon.setImageResource(R.drawable.ic_linkedin_video);
            whatsappIcon.setImageResource(R.drawable.ic_whatsapp_video);
            youtubeIcon.setImageResource(R.drawable.ic_youtube_video);
        }
    }

    /**
     * Loads the banner only once the app launch count reaches the ad threshold and no in-app
     * purchase is recorded; otherwise the banner view is removed from layout with GONE so it takes
     * no space.
     */
    private void loadAd(){
        AdView mAdView = findViewById(R.id.adView);
        if (MainActivity.launchCount >= AdManager.minLaunchCountForAds && !MainActivity.isIapPurchased) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if(AdManager.shouldShowInterstitial(getApplication())){
            AdManager.showInterstitial((Context) this);
        }
        // The interstitial is asked for before the default back handling finishes the activity.
        super.onBackPressed();

    }

    public void onClickMemeCreator(View view){
       // Starts MemeCreatorActivityOld directly, with no purchase or ad gate and without setting
       // memePending.
       startActivity(new Intent(this, MemeCreatorActivityOld.class));
    }
    /**
     * Holds the billing binder for the activity; once connected it starts a product details load,
     * and on disconnect it nulls billingService so onDestroy skips unbinding.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface wraps the raw binder; the null check guards the call to queryPurchases,
            // which hands the service to SkuDetailsLoader.
            billingService = IInAppBillingService.Stub.asInterface(service);
            if (billingService!=null){
                queryPurchases();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinding is done only while billingService is set, which is after a connect and before
        // any disconnect callback.
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }

    /**
     * Users with a recorded purchase go straight to the cover editor. Others have facebookPending
     * set first; non-paywall users with a ready rewarded ad get the video and the editor opens
     * from the reward callback, and everyone else gets the purchase screen, whose result is
     * handled under purchaseRequestCode.
     */
    public void onClickFaceBookCover(View view) {

        if(!com.km.inapppurchase.InAppPurchaseHelper.hasPurchased(this)) {
            // The flag is set before either branch, so it is still true if the user later earns a
            // reward in the manual trial dialog and resumePendingActions opens this cover.
            facebookPending = true;
            if (!UserStatus.isPaywallUser(this) && AdManager.isRewardedAdReady()) {
                AdManager.showRewardedAd(1,this,new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        openFacebookCover();
                    }
                });
            } else {
                com.km.inapppurchase.InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }
        else{
            openFacebookCover();
        }

    }

    /**
     * Passes the screen title and the target pixel size to CoverCreationScreen, using index 0 of
     * the size array as width and index 1 as height.
     */
    private void openFacebookCover() {
        Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
        openCoverPageIntent.putExtra("title", getString(R.string.facebook_cover));
        openCoverPageIntent.putExtra("width", CoverCreationScreen.FACEBOOK_COVER_SIZE[0]);
        openCoverPageIntent.putExtra("height", CoverCreationScreen.FACEBOOK_COVER_SIZE[1]);
        startActivity(openCoverPageIntent);
    }

    /**
     * Same extras as openFacebookCover, with the Twitter title and size pair.
     */
    private void openTwitterCover() {
        Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
        openCoverPageIntent.putExtra("title", getString(R.string.twitter_cover));
        openCoverPageIntent.putExtra("width", CoverCreationScreen.TWITTER_COVER_SIZE[0]);
        openCoverPageIntent.putExtra("height", CoverCreationScreen.TWITTER_COVER_SIZE[1]);
        startActivity(openCoverPageIntent);
    }

    /**
     * Same gating as onClickFaceBookCover: a purchase opens the cover directly, otherwise
     * twitterPending is set and a rewarded video or the purchase screen follows.
     */
    public void onClickTwitterCover(View view) {

        if(!com.km.inapppurchase.InAppPurchaseHelper.hasPurchased(this)) {
            twitterPending = true;
            if (!UserStatus.isPaywallUser(this) && AdManager.isRewardedAdReady()) {
                AdManager.showRewardedAd(1,this,new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        openTwitterCover();
                    }
                });
            } else {
                com.km.inapppurchase.InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }else{
            openTwitterCover();
        }

    }

    /**
     * Filters are free: the gallery pick returns to onActivityResult with request code 100, which
     * then opens FilterActivity.
     */
    public void onClickPhotoFilters(View view) {
        openPhotoGallery();
    }


    /**
     * Same extras as openFacebookCover, with the LinkedIn title and size pair.
     */
    private void openLinkedinCover() {
        Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
        openCoverPageIntent.putExtra("title", getString(R.string.linkedin_cover));
        openCoverPageIntent.putExtra("width", CoverCreationScreen.LINKEDIN_COVER_SIZE[0]);
        openCoverPageIntent.putExtra("height", CoverCreationScreen.LINKEDIN_COVER_SIZE[1]);
        startActivity(openCoverPageIntent);
    }

    /**
     * Same gating as onClickFaceBookCover, setting linkedinPending before a rewarded video or the
     * purchase screen.
     */
    public void onClickLinkedinCover(View view) {
        if(!com.km.inapppurchase.InAppPurchaseHelper.hasPurchased(this)) {
            linkedinPending = true;
            if (!UserStatus.isPaywallUser(this) && AdManager.isRewardedAdReady()) {
                AdManager.showRewardedAd(1,this,new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        openLinkedinCover();
                    }
                });
            } else {
                com.km.inapppurchase.InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }else{
            openLinkedinCover();
        }

    }


    /**
     * Same extras as openFacebookCover, with the WhatsApp title and size pair.
     */
    private void openWhatsappCover() {
        Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
        openCoverPageIntent.putExtra("title", getString(R.string.whatsapp_cover));
        openCoverPageIntent.putExtra("width", CoverCreationScreen.WHATSAPP_COVER_SIZE[0]);
        openCoverPageIntent.putExtra("height", CoverCreationScreen.WHATSAPP_COVER_SIZE[1]);
        startActivity(openCoverPageIntent);
    }

    /**
     * Same gating as onClickFaceBookCover, setting whatsappPending before a rewarded video or the
     * purchase screen.
     */
    public void onClickWhatsappCover(View view) {
        if(!com.km.inapppurchase.InAppPurchaseHelper.hasPurchased(this)) {
            whatsappPending = true;
            if (!UserStatus.isPaywallUser(this) && AdManager.isRewardedAdReady()) {
                AdManager.showRewardedAd(1,this,new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        openWhatsappCover();
                    }
                });
            } else {
                com.km.inapppurchase.InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }else{
            openWhatsappCover();
        }
    }
    /**
     * Same extras as openFacebookCover, with the YouTube title and size pair.
     */
    private void openYoutubeCover() {
        Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
        openCoverPageIntent.putExtra("title", getString(R.string.youtube_covers));
        openCoverPageIntent.putExtra("width", CoverCreationScreen.YOUTUBE_COVER_SIZE[0]);
        openCoverPageIntent.putExtra("height", CoverCreationScreen.YOUTUBE_COVER_SIZE[1]);
        startActivity(openCoverPageIntent);
    }

    /**
     * Same gating as onClickFaceBookCover, setting youtubePending before a rewarded video or the
     * purchase screen.
     */
    public void onClickYoutubeCover(View view) {
        if(!com.km.inapppurchase.InAppPurchaseHelper.hasPurchased(this)) {
            youtubePending = true;
            if (!UserStatus.isPaywallUser(this) && AdManager.isRewardedAdReady()) {
                AdManager.showRewardedAd(1,this,new RewardGrantListener() {
                    @Override
                    public void onRewardGranted() {
                        openYoutubeCover();
                    }
                });
            } else {
                com.km.inapppurchase.InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
            }
        }else{
            openYoutubeCover();
        }
    }
    /**
     * The BACKGROUND call type is sent as its enum name string; the result arrives in
     * onActivityResult under request code 100.
     */
    public void openPhotoGallery() {
        Intent intent = new Intent(this, CompositeGalleryScreen.class);
        intent.putExtra("title", getString(R.string.choose_photo_title));
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        this.startActivityForResult(intent, 100);
    }

    /**
     * Opens the cut photo list in mirror mode only when the cut directory exists and holds at
     * least one file; otherwise StartScreen opens.
     */
    public void onClickstartMirrorScreen(View v) {

        java.io.File file = new java.io.File(EditorConfig.cutDir);
        // listFiles returns null when the path is not a readable directory, so the null check must
        // come before the length check to avoid a NullPointerException.
        if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {

            Intent intent = new Intent();
            intent.putExtra("isMirror", true);
            intent.putExtra("title", getString(R.string.title_mirror));
            intent.setClass(this, CutPhotoListViewerScreen.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, StartScreen.class));
        }
    }

    /**
     * Same test as the mirror handler split into nested ifs: a missing, unreadable or empty cut
     * directory sends the user to StartScreen, otherwise the cut list opens in blend mode.
     */
    public void onClickstartBlendScreen(View v) {

        java.io.File file = new java.io.File(EditorConfig.cutDir);
        if (file.exists() && file.listFiles() != null) {

            if (file.listFiles().length > 0) {
                Intent intent = new Intent(this, CutPhotoListViewerScreen.class);
                intent.putExtra("isBlend", true);
                intent.putExtra("title", getString(R.string.title_blend));
                startActivity(intent);
            } else {
                startActivity(new Intent(this, StartScreen.class));
            }
        } else {
            startActivity(new Intent(this, StartScreen.class));
        }
    }

    /**
     * Same directory test as the blend handler, opening the cut list with the neon effect flag.
     */
    public void onClickNeonScreen(View v) {

        java.io.File file = new java.io.File(EditorConfig.cutDir);
        if (file.exists() && file.listFiles() != null) {

            if (file.listFiles().length > 0) {
                Intent intent = new Intent(this, CutPhotoListViewerScreen.class);
                intent.putExtra("isNeonEffect", true);
                intent.putExtra("title", getString(R.string.title_neon));
                startActivity(intent);
            } else {
                startActivity(new Intent(this, StartScreen.class));
            }
        } else {
            startActivity(new Intent(this, StartScreen.class));
        }
    }

    /**
     * Needs at least one saved cut but starts with a background pick from the gallery, marked
     * isCutSelected false; the result comes back under request code 102 and opens
     * SmartBlendScreen.
     */
    public void onClickstartSmartBlendScreen(View v) {

        java.io.File file = new java.io.File(EditorConfig.cutDir);
        if (file.exists() && file.listFiles() != null) {

            if (file.listFiles().length > 0) {
                Intent intent = new Intent(this, CompositeGalleryScreen.class);
                intent.putExtra("isCutSelected", false);
                intent.putExtra("title", getString(R.string.title_smart_blend));
                intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
                startActivityForResult(intent, 102);
            } else {
                startActivity(new Intent(this, StartScreen.class));
            }
        } else {
            startActivity(new Intent(this, StartScreen.class));
        }
    }

    /**
     * Shows the creation list when anything is saved, otherwise StartScreen2.
     */
    public void onClickViewCreation(View view) {
        if (!isCreationListEmpty())
            startActivity(new Intent(this, YourCreationListScreen.class));
        else {
            startActivity(new Intent(this, StartScreen2.class));
        }
    }

    /**
     * Counts the creations as present when the creations directory has files or the saved creation
     * counter is above zero. The directory is the external storage root plus the image_path string
     * with its last six characters cut off; a 40 character path, for example, gives a 34 character
     * directory path. A string shorter than six characters would make substring throw.
     */
    private boolean isCreationListEmpty() {
        Boolean isEmpty = true;

        String filePath = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.image_path);
        String dirPath = filePath.substring(0, filePath.length() - 6);
        File fileDir = new File(dirPath);
        // When listFiles is null the directory cannot be listed, so only the saved counter
        // decides.
        if (fileDir.listFiles() != null) {
            if ((dirPath.length() > 0 && fileDir.exists() && fileDir.listFiles().length > 0) || PreferenceHelper.getCreationCount(this) > 0) {
                isEmpty = false;
            }
        } else {
            if (PreferenceHelper.getCreationCount(this) > 0) {
                isEmpty = false;
            }
        }

        return isEmpty;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow may show an interstitial and then finishes this activity, mirroring
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            if(AdManager.shouldShowInterstitial(getApplication())){
                AdManager.showInterstitial((Context) this);
            }
            finish();
        }
        // The super call still runs after finish, so the item is also passed to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are dispatched by request code; any non-OK result is handled in the else
        // branch at the end, and there only for code 2001.
        if (resultCode == RESULT_OK) {
            // Any exception thrown by a case below is logged and reported to Crashlytics rather
            // than crashing the activity.
            try {

                switch (requestCode) {
                    // Photo filter pick: the chosen image path and its licence text, null when
                    // absent, are forwarded to FilterActivity under the keys url and licence.
                    case 100: {
                        if (data != null) {
                            String croppedImagePath = data.getStringExtra("path");
                            String licenceUrl;
                            if (data.getStringExtra("licence") != null) {
                                licenceUrl = data.getStringExtra("licence");
                            } else {
                                licenceUrl = null;
                            }
                            Intent intent = new Intent();
                            intent.setClass(this, FilterActivity.class);
                            intent.putExtra("licence", licenceUrl);
                            intent.putExtra("url", croppedImagePath);
                            startActivity(intent);

                        } else {
                            // Setting a cancelled result here only matters if something started
                            // this activity for a result.
                            setResult(RESULT_CANCELED);
                        }


                        break;
                    }
                    // Smart blend background pick: same forwarding as case 100, but to
                    // SmartBlendScreen.
                    case 102: {
                        if (data != null) {
                            String croppedImagePath = data.getStringExtra("path");
                            String licenceUrl;
                            if (data.getStringExtra("licence") != null) {
                                licenceUrl = data.getStringExtra("licence");
                            } else {
                                licenceUrl = null;
                            }
                            Intent intent = new Intent();
                            intent.setClass(this, SmartBlendScreen.class);

                            intent.putExtra("licence", licenceUrl);
                            intent.putExtra("url", croppedImagePath);
                            startActivity(intent);

                        } else {
                            setResult(RESULT_CANCELED);
                        }

                        break;
                    }
                    // Result of the purchase screen or the restore screen. The chosen product id
                    // is read from the purcaseType extra and falls back to the monthly
                    // subscription id when missing. The restore and two free trial ids are
                    // commands; any other id goes to InAppPurchaseHelper.purchase.
                    case purchaseRequestCode: {
                       if (data != null) {

                            String productId = data.getStringExtra("purcaseType");
                            if (productId == null) {
                                productId = "cutpaste.subscription.monthly01";
                            }

                            Log.v("KM", "Got Purchase result :" + productId);
                            if (productId.equals("cutpaste.restore")) {
                                // When restorePurchase returns false, RestorePurchaseActivity
                                // opens with purchaseRequestCode, so its result loops back into
                                // this same case.
                                if (!com.km.inapppurchase.InAppPurchaseHelper.restorePurchase(billingService, this)) {
                                    startActivityForResult(new Intent(this, RestorePurchaseActivity.class), purchaseRequestCode);
                                }
                            }else if(productId.equals("cutpaste.freetrail")){
                                showFreeTrialUpgradeDialog();
                            }
                            else if(productId.equals("freetrail.show.dialog")){
                                // Passing false keeps this activity open when the dialog's close
                                // button is pressed.
                                showManualFreeTrialDialog(false);
                            }
                            else {
                                com.km.inapppurchase.InAppPurchaseHelper.purchase(billingService, this, productId);
                            }
                        }
                        break;

                    }
                    case videoProRequestCode: {
                        Toast.makeText(this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Successful purchase flow result: the purchase JSON is parsed, the product id
                    // read, the order id stored when present, the purchase recorded and ads turned
                    // off. The same JSON, with success, response code, launch and usage fields
                    // added, is sent off by PurchaseReportTask.
                    case 2001: {
                        if(data!=null) {
                            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                            try {

                                JSONObject purchaseDataJson = new JSONObject(purchaseData);
                                String purchaseDevPayload;
                                // getString throws JSONException when productId is absent, which
                                // skips the purchased flag and ad free lines below and reaches the
                                // catch.
                                String productId = purchaseDataJson.getString("productId");
                                if(purchaseDataJson.has("orderId")) {
                                    purchaseDevPayload = purchaseDataJson.getString("orderId");
                                    com.km.inapppurchase.InAppPurchaseHelper.setOrderId(this, purchaseDevPayload);
                                }
                                // Marking the purchase here is what makes the cover handlers'
                                // hasPurchased check pass on the next click.
                                com.km.inapppurchase.InAppPurchaseHelper.setPurchased(this, true);
                                AdManager.setAdFree(true);

                                purchaseDataJson.put("RESULT","SUCCESS");
                                purchaseDataJson.put("RESPONSE_CODE",responseCode);
                                purchaseDataJson.put("launchNumber",MainActivity.launchCount);
                                purchaseDataJson.put("iapModel",MainActivity.iapMode);
                                purchaseDataJson.put("isProspect",UserStatus.isProspect(this));
                                purchaseDataJson.put("aiCutUsage",PreferenceHelper.getAiScreenLaunchCount(this));
                                purchaseDataJson.put("faceCopyUsage",PreferenceHelper.getFaceCopyUsage(this));
                                new com.km.inapppurchase.InAppPurchaseHelper.PurchaseReportTask(purchaseDataJson).execute();
                                Log.v("KM", "Success in purchasing :" + productId);
                            } catch (JSONException e) {
                                Log.v("KM", "Error finishing purchase", e);
                                Crashlytics.logException(e);
                            }
                        }
                        break;
                    }


                }
            } catch (Exception ex) {
                Log.v("KM", "On Activity Result parsing error ", ex);
                Crashlytics.logException(ex);
            }
        } else {
            // A failed or cancelled purchase flow is reported with RESULT FAIL and the same launch
            // and usage fields, but no purchase data.
            if(requestCode == 2001 ) {
                try {
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    JSONObject purchaseDataJson = new JSONObject();
                    purchaseDataJson.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    purchaseDataJson.put("RESULT", "FAIL");
                    purchaseDataJson.put("launchNumber",MainActivity.launchCount);
                    purchaseDataJson.put("iapModel",MainActivity.iapMode);
                    purchaseDataJson.put("isProspect",UserStatus.isProspect(this));
                    purchaseDataJson.put("aiCutUsage",PreferenceHelper.getAiScreenLaunchCount(this));
                    purchaseDataJson.put("faceCopyUsage",PreferenceHelper.getFaceCopyUsage(this));
                    new com.km.inapppurchase.InAppPurchaseHelper.PurchaseReportTask(purchaseDataJson).execute();

                } catch (Throwable th) {
                    Log.v("KM", "Error finishing purchase", th);
                    Crashlytics.logException(th);
                }

            }
        }
    }


    /**
     * Runs only from onServiceConnected, so billingService is non-null when SkuDetailsLoader gets
     * it. The loader runs on the shared thread pool, not the serial AsyncTask executor, so it does
     * not queue behind other tasks; its completion callback is empty.
     */
    private void queryPurchases(){

        com.km.inapppurchase.SkuDetailsLoader skuLoader = new com.km.inapppurchase.SkuDetailsLoader(this, billingService, new com.km.inapppurchase.SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {

            }
        });
        skuLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Starts the sticker home screen with no gate.
     */
    public void onClickStickerCreator(View view) {
        startActivity(new Intent(this, StickerHomeScreen.class));
    }

    /**
     * Opens the cut list in mirror mode without the cut directory test that
     * onClickstartMirrorScreen applies.
     */
    public void onClickMirror(View view) {
        Intent intent = new Intent();
        intent.putExtra("isMirror", true);
        intent.putExtra("title", getString(R.string.title_mirror));
        intent.setClass(this, CutPhotoListViewerScreen.class);
        startActivity(intent);
    }

    /**
     * Builds the manual free trial dialog: features text, the weekly price for the user's tier, an
     * optional watch video path, an upgrade button and a close button. A reward earned here sets
     * manualTrialPending, and the next onResume then opens whichever cover flag was set before
     * this dialog. finishOnClose decides whether closing also finishes the activity.
     */
    private void showManualFreeTrialDialog(final boolean finishOnClose) {
        final Dialog dialog = new Dialog(MoreToolsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail_manual);
        TextView txtFeatures = dialog.findViewById(R.id.textFeatures);
        String txt = getString(R.string.txt_iap_features_free_trail);
        Button btnWatchVideo = dialog.findViewById(R.id.btnWatchVideo);
        TextView txtVideoAds = dialog.findViewById(R.id.txt_videoads);
        TextView txtWeeklyInfo = dialog.findViewById(R.id.txt_weekly);
        // Tier1 users see the weekly07 price and others the weekly05 price; the upgrade button
        // below buys the same product, so price text and purchase match.
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {
            txtWeeklyInfo.setText(getString(R.string.after_that, com.km.inapppurchase.InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
        }
        else{
            txtWeeklyInfo.setText(getString(R.string.after_that, com.km.inapppurchase.InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }
        String videoAdsHtml = getString(R.string.or_watch_a_video_for_1_free_use_of_other);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two arg fromHtml only exists from API 24; older devices use the deprecated one
            // arg form.
            txtVideoAds.setText(Html.fromHtml(videoAdsHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtVideoAds.setText(Html.fromHtml(videoAdsHtml));
        }
        // LinkMovementMethod makes links inside the HTML text tappable.
        txtVideoAds.setMovementMethod(LinkMovementMethod.getInstance());
        // The video option is shown only to paywall users while an alternate rewarded ad is ready.
        if(UserStatus.isPaywallUser(getBaseContext())&& AdManager.isAlternateRewardedAdReady() ){
            txtVideoAds.setVisibility(View.VISIBLE);
            btnWatchVideo.setVisibility(View.VISIBLE);
        }
        else{
            txtVideoAds.setVisibility(View.GONE);
            btnWatchVideo.setVisibility(View.GONE);
        }

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Tier1 paywall users with an alternate ad ready get the alternate rewarded ad;
                // all others get the standard rewarded ad. This test reads getTier, while the
                // price text above reads getIapTier.
                if(PreferenceHelper.getTier(getBaseContext()).equals("tier1") && UserStatus.isPaywallUser(MoreToolsActivity.this.getBaseContext()) && AdManager.isAlternateRewardedAdReady()) {
                    AdManager.showAlternateRewardedAd(1, MoreToolsActivity.this, new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            // Only the flag is set here; the cover itself opens from
                            // resumePendingActions in the following onResume.
                            manualTrialPending = true;
                        }
                    });
                }else{
                    AdManager.showRewardedAd(1,MoreToolsActivity.this,new RewardGrantListener() {
                        @Override
                        public void onRewardGranted() {
                            manualTrialPending = true;
                        }
                    });
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtFeatures.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtFeatures.setText(Html.fromHtml(txt));
        }
        txtFeatures.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.btnFreeUpgrade)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // Pending covers are dropped before buying so the flags cannot open a
                        // cover on a later resume.
                        clearPendingFlags();
                        if (PreferenceHelper.getIapTier(MoreToolsActivity.this).equals("tier1"))
                            com.km.inapppurchase.InAppPurchaseHelper.purchase(billingService, MoreToolsActivity.this, "cutpaste.subscription.weekly07");
                        else {
                            com.km.inapppurchase.InAppPurchaseHelper.purchase(billingService, MoreToolsActivity.this, "cutpaste.subscription.weekly05");
                        }
                    }
                });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing also clears every pending flag, so no cover opens after a dismissed
                // dialog.
                clearPendingFlags();
                if(finishOnClose){
                    finish();
                }
            }
        });
        // The manual button in this layout is always hidden.
        dialog.findViewById(R.id.btnManual).setVisibility(View.GONE);


        // Initializing a new  window manager layout parameters
        WindowManager.LayoutParams windoww = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the dialog's other window settings while only width
        // and gravity change.
        windoww.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is 90 percent of the screen; a 1080 pixel wide screen gives 972. The height value
        // is computed but never assigned, so height stays as copied.
        int dialogWindowWidth = (int) (metrics.widthPixels * 0.9f);
        int dialogWindowHeight = (int) (metrics.heightPixels );
// Setting the width of dialog
        windoww.width = dialogWindowWidth;
        windoww.gravity = Gravity.CENTER;
// Display the dialog
        dialog.show();
        // The attributes are applied once the dialog is showing.
        dialog.getWindow().setAttributes(windoww);

    }

    @Override
    protected void onResume() {
        // Pending covers are handled before the superclass resume runs.
        resumePendingActions();
        super.onResume();
    }

    /**
     * Resets every pending flag, including the trial gate, so resumePendingActions does nothing
     * until a new reward sets manualTrialPending.
     */
    private void clearPendingFlags(){
        whatsappPending = false;
        linkedinPending = false;
        facebookPending = false;
        twitterPending = false;
        youtubePending = false;
        memePending = false;
        manualTrialPending = false;
    }

    /**
     * Does nothing unless a manual trial reward was granted. Each branch clears all flags before
     * starting its screen, so the later checks find them false and at most one screen opens per
     * resume. When several flags are set, order decides: WhatsApp, LinkedIn, Facebook, YouTube,
     * Twitter, then the meme creator.
     */
    private void resumePendingActions(){
        if(manualTrialPending){
            if (whatsappPending) {
                // These extras match openWhatsappCover; the other branches likewise repeat their
                // open methods.
                Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
                openCoverPageIntent.putExtra("title", getString(R.string.whatsapp_cover));
                openCoverPageIntent.putExtra("width", CoverCreationScreen.WHATSAPP_COVER_SIZE[0]);
                openCoverPageIntent.putExtra("height", CoverCreationScreen.WHATSAPP_COVER_SIZE[1]);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }

            if (linkedinPending) {
                Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
                openCoverPageIntent.putExtra("title", getString(R.string.linkedin_cover));
                openCoverPageIntent.putExtra("width", CoverCreationScreen.LINKEDIN_COVER_SIZE[0]);
                openCoverPageIntent.putExtra("height", CoverCreationScreen.LINKEDIN_COVER_SIZE[1]);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }

            if (facebookPending) {
                Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
                openCoverPageIntent.putExtra("title", getString(R.string.facebook_cover));
                openCoverPageIntent.putExtra("width", CoverCreationScreen.FACEBOOK_COVER_SIZE[0]);
                openCoverPageIntent.putExtra("height", CoverCreationScreen.FACEBOOK_COVER_SIZE[1]);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }

            if (youtubePending) {
                Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
                openCoverPageIntent.putExtra("title", getString(R.string.youtube_covers));
                openCoverPageIntent.putExtra("width", CoverCreationScreen.YOUTUBE_COVER_SIZE[0]);
                openCoverPageIntent.putExtra("height", CoverCreationScreen.YOUTUBE_COVER_SIZE[1]);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }

            if (twitterPending) {
                Intent openCoverPageIntent = new Intent(this, CoverCreationScreen.class);
                openCoverPageIntent.putExtra("title", getString(R.string.twitter_cover));
                openCoverPageIntent.putExtra("width", CoverCreationScreen.TWITTER_COVER_SIZE[0]);
                openCoverPageIntent.putExtra("height", CoverCreationScreen.TWITTER_COVER_SIZE[1]);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }
            // Opens MemeCreatorActivity, while onClickMemeCreator opens MemeCreatorActivityOld.
            if (memePending) {
                Intent openCoverPageIntent = new Intent(this, MemeCreatorActivity.class);
                clearPendingFlags();
                startActivity(openCoverPageIntent);
            }

        }
    }

    /**
     * Shown when the purchase screen returns the free trial command. The upgrade button first
     * tries restorePurchase; only when that returns false does it start the weekly05 subscription
     * purchase, and the dialog is dismissed either way.
     */
    private void showFreeTrialUpgradeDialog() {
        final Dialog dialog = new Dialog(MoreToolsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_free_trail);
        dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before purchase keeps the dialog from staying up behind the purchase
                // flow.
                if (!com.km.inapppurchase.InAppPurchaseHelper.restorePurchase(billingService, MoreToolsActivity.this)) {
                    dialog.dismiss();
                    com.km.inapppurchase.InAppPurchaseHelper.purchase(billingService, MoreToolsActivity.this, "cutpaste.subscription.weekly05");
                }
                else{
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Initializing a new  window manager layout parameters
        WindowManager.LayoutParams windoww = new WindowManager.LayoutParams();
        windoww.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog takes 80 percent of the screen width and 40 percent of its height; a 1080 by
        // 1920 pixel screen gives 864 by 768.
        int dialogWindowWidth = (int) (metrics.widthPixels * 0.8f);
        int dialogWindowHeight = (int) (metrics.heightPixels * 0.4f);
// Setting the width and height of dialog
        windoww.width = dialogWindowWidth;
        windoww.height = dialogWindowHeight;

// set the layout_gravity of dialog
        windoww.gravity = Gravity.CENTER;
// Display the dialog
        dialog.show();
        // As in the manual dialog, the sized attributes are applied once the dialog is showing.
        dialog.getWindow().setAttributes(windoww);

    }

}
