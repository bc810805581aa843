/*
 * Shows a meme template image in a StickerViewMeme, mirrors two text fields into its top and
 * bottom captions, and saves the composed bitmap through SaveImageTask before opening the share
 * screen. Replacement images arrive through onActivityResult. A gallery pick is sent to
 * FaceSwapMemeTask, and its result must pass a purchase or quota check before it is shown. Edited
 * or cut images are decoded off the main thread with down-sampling and EXIF rotation. The
 * launching intent must carry the template and base URL, because the first layout pass builds the
 * load URL from them. The sticker view's saved flag is cleared by several edits and set by
 * onFileSaved, and it decides whether back shows an exit-save dialog.
 */
package com.km.cutpaste.memecreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MemeFaceErrorScreen;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.UpgradeFaceSwapForLimitedAccess;
import com.km.cutpaste.UpgradeFaceSwapForUnlimitedAccess;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.blend.BlendProcessor;
import com.km.cutpaste.collage.CutPasteListFragment;
import com.km.cutpaste.facecrop.FaceSwapScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.memecreator.utils.Template;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;
import com.km.inapppurchase.InAppPurchaseHelper;
import com.km.upload.FaceSwapMemeTask;
import com.km.userdata.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Screen for composing a meme from a template image with top and bottom text.
 */

public class MemeCreatorActivity extends AppCompatActivity implements CutPasteListFragment.CutPasteListListener, SaveImageTask.OnImageSavedListener {

    static {
        // Lets AppCompat inflate vector drawable resources. It is set in a static block so it
        // takes effect once, when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = MemeCreatorActivity.class.getSimpleName();
    /**
     * Initial style index, and the fallback when a style result carries no "value" extra.
     */
    private final int defaultValue = 1;
    /**
     * Request code for the style picker. It must stay final with a constant initializer, because
     * onActivityResult uses it as a case label.
     */
    private final int styleRequestCode = 60;
    private StickerViewMeme stickerView;
    private EditText topEditText;
    private EditText bottomEditText;
    /**
     * Cached caption texts, written by the text watchers and the text dialog. saveMeme reads them
     * to refuse saving a meme with no text.
     */
    private String bottomText;
    private String topText;
    private LinearLayout bottomBarLayout;
    private LinearLayout faceLayout;
    boolean cutSelected = true;
    /**
     * Screen size taken once in onCreate and used to size the BlendProcessor for pasted items.
     */
    private Point screenSize;
    /**
     * Style currently applied; it is sent to the style picker and replaced by the picker's result.
     */
    private int styleIndex = defaultValue;
    /**
     * Latest face source path. It is forwarded to the face error screen and replaced when that
     * screen returns a new one.
     */
    private String srcPath;
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    private SaveImageTask saveTask;
    /**
     * Face swap result held back until checkFaceSwapQuota allows it to be shown.
     */
    private Bitmap pendingBitmap;
    private Template template;
    private String baseUrl;
    /**
     * Last decode task started from onActivityResult, kept so onDestroy can cancel it.
     */
    private AsyncTask<Object, Object, Bitmap> decodeTask;
    private View rootLayout;
    private CutPasteListFragment addMemeFragment;
    /**
     * Created when the template download starts, and dismissed when it ends or when the face error
     * screen opens.
     */
    private ProgressDialogHelper loadingDialog;
    /**
     * Licence text from the intent. When it is null the licence menu item is hidden and cannot
     * open PhotoLicenseActivity.
     */
    private String licence;
    private AppRequestManager appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_creator);
        // Initially the fragment declared in the layout; tapping txt_add_meme replaces this
        // reference with a new instance.
        addMemeFragment = (CutPasteListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment);

        Toolbar toolbar = findViewById(R.id.memeMakerAction_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenSize = getDisplaySize(display);

        // The template must be present: the layout listener below and the face swap paths
        // dereference it without a null check.
        template = (Template) getIntent().getSerializableExtra("template");
        baseUrl = getIntent().getStringExtra("baseUrl");

        stickerView = findViewById(R.id.stickerViewMeme);
        Intent intent = getIntent();
        if (intent != null) {
            licence = intent.getStringExtra("licence");
        }

        appHelper = GlideUtils.with(this);
        initViews();
        // Defers the template load until the sticker view has been laid out, so the image is
        // handed to a view that already has its size.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the download runs once and not on every
                // later layout pass.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The URL is plain concatenation. For example, baseUrl "base/" with template path
                // "t1.jpg" gives "base/t1.jpg", and a null baseUrl becomes the text "null".
                loadTemplateImage(baseUrl + template.getTemplateImagePath());
            }
        });

        // An ad is shown on entry whenever AdManager reports one is available.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root_layout_activity_meme_creator);

        topEditText = findViewById(R.id.edittext_top_text);
        bottomEditText = findViewById(R.id.edittext_bottom_text);
        bottomBarLayout = findViewById(R.id.layoutBottomBar);
        faceLayout = findViewById(R.id.layout_face);
        // The face controls are hidden only when a template exists and reports no face; with no
        // template they stay visible.
        if (template != null) {
            if (!template.isFaceAvail()) {
                faceLayout.setVisibility(View.GONE);

            }
        }

        // Each watcher reads both fields, so whichever field changes, the view always receives the
        // current pair of captions. The update runs in onTextChanged, so it happens on every
        // keystroke.
        topEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                topText = topEditText.getText().toString();
                bottomText = bottomEditText.getText().toString();
                stickerView.setTexts(topText, bottomText);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same update as the top watcher, so edits to either field refresh both captions.
        bottomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                topText = topEditText.getText().toString();
                bottomText = bottomEditText.getText().toString();
                stickerView.setTexts(topText, bottomText);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The lint warning is suppressed because the anonymous task holds a reference to this activity
     * while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadTemplateImage(final String templateUrl) {

        // Downloads the template on a background thread, then shows it on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                // The dialog is built on the main thread before the background work starts.
                loadingDialog = new ProgressDialogHelper(MemeCreatorActivity.this);
                loadingDialog.setMessage(getString(R.string.label_loading));
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Glide's submit().get() blocks until the bitmap is ready. That is allowed
                    // here only because doInBackground runs off the main thread.
                    return (Bitmap) Glide.with(MemeCreatorActivity.this)
                            .asBitmap()
                            .load(templateUrl)
                            .submit()
                            .get();

                } catch (ExecutionException e) {
                    Log.v(TAG, "Execution Exception on loading bitmap ", e);
                    Crashlytics.logException(e);
                } catch (InterruptedException e) {
                    Log.v(TAG, "Interrupted Exception on loading bitmap", e);
                    Crashlytics.logException(e);
                }

                // Either failure returns null, which leaves the view's current image unchanged.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
                super.onPostExecute(bitmap);
            }

            // The dialog is dismissed whether or not the download succeeded.
            protected void showBitmap(Bitmap bitmap) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (bitmap != null) {
                    stickerView.setImage(bitmap, false);

                    stickerView.invalidate();
                }
            }
        }.execute();

        // This runs right after execute, before the download finishes. The bottom bar appears for
        // any URL containing "http", which includes "https", and is hidden for other paths.
        if (templateUrl.contains("http")) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the network. The task runs on the thread-pool executor rather than the default serial
     * one, so other AsyncTasks already queued do not delay it.
     */
    private void processFaceImage(String srcPath, int templateId) {
        if (NetworkUtils2.isNetworkAvailable(MemeCreatorActivity.this)) {
            new FaceSwapMemeTask(this, null, new FaceSwapMemeTask.FaceSwapListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // A successful swap is not shown directly; the quota check decides whether it
                    // is shown or an upgrade screen opens.
                    pendingBitmap = bitmap;
                    checkFaceSwapQuota();
                }

                @Override
                public void onError(int type) {
                    // Error type 474 opens the face error screen; every other type only shows a
                    // server-busy toast.
                    if (type == 474) {
                        showFaceError(getString(R.string.err_message_both_na));
                    } else {
                        Toast.makeText(MemeCreatorActivity.this, getString(R.string.txt_server_error_server_busy), Toast.LENGTH_LONG).show();
                    }
                }
            }, templateId, srcPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a network only a toast appears, and the current image stays as it is.
            Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }
    }

    private void showFaceError(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The error screen gets the current source path. When it returns RESULT_OK with a "src"
        // extra, it comes back as request 111 and the swap runs again.
        Intent intent = new Intent(MemeCreatorActivity.this, MemeFaceErrorScreen.class);
        intent.putExtra("extra_faceError", true);
        intent.putExtra("extra_src", srcPath);
        startActivityForResult(intent, 111);
    }

    /**
     * Purchasers see the result immediately. For everyone else, the counters come from the stored
     * UserData, and when that file cannot be read nothing happens at all. When faceCopy is -1 and
     * the tier is not "tier1", the real-free pair of counters applies; otherwise the count is
     * compared with faceCopy. For example, with faceCopy 3 and a count of 2, the count becomes 3
     * and the image is shown; the next try fails 3 < 3 and opens the limited upgrade screen. With
     * faceCopy -1 and tier "tier1", no non-negative count passes usage < -1.
     */
    private void checkFaceSwapQuota() {
        if(!InAppPurchaseHelper.hasPurchased(this)) {
            UserData userData = (UserData) ObjectFileStore.readSerializableExternal(this, ObjectFileStore.faceSwapFile);
            if (userData != null) {
                int quotaLimit = userData.getFaceCopy();
                int usage = userData.getFaceCopyCount();
                if (quotaLimit == -1 && !PreferenceHelper.getIapTier(this).equals("tier1")) {
                    int realFreeCopy = userData.getFaceCopyRealFree();
                    int realFreeUsage = userData.getFaceCopyRealFreeCount();
                    if (realFreeUsage < realFreeCopy) {
                        // Each allowed use is recorded in three places, in this order: the
                        // in-memory object, the preference, and the external file. Only then is
                        // the image shown.
                        userData.setFaceCopyRealFreeCount(userData.getFaceCopyRealFreeCount() + 1);
                        realFreeUsage++;
                        PreferenceHelper.setFaceCopyUsage(this, realFreeUsage);
                        ObjectFileStore.saveSerializableExternal(MemeCreatorActivity.this, userData, ObjectFileStore.faceSwapFile);
                        applyPendingBitmap();
                    } else {
                        Intent intent = new Intent(this, UpgradeFaceSwapForUnlimitedAccess.class);
                        // The pending bitmap is published through FaceSwapScreen's static field,
                        // which onDestroy clears. Request 122 reruns this check on RESULT_OK and
                        // finishes the activity otherwise.
                        FaceSwapScreen.resultBitmap = pendingBitmap;
                        startActivityForResult(intent, 122);
                    }
                } else if (usage < userData.getFaceCopy()) {
                    userData.setFaceCopyCount(userData.getFaceCopyCount() + 1);
                    usage++;
                    PreferenceHelper.setFaceCopyUsage(this, usage);
                    ObjectFileStore.saveSerializableExternal(MemeCreatorActivity.this, userData, ObjectFileStore.faceSwapFile);
                    applyPendingBitmap();
                } else {
                    Intent intent = new Intent(this, UpgradeFaceSwapForLimitedAccess.class);
                    FaceSwapScreen.resultBitmap = pendingBitmap;
                    startActivityForResult(intent, 122);
                }
            }
        } else {
            applyPendingBitmap();
        }
    }

    private void applyPendingBitmap() {
        // The null check keeps a quota pass without a result from clearing the view.
        if (pendingBitmap != null) {
            stickerView.setImage(pendingBitmap, false);
        }
    }

    @Deprecated
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private static Point getDisplaySize(final Display display) {
        // Display.getSize is missing on very old platforms; the NoSuchMethodError catch falls back
        // to the older getWidth and getHeight.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            Log.v(TAG, "getSize method not found", ignore);
            Crashlytics.logException(ignore);
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meme_creator, menu);
        // Without a licence extra, the licence item is hidden.
        if (licence == null) {
            MenuItem item = menu.findItem(R.id.imgShowLicence);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            saveMeme();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.imgShowLicence) {
            if (licence != null) {
                Intent intent = new Intent(this, PhotoLicenseActivity.class);
                intent.putExtra("license", licence);
                startActivity(intent);
            }

        }
        // This returns false even for handled items, so the selection is still offered to other
        // handlers such as fragments.
        return false;
    }


    private void saveMeme() {

        // Saving is refused only when both captions are null or empty. Whitespace counts as text:
        // a top caption of "  " passes this check.
        if (TextUtils.isEmpty(topText) && TextUtils.isEmpty(bottomText)) {
            Toast
                    .makeText(this, R.string.msg_add_text_to_meme, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The bitmap is built before the permission check. If the permission is missing, the
            // save is not resumed after it is granted, so the user must save again.
            Bitmap bitmap = stickerView.getFinalBitmap();

            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestWritePermission();

            } else {
                // This activity is the save listener, so a finished save arrives in onFileSaved.
                saveTask = new SaveImageTask(this, bitmap, true, this);
                saveTask.execute();
            }
        }
    }

    /**
     * Handles bottom-bar clicks by view id; pairs of ids share one branch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_meme_gallery:
            case R.id.imageViewGallery: {
                Intent memeIntent = new Intent(this, MemeStylesActivity.class);
                memeIntent.putExtra("value", styleIndex);
                startActivityForResult(memeIntent, styleRequestCode);
            }
            break;
            case R.id.txt_add_text:
            case R.id.imageViewAddText: {
                // The saved flag is cleared before the dialog opens, even if the dialog is later
                // cancelled.
                stickerView.setSaved(false);
                showTextDialog();
            }
            break;
            case R.id.imageViewAddMeme: {
                Intent intent = new Intent(this, CompositeGalleryScreen.class);
                intent.putExtra("title", getString(R.string.title_gallery_meme_creator));
                intent.putExtra("extra_feature_type", CompositeGalleryScreen.FeatureType.FACE_SWAP.toString());
                // The result comes back as request 1: anything other than RESULT_OK finishes this
                // activity, and RESULT_OK starts the face swap.
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.txt_add_meme: {
                // A fresh instance is never added yet, so the slide-in always runs. The field now
                // points at this instance, which onBackPressed removes.
                addMemeFragment = CutPasteListFragment.newInstance();
                if (!addMemeFragment.isAdded()) {
                    showFragment(R.id.layout_fragment, addMemeFragment, null, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
                }
            }
            break;
        }
    }

    public void showTextDialog() {

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        final EditText topInput = dialog.findViewById(R.id.editTextTop);
        final EditText bottomInput = dialog.findViewById(R.id.editTextBottom);
        // The stored messages overwrite the cached captions before the user confirms. After
        // Cancel, topText and bottomText therefore hold the stored values.
        topText = PreferenceHelper.getMemeMessage1(this);
        bottomText = PreferenceHelper.getMemeMessage2(this);

        // Only non-blank stored texts are filled in; whitespace-only values leave the input empty.
        if (topText != null && topText.trim().length() > 0)
            topInput.setText(topText);
        if (bottomText != null && bottomText.trim().length() > 0)
            bottomInput.setText(bottomText);


        // set up button
        Button btnOkay = dialog.findViewById(R.id.btnYes);
        Button btnCancel = dialog.findViewById(R.id.btnNo);
        btnOkay.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                topText = topInput.getText().toString();
                bottomText = bottomInput.getText().toString();

                // OK sends both texts to the view and stores them as the next prefill. The
                // on-screen edit fields are left unchanged.
                stickerView.setTexts(topText, bottomText);

                PreferenceHelper.setMemeMessage1(MemeCreatorActivity.this, topText);
                PreferenceHelper.setMemeMessage2(MemeCreatorActivity.this, bottomText);

                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // now that the dialog is set up, it's time to show it
        dialog.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Checks run in this order: non-OK results for requests 1 and 30 are handled first; any OK
        // result with data goes to the switch; request 122 is handled separately below.
        if (resultCode != RESULT_OK && requestCode == 1) {
            finish();
        } else if (resultCode != RESULT_OK && requestCode == 30) {
            // Cancelling the edit screen still refreshes the cut list.
            addMemeFragment.reload();
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    stickerView.setSaved(false);
                    srcPath = data.getStringExtra("path");
                    // Reruns the whole chain: face swap, then quota check, then display.
                    processFaceImage(srcPath, template.getTemplateId());
                    break;
                case 30: {
                    final String path = data.getStringExtra("path");
                    if (path != null) {
                        stickerView.setSaved(false);
                        addMemeFragment.reload();

                        // Decoding a full image file is kept off the main thread. The task is
                        // stored so onDestroy can cancel it.
                        decodeTask = new AsyncTask<Object, Object, Bitmap>() {
                            ProgressDialogHelper progressHelper;

                            @Override
                            protected void onPreExecute() {
                                progressHelper = new ProgressDialogHelper(MemeCreatorActivity.this);
                                super.onPreExecute();
                            }

                            @Override
                            protected Bitmap doInBackground(Object... params) {
                                Bitmap bitmap = null;
                                try {
                                    // A missing file yields null, which leaves the current image
                                    // in place.
                                    bitmap = decodeSampledBitmap(path);
                                } catch (FileNotFoundException e) {
                                    Log.v(TAG, "Error on decoding uri", e);
                                    Crashlytics.logException(e);
                                }
                                return bitmap;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                showBitmap(bitmap);
                            }

                            protected void showBitmap(Bitmap bitmap) {
                                if (progressHelper != null) {
                                    progressHelper.dismiss();
                                }
                                if (bitmap != null) {
                                    stickerView.setImage(bitmap, false);

                                    stickerView.invalidate();
                                }
                            }
                        }.execute();
                    }
                }
                break;
                case 40: {
                    final String path = data.getStringExtra("path");
                    if (path != null) {
                        stickerView.setSaved(false);
                        // When the extra is true, the path goes to AdvanceEditScreen under request
                        // 30. Its result then comes back through the case 30 branch above.
                        boolean openAdvanceEdit = data.getBooleanExtra("open_advance_edit", false);
                        if (openAdvanceEdit) {
                            Intent advanceIntent = new Intent(this, AdvanceEditScreen.class);
                            advanceIntent.putExtra("editimagepath", path);
                            advanceIntent.putExtra("result return", true);

                            startActivityForResult(advanceIntent, 30);
                        } else {
                            addMemeFragment.reload();

                            // Same decode-and-show step as case 30, used when no further editing
                            // is requested.
                            decodeTask = new AsyncTask<Object, Object, Bitmap>() {
                                ProgressDialogHelper progressHelper;

                                @Override
                                protected void onPreExecute() {
                                    progressHelper = new ProgressDialogHelper(MemeCreatorActivity.this);
                                    super.onPreExecute();
                                }

                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = decodeSampledBitmap(path);
                                    } catch (FileNotFoundException e) {
                                        Log.v(TAG, "Error on decode uri", e);
                                        Crashlytics.logException(e);
                                    }

                                    return bitmap;
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    showBitmap(bitmap);
                                }

                                protected void showBitmap(Bitmap bitmap) {
                                    if (progressHelper != null) {
                                        progressHelper.dismiss();
                                    }
                                    if (bitmap != null) {
                                        stickerView.setImage(bitmap, false);
                                        stickerView.invalidate();
                                    }
                                }
                            }.execute();
                        }
                    }
                }
                break;
                case styleRequestCode:
                    stickerView.setSaved(false);
                    // A result without "value" falls back to style 1.
                    styleIndex = data.getIntExtra("value", defaultValue);
                    applyStyle(styleIndex);
                    break;
                case 111:
                    stickerView.setSaved(false);
                    // The new path is stored in the srcPath field, so a later error screen gets
                    // the latest source image.
                    srcPath = data.getStringExtra("src");
                    processFaceImage(srcPath, template.getTemplateId());
                    break;
            }
        }

        // Handled outside the data check, because this result matters even when no intent data
        // comes back.
        if (requestCode == 122) {
            if (resultCode == RESULT_OK) {
                checkFaceSwapQuota();
            } else {
                finish();
            }
        }

        // The super call lets FragmentActivity pass the result on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyStyle(int styleIndex) {
        // Only the index changes; invalidate makes the view redraw in the new style.
        stickerView.setSTYLE_INDEX(styleIndex);
        stickerView.invalidate();
    }

    private void showFragment(int resId, Fragment fragment, String tag, int enterAnim, int exitAnim) {
        // Adding an already-added fragment is skipped. The commit is asynchronous, so the fragment
        // appears after this method returns.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(enterAnim, exitAnim);
            ft.add(resId, fragment, tag);
            ft.commit();
        }
    }

    private void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    private void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: a visible cut list is closed first; then unsaved work
        // shows the exit-save dialog; otherwise an ad may show and the activity finishes.
        if ((addMemeFragment != null) && addMemeFragment.isVisible()) {
            removeFragment(addMemeFragment);
        } else if (!stickerView.isSaved()) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    // Save only starts the save; the activity stays open, and success opens the
                    // share screen.
                    saveMeme();
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(getApplication())) {
                        AdManager.showAd((Context) MemeCreatorActivity.this);
                    }
                    // Calling the superclass directly skips this override, so the exit-save dialog
                    // is not shown again.
                    MemeCreatorActivity.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd((Context) this);
            }
            exitActivity();
        }
    }

    @Override
    public void onFileSaved(File file) {
        // Marking the meme as saved lets a later back press exit without the dialog.
        stickerView.setSaved(true);
        Intent intent = new Intent(MemeCreatorActivity.this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request 20 comes only from requestWritePermission. A grant only shows a message; the
        // user has to save again.
        if (requestCode == 20) {
            // One permission was requested, so exactly one result is expected.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(rootLayout, R.string.permision_available_write,
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Snackbar.make(rootLayout, R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After a denial, the snackbar action opens this app's system
                                // settings so the permission can be changed there.
                                ImageUtils.openAppSettings(MemeCreatorActivity.this);
                            }
                        })
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the task, and a cancelled AsyncTask skips onPostExecute, so it
        // will not touch the views after destruction. Only tasks in the RUNNING state are
        // cancelled.
        if ((saveTask != null) && (saveTask.getStatus() == AsyncTask.Status.RUNNING)) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if ((decodeTask != null) && (decodeTask.getStatus() == AsyncTask.Status.RUNNING)) {
            decodeTask.cancel(true);
            decodeTask = null;
        }

        // The static field would otherwise keep the pending bitmap alive after this screen is
        // gone.
        if (FaceSwapScreen.resultBitmap != null) {
            FaceSwapScreen.resultBitmap = null;
        }

        super.onDestroy();
    }

    private void requestWritePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Log.i("CreateCollageScreen", "Displaying permission rationale to provide additional context.");
            // The indefinite snackbar stays until the user taps the action, which then asks for
            // the permission with request code 20.
            Snackbar.make(rootLayout, R.string.permission_rationale_write,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request the permission.
                            ActivityCompat
                                    .requestPermissions(MemeCreatorActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            20);
                        }
                    }).show();
        } else {
            // With no rationale needed, the permission is requested straight away with the same
            // code, 20.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20);
        }
    }

    @Override
    public void onPasteItemSelected(String imageUrl) {
        // The pasted item is processed synchronously on the main thread, scaled to the screen
        // size. An empty URL does nothing.
        BlendProcessor processor = new BlendProcessor(this, screenSize.x, screenSize.y);
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = processor.process(imageUrl, true);
            getResources();
            if (bitmap != null) {
                stickerView.setImage(bitmap, false);
            }
        }
    }

    @Override
    public void onAddCut() {
        cutSelected = true;
        // The picked cut comes back as request 1, the same face-swap path used by the add-meme
        // button.
        Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", true);
        intent.putExtra("isAiCutSelected", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCancel() {
        // Both list callbacks go through back handling, which removes the list while it is
        // visible.
        onBackPressed();
    }

    @Override
    public void onOk() {
        onBackPressed();
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * power-of-two sample size. The result is then rotated to match its EXIF orientation.
     */
    private Bitmap decodeSampledBitmap(String srcPath) throws FileNotFoundException {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        File imageFile = new File(srcPath);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(imageFile);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            ImageUtils.closeSilently(boundsStream);
        }

        // Only the three pure rotation tags set an angle. Any other value, or an EXIF read error,
        // keeps 0.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            Log.v(TAG, "IO error on decode uri ", e);
            Crashlytics.logException(e);
        }

        // Calculate inSampleSize
        int sample = 1;
        // The loop halves the width and then the height, stopping as soon as either drops below
        // the screen's shorter side, and doubles the sample only when both stay at or above it.
        // Example: on a 1080x1920 screen the limit is 1080. A 4000x3000 photo halves to 2000x1500,
        // so the sample becomes 2; the next halving gives a width of 1000, which stops the loop,
        // and the image is decoded at about 2000x1500.
        int requiredSize = Math.min(width, height);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        while (true) {
            photoWidth = photoWidth / 2;
            if (photoWidth < requiredSize) {
                break;
            }
            photoHeight = photoHeight / 2;
            if (photoHeight < requiredSize) {
                break;
            }
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap temp;
        // A new stream is opened because the bounds pass has already read and closed the first
        // one.
        FileInputStream decodeStream = new FileInputStream(imageFile);
        try {
            temp = BitmapFactory.decodeStream(decodeStream, null, options);
        } finally {
            ImageUtils.closeSilently(decodeStream);
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Filtering is on for a smoother rotated copy. Example: a 90-degree rotation turns
            // 2000x1500 into 1500x2000. The unrotated source is recycled to free its memory.
            Bitmap b2 = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            temp.recycle();
            temp = b2;
        }

        return temp;
    }
}
