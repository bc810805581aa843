/*
 * Builds a landscape editing screen that lays several scaled, partly mirrored copies of one photo
 * as stickers over a backdrop bitmap, then saves the view's rendering and opens the share screen.
 * Startup waits for the first layout in which the mirror view is wider than tall, takes that size
 * as the canvas, reads the intent (a drawable resource or a decoded file as the backdrop, the
 * "path" file as the repeated photo) and runs ComposeTask. ComposeTask decodes the photo off the
 * main thread, lays out rectangles with one of three composeEffect methods, and hands each scaled
 * copy to addSticker, which moves the sticker work onto the UI thread. Choosing a built-in
 * backdrop, or a gallery photo once loadImage decodes it, relaunches this activity or its portrait
 * variant with the new extras and finishes the current one, while choosing an effect recomposes in
 * place. sourceBitmap, resultBitmap and composeTask are shared between the UI thread and the
 * running task.
 */
package com.km.cutpaste.repeater;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.utimity.BitmapUtil;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.repeater.sticker.Sticker;
import com.km.cutpaste.repeater.view.DuplicateMirrorView;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The two callback interfaces are answered by onHidePanels, onSave and onExit, which reuse the
 * same panel, save and exit paths that the toolbar and the back key use.
 */
public class DuplicateMirrorActivity extends AppCompatActivity implements MirrorViewListener.TouchListener, ExitSaveDialog.ExitSaveListener {

    private static final String logTag = "DuplicateMirrorActivity";

    static {
        // Lets vector drawables be inflated from resources through AppCompat; as a static
        // initializer it runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Toolbar buttons whose icon and selected state show which panel is active; every click
     * handler sets all three together, so at most one looks selected.
     */
    private FloatingActionButton backgroundButton;
    private FloatingActionButton mirrorsButton;
    private FloatingActionButton yourBackgroundButton;
    /**
     * Panels of backdrop choices and effect choices; the click handlers show at most one at a
     * time, and the back key closes them before doing anything else.
     */
    private View backgroundsLayout;
    private View effectLayout;
    private DuplicateMirrorView mirrorView;

    /**
     * Backdrop that the compose draws first and sizes the mirrors against; set from a resource or
     * a file in initFromIntent and then scaled to the canvas, or replaced by a gallery decode just
     * before this activity is relaunched.
     */
    private Bitmap sourceBitmap;
    /**
     * Request code matched in onActivityResult to recognize the gallery reply.
     */
    private final int REQUEST_GALLERY = 201;

    /**
     * True when the backdrop comes from backgroundId rather than from a file; passed on as the
     * "isFromResource" extra when the screen is relaunched.
     */
    private boolean fromResource;
    /**
     * Defaults used until the intent's "bdId" and "mirrorId" extras override them; mirrorEffectId
     * must be one of the three effect ids, or ComposeTask yields null and the screen closes.
     */
    int backgroundId = R.drawable.background_1_landscape;
    int mirrorEffectId = R.id.effect2;
    /**
     * imagePath is the gallery file last given to loadImage and is forwarded as "image_path";
     * selectedPath holds the path read from a gallery reply or from that extra on startup.
     */
    private String imagePath;
    private String selectedPath;
    /**
     * Pending gallery decode, kept so that onDestroy can cancel it.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    /** The last compose started; it reads sourceBitmap until it finishes. */
    private ComposeTask composeTask;
    /**
     * Both hold the intent's "path" extra: ComposeTask decodes photoPath and sourcePath
     * separately, and sourcePath is forwarded on relaunch.
     */
    private String photoPath;
    String sourcePath;
    /**
     * Clockwise degrees from the last EXIF read in decodeSampled; zero when the tag is absent,
     * unrecognized or unreadable.
     */
    private int rotation;
    /**
     * layoutWidth and layoutHeight start as display estimates from computeScreenSize and then take
     * the view's measured size; canvasWidth and canvasHeight are copied from them only when a
     * landscape measurement arrives, and the compose methods centre the mirrors with them.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Last composed bitmap shown by the view; recycled once a newer one replaces it.
     */
    private Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_mirror);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(getString(R.string.btn_label_replicate_mirror));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Gives layoutWidth and layoutHeight orientation-based values before any measurement
        // exists.
        computeScreenSize(getResources());
        backgroundButton = findViewById(R.id.fabBGBackground);
        backgroundButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        backgroundButton.setImageResource(R.drawable.texture_background_normal);
        mirrorsButton = findViewById(R.id.fabMirror);
        mirrorsButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        mirrorsButton.setImageResource(R.drawable.mirrors_normal);
        yourBackgroundButton = findViewById(R.id.fab_your_background);
        yourBackgroundButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));
        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_normal);
        effectLayout = findViewById(R.id.layout_mirror_effect);
        backgroundsLayout = findViewById(R.id.layout_mirror_backgrounds);
        mirrorView = findViewById(R.id.duplicate_mirror_view);
        mirrorView.setMirrorViewTouchListener(this);
        // Composition needs real view dimensions, so startup waits for a layout pass instead of
        // running here.
        mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                layoutWidth = mirrorView.getMeasuredWidth();
                layoutHeight = mirrorView.getMeasuredHeight();

                // Only a wider-than-tall measurement starts the screen; while the view measures
                // square or taller, the listener stays registered and waits for a later pass.
                // Removing it before initFromIntent keeps later layouts from starting a second
                // compose.
                if (layoutWidth > layoutHeight) {
                    canvasWidth = layoutWidth;
                    canvasHeight = layoutHeight;
                    mirrorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initFromIntent();
                }

            }
        });

        // An ad is shown on entry only if one is already loaded; the same check guards each exit
        // path.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(DuplicateMirrorActivity.this);
        }


    }

    /**
     * Requires the "path" extra to name an existing file, because ComposeTask decodes the repeated
     * photo from it. finish does not return from the caller, so initFromIntent keeps running after
     * this method returns.
     */
    private void validateInput() {

        sourcePath = getIntent().getStringExtra("path");
        photoPath = sourcePath;
        if (sourcePath == null || photoPath == null || (!(new File(sourcePath).exists())) || (!(new File(photoPath).exists()))) {

            Toast.makeText(this, getString(R.string.msg_unable_to_load_photos), Toast.LENGTH_LONG).show();
            finish();

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_duplicate_mirror, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Save goes straight to saveImage; Up leaves at once only when the current composition has
        // been saved, otherwise the exit-save dialog decides through onSave or onExit.
        if (id == R.id.action_save) {
            saveImage();
        } else if (id == android.R.id.home) {
            if (!mirrorView.isSaved()) {
                ExitSaveDialog.showExitSaveDialog(this, this);
            } else {
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd(DuplicateMirrorActivity.this);
                }
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the mirror view to a bitmap and passes it to SaveImageTask; on success the view is
     * marked saved, so Up and back stop asking, and ShareActivity receives the file path as
     * "imageUrl". An exception while capturing or starting the task is only logged and reported,
     * and the saved flag stays as it was.
     */
    private void saveImage() {
        try {
            new SaveImageTask(this, captureMirrorView(), true, new SaveImageTask.OnImageSavedListener() {
                @Override
                public void onFileSaved(File dstFile) {
                    mirrorView.setSaved(true);
                    Intent i = new Intent(DuplicateMirrorActivity.this, ShareActivity.class);
                    i.putExtra("imageUrl", dstFile.getPath());
                    startActivity(i);
                }
            }).execute();
        } catch (Exception e) {
            Log.v(logTag, "Saving Error", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Toggles the backdrop panel and always hides the effect panel; the backdrop button is marked
     * selected even when this click closes the panel.
     */
    public void onClickBackgrounds(View v) {

        backgroundButton.setImageResource(R.drawable.texture_background);
        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_normal);
        mirrorsButton.setImageResource(R.drawable.mirrors_normal);
        backgroundButton.setSelected(true);
        yourBackgroundButton.setSelected(false);
        mirrorsButton.setSelected(false);
        effectLayout.setVisibility(View.GONE);
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        } else {
            backgroundsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same pattern for the effect panel: toggles it, hides the backdrop panel and marks the
     * mirrors button selected.
     */
    public void onClickMirrors(View v) {

        backgroundButton.setImageResource(R.drawable.texture_background_normal);
        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_normal);
        mirrorsButton.setImageResource(R.drawable.mirrors);
        mirrorsButton.setSelected(true);
        backgroundButton.setSelected(false);
        yourBackgroundButton.setSelected(false);
        if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        } else {
            effectLayout.setVisibility(View.VISIBLE);
        }
        backgroundsLayout.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {

        // The first back press only closes an open panel; leaving needs another press, and an
        // unsaved composition goes through the exit-save dialog.
        if (backgroundsLayout.getVisibility() == View.VISIBLE
                || effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
            backgroundsLayout.setVisibility(View.GONE);
        } else {

            if (!mirrorView.isSaved()) {
                ExitSaveDialog.showExitSaveDialog(this, this);
            } else {
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd(DuplicateMirrorActivity.this);
                }
                super.onBackPressed();
            }

        }

    }

    /**
     * Shared click handler for the backdrop and effect choices; any click marks the composition
     * unsaved. A backdrop choice relaunches the landscape screen with the new drawable, while an
     * effect choice recomposes the current backdrop in this instance. Ids outside these seven
     * cases only reset the buttons.
     */
    public void onClick(View v) {

        mirrorView.setSaved(false);
        switch (v.getId()) {
            case R.id.bg1: {
                backgroundId = R.drawable.background_1_landscape;
                fromResource = true;
                // With fromResource true, the new instance decodes backgroundId and does not read
                // the image_path extra.
                openEditor(fromResource, false);
                break;
            }
            case R.id.bg2: {
                backgroundId = R.drawable.background_2_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            }
            case R.id.bg3: {
                backgroundId = R.drawable.background_3_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            }
            case R.id.bg4: {
                backgroundId = R.drawable.background_4_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            }
            case R.id.effect1: {
                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect1;
                // Each ComposeTask removes the existing stickers in onPreExecute before the new
                // ones are laid out.
                new ComposeTask().execute();
                break;
            }
            case R.id.effect2: {
                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect2;
                new ComposeTask().execute();
                break;
            }
            case R.id.effect3: {

                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect3;
                new ComposeTask().execute();

                break;
            }


        }
        // All three buttons return to the unselected look once a choice is made.
        backgroundButton.setImageResource(R.drawable.texture_background_normal);
        mirrorsButton.setImageResource(R.drawable.mirrors_normal);
        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_normal);
        backgroundButton.setSelected(false);
        mirrorsButton.setSelected(false);
        yourBackgroundButton.setSelected(false);

    }

    /**
     * Callback from the mirror view's touch handling; closes whichever panel is open.
     */
    @Override
    public void onHidePanels() {
        hidePanels();
    }

    /**
     * Dialog choice to save before leaving; it saves and opens the share screen without finishing
     * this one.
     */
    @Override
    public void onSave() {
        saveImage();
    }

    /**
     * Dialog choice to leave without saving; calls the superclass back handling directly, so the
     * panel and saved checks in onBackPressed are skipped.
     */
    @Override
    public void onExit() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd(DuplicateMirrorActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * Builds one composition: the backdrop bitmap becomes the result, and scaled copies of the
     * photo become stickers through addSticker while doInBackground runs. The String parameters
     * are not read, and execute is called with none.
     */
    private class ComposeTask extends AsyncTask<String, Integer, Bitmap> {

        ProgressDialogHelper progressHelper;
        long startTime;

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before doInBackground starts, so the field already names this
            // task by the time it reads the backdrop.
            composeTask = this;
            startTime = System.currentTimeMillis();
            progressHelper = new ProgressDialogHelper(DuplicateMirrorActivity.this);
            // Old stickers are removed here, on the UI thread, before new ones arrive from
            // addSticker.
            mirrorView.clearMirrors();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            Bitmap composedBitmap = null;
            Bitmap source = sourceBitmap;
            // Half the backdrop size is passed as the decode size for the photo; for a 1500x1000
            // backdrop BitmapDecoder receives 750 and 500.
            int halfWidth = source.getWidth() / 2;
            int halfHeight = source.getHeight() / 2;
            // The same file is decoded twice because each compose method recycles both photo
            // bitmaps it receives.
            Bitmap twisted = BitmapDecoder.getBitmap(DuplicateMirrorActivity.this, photoPath, halfWidth, halfHeight);
            Bitmap background = BitmapDecoder.getBitmap(DuplicateMirrorActivity.this, sourcePath, halfWidth, halfHeight);

            // If either decode fails the result stays null, which applyResult treats as a load
            // failure and closes the screen.
            if (twisted != null && background != null && source != null) {

                // Any id other than the three effects also leaves the result null.
                switch (mirrorEffectId) {
                    case R.id.effect1: {
                        composedBitmap = composeEffect1(source, twisted, background);
                        break;
                    }
                    case R.id.effect2: {

                        composedBitmap = composeEffect2(source, twisted, background);

                        break;
                    }
                    case R.id.effect3: {
                        composedBitmap = composeEffect3(source, twisted, background);
                        break;
                    }
                }

            }

            return composedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            applyResult(bitmap);

        }

        /**
         * Runs on the UI thread. The previous result is recycled only after a new one exists; a
         * failed compose leaves the old result alone but closes the screen.
         */
        protected void applyResult(Bitmap bitmap) {

            progressHelper.dismiss();
            if (bitmap != null) {

                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                System.gc();
                resultBitmap = bitmap;
                // The view receives the backdrop-only bitmap; the mirrors were added to it
                // separately as stickers.
                mirrorView.setBitmap(resultBitmap);

            } else {
                Toast.makeText(DuplicateMirrorActivity.this, getString(R.string.msg_unable_to_load_photos), Toast.LENGTH_LONG).show();
                DuplicateMirrorActivity.this.finish();
            }

            super.onPostExecute(bitmap);
        }


    }

    @Override
    protected void onDestroy() {

        // Stops a pending gallery decode so it cannot deliver into a destroyed activity. The source
        // is recycled unless a compose still running reads it.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (sourceBitmap != null && (composeTask == null || composeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Decodes a gallery file off the main thread, then relaunches the screen with it as the
     * backdrop: a landscape decode reopens this activity, a portrait or square one opens
     * DuplicateMirrorActivityPort. imagePath is set before decoding so that openEditor forwards
     * this file, and a failed decode shows a message and closes the screen.
     */
    private void loadImage(String url) {

        imagePath = url;
        loadTask = new AsyncTask<String, Integer, Bitmap>() {

            ProgressDialogHelper progressHelper;

            @Override
            protected void onPreExecute() {

                progressHelper = new ProgressDialogHelper(DuplicateMirrorActivity.this);

            }

            // Cancellation from onDestroy skips onPostExecute, so the progress dialog is dismissed
            // here instead.
            @Override protected void onCancelled() {
                if (progressHelper != null) progressHelper.dismiss();
            }

            @Override
            protected Bitmap doInBackground(String... strings) {

                return decodeInBackground(strings);

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                showLoadedBitmap(bitmap);

            }

            // Any decode exception is logged and reported, and null is returned so that
            // showLoadedBitmap takes its failure branch.
            protected Bitmap decodeInBackground(String... strings) {
                try {
                    Bitmap bitmap = decodeSampled(strings[0]);
                    return bitmap;
                } catch (Exception e) {
                    Log.v(logTag, "Load bitmap Error", e);
                    Crashlytics.logException(e);
                }

                return null;
            }

            protected void showLoadedBitmap(Bitmap bitmap) {

                if (progressHelper != null) {
                    progressHelper.dismiss();
                }

                if (bitmap != null) {
                    mirrorView.setSaved(false);
                    // The decoded bitmap is stored, but openEditor replaces the screen at once,
                    // and the new instance decodes the file again from image_path.
                    sourceBitmap = bitmap;
                    fromResource = false;
                    // Equal width and height counts as portrait.
                    if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {

                        openEditor(fromResource, false);

                    } else {
                        openEditor(fromResource, true);
                    }

                } else {
                    Toast.makeText(DuplicateMirrorActivity.this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    DuplicateMirrorActivity.this.finish();
                }

            }

        };

        loadTask.execute(url);

    }

    /**
     * Decodes a file at a power-of-two sample size chosen against the shorter display edge, then
     * applies the EXIF rotation. A file that cannot be opened throws FileNotFoundException to the
     * caller, while an EXIF read failure only leaves rotation at zero.
     */
    private Bitmap decodeSampled(String url) throws FileNotFoundException {

        // Only the shorter of these two display sizes matters for the sampling below.
        Display display = getWindowManager().getDefaultDisplay();
        int targetWidth = display.getWidth();
        int targetHeight = display.getHeight();
        int sampleSize = 1;
        File file = new File(url);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeStream(boundsStream, null, options);
        ImageUtils.closeSilently(boundsStream);
        // Reset before each read so that a previous file's orientation cannot carry over.
        rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(url);
            int rotateTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags are mapped; mirrored or transposed tags leave the
            // image unrotated.
            if (rotateTag == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (rotateTag == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (rotateTag == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {

            Log.v(logTag, "Decode uri Error", e);
            Crashlytics.logException(e);
        }

        int minEdge = Math.min(targetWidth, targetHeight);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;

        // Halves both sides while each half still reaches the shorter display edge, doubling the
        // sample size each time. Example: display 1920x1080 and a 4000x3000 photo give halves of
        // 2000 and 1500, both at least 1080, so sampleSize becomes 2; the next width, 1000, falls
        // short and the loop stops. Because of short-circuiting, the height is halved only when
        // the width test passes.
        while ((sourceWidth = sourceWidth / 2) >= minEdge
                && (sourceHeight = sourceHeight / 2) >= minEdge) {
            sampleSize *= 2;
        }

        // Then decode with inSampleSize
        BitmapFactory.Options secondOpts = new BitmapFactory.Options();
        secondOpts.inSampleSize = sampleSize;
        FileInputStream pixelStream = new FileInputStream(file);
        // Pixels are decoded from a fresh stream because the bounds pass consumed the first one.
        Bitmap bitmap = BitmapFactory.decodeStream(pixelStream, null, secondOpts);
        ImageUtils.closeSilently(pixelStream);

        // Rotating creates a new filtered bitmap and recycles the unrotated decode; a 90 or 270
        // turn swaps width and height, and loadImage checks orientation only after this step.
        if (rotation != 0) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }

        return bitmap;
    }

    /**
     * Starts the app's gallery screen in background-selection mode; the chosen file path comes
     * back as the "path" extra in onActivityResult under REQUEST_GALLERY.
     */
    public void openGallery() {
        Intent galleryIntent = new Intent(this, CompositeGalleryScreen.class);
        galleryIntent.putExtra("isCutSelected", true);
        galleryIntent.putExtra("isAiCutSelected", false);
        galleryIntent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        galleryIntent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        startActivityForResult(galleryIntent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        try {
            // Only replies to the gallery request started in openGallery are handled.
            if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY && null != i) {

                selectedPath = i.getStringExtra("path");
                loadImage(selectedPath);


            }
        } catch (Exception e) {
            Log.v(logTag, "OnActivityResult Error", e);
            Crashlytics.logException(e);
        }


    }

    /**
     * Hides both panels and opens the gallery; the button stays marked selected until another
     * handler resets it.
     */
    public void onClickYourBackgrounds(View v) {

        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_selected);
        backgroundButton.setImageResource(R.drawable.texture_background_normal);
        mirrorsButton.setImageResource(R.drawable.mirrors_normal);
        mirrorsButton.setSelected(false);
        backgroundButton.setSelected(false);
        yourBackgroundButton.setSelected(true);
        effectLayout.setVisibility(View.GONE);
        backgroundsLayout.setVisibility(View.GONE);
        openGallery();

    }

    /**
     * Assigns only layoutWidth and layoutHeight; canvasWidth and canvasHeight stay untouched until
     * the first landscape layout.
     */
    private void computeScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // In landscape the longer display edge is the width. These values are placeholders until onGlobalLayout overwrites them with the
        // measured view size.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.layoutWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        } else {
            this.layoutWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.layoutHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            this.layoutHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Lays out copies converging on the middle, with heights from 80% down to 40% of the backdrop
     * height and widths from the photo's aspect ratio. Copies centred at 10%, 20%, 30% and 40% of
     * the width use the photo as decoded, and those at 90%, 80%, 70%, 60% and 50% use its
     * horizontal flip. They are queued as stickers from the centre outward. The returned bitmap
     * holds only the backdrop, and both photo inputs are recycled before returning, so callers
     * must not reuse them.
     */
    public Bitmap composeEffect1(Bitmap source, Bitmap twisted, Bitmap background) {

        Rect backgroundBounds = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect firstMirrorBounds = new Rect(0, 0, background.getWidth(), background.getHeight());
        // Example: a 300x200 photo decode gives a ratio of 1.5, so on a 600-high backdrop the
        // tallest copy is 480 high and 720 wide.
        float firstMirrorRatio = (float) firstMirrorBounds.width() / (float) firstMirrorBounds.height();
        float p = (float) 0.8;
        float q = (float) 0.7;
        float r = (float) 0.6;
        float s = (float) 0.5;
        float t = (float) 0.4;
        float firstMirrorH = (float) backgroundBounds.height() * p;
        float secondMirrorH = (float) backgroundBounds.height() * q;
        float thirdMirrorH = (float) backgroundBounds.height() * r;
        float fourthMirrorH = (float) backgroundBounds.height() * s;
        float fifthMirrorH = (float) backgroundBounds.height() * t;
        float firstMirrorW = (float) firstMirrorRatio * firstMirrorH;
        float secondMirrorW = (float) firstMirrorRatio * secondMirrorH;
        float thirdMirrorW = (float) firstMirrorRatio * thirdMirrorH;
        float fourthMirrorW = (float) firstMirrorRatio * fourthMirrorH;
        float fifthMirrorW = (float) firstMirrorRatio * fifthMirrorH;

        Rect firstMirror = new Rect(0, 0, (int) firstMirrorW, (int) firstMirrorH);
        Rect secondMirror = new Rect(0, 0, (int) secondMirrorW, (int) secondMirrorH);
        Rect thirdMirror = new Rect(0, 0, (int) thirdMirrorW, (int) thirdMirrorH);
        Rect fourthMirror = new Rect(0, 0, (int) fourthMirrorW, (int) fourthMirrorH);
        Rect fifthMirror = new Rect(0, 0, (int) fifthMirrorW, (int) fifthMirrorH);
        Rect seventhMirror = new Rect(0, 0, (int) firstMirrorW, (int) firstMirrorH);
        Rect eightMirror = new Rect(0, 0, (int) secondMirrorW, (int) secondMirrorH);
        Rect ninthMirror = new Rect(0, 0, (int) thirdMirrorW, (int) thirdMirrorH);
        Rect tenthMirror = new Rect(0, 0, (int) fourthMirrorW, (int) fourthMirrorH);
        Rect eleventhMirror = new Rect(0, 0, (int) fifthMirrorW, (int) fifthMirrorH);

        // Each offsetTo subtracts the rectangle's half size while it still sits at the origin, so
        // it ends up centred on the target point. The outermost copies rest on the bottom edge,
        // and every other copy is centred vertically on their middle line.
        firstMirror.offsetTo((int) (backgroundBounds.width() * 0.1f) - (int) firstMirror.centerX(), (backgroundBounds.bottom - firstMirror.height()));
        secondMirror.offsetTo((int) (backgroundBounds.width() * 0.2f) - (int) secondMirror.centerX(), firstMirror.centerY() - secondMirror.centerY());
        thirdMirror.offsetTo((int) (backgroundBounds.width() * 0.3f) - (int) thirdMirror.centerX(), firstMirror.centerY() - thirdMirror.centerY());
        fourthMirror.offsetTo((int) (backgroundBounds.width() * 0.4f) - (int) fourthMirror.centerX(), firstMirror.centerY() - fourthMirror.centerY());
        fifthMirror.offsetTo((int) (backgroundBounds.width() * 0.5f) - (int) fifthMirror.centerX(), firstMirror.centerY() - fifthMirror.centerY());
        seventhMirror.offsetTo((int) (backgroundBounds.width() * 0.9f) - (int) seventhMirror.centerX(), (backgroundBounds.bottom - seventhMirror.height()));
        eightMirror.offsetTo((int) (backgroundBounds.width() * 0.8f) - (int) eightMirror.centerX(), seventhMirror.centerY() - eightMirror.centerY());
        ninthMirror.offsetTo((int) (backgroundBounds.width() * 0.7f) - (int) ninthMirror.centerX(), seventhMirror.centerY() - ninthMirror.centerY());
        tenthMirror.offsetTo((int) (backgroundBounds.width() * 0.6f) - (int) tenthMirror.centerX(), seventhMirror.centerY() - tenthMirror.centerY());
        eleventhMirror.offsetTo((int) (backgroundBounds.width() * 0.5f) - (int) eleventhMirror.centerX(), seventhMirror.centerY() - eleventhMirror.centerY());

        final List<Rect> bounds = new ArrayList<>();
        bounds.add(firstMirror);
        bounds.add(seventhMirror);

        bounds.add(secondMirror);
        bounds.add(eightMirror);

        bounds.add(thirdMirror);
        bounds.add(ninthMirror);

        bounds.add(fourthMirror);
        bounds.add(tenthMirror);

        bounds.add(eleventhMirror);

        // The fit test sums nine widths. Example: a 1000x600 backdrop with ratio 1.5 gives widths
        // 720, 630, 540, 450 and 360, summing to 5040 over the nine; shrinking by 0.98 per pass
        // then takes about 80 passes to get under 1000.
        float sumWidth = firstMirrorW + secondMirrorW + thirdMirrorW + fourthMirrorW + fifthMirrorW + firstMirrorW + secondMirrorW + thirdMirrorW + fourthMirrorW;
        if (sumWidth > backgroundBounds.width()) {
            // Shrink every mirror around its bottom center until they fit the width
            while (sumWidth > backgroundBounds.width()) {
                // The sum is rebuilt each pass from the truncated integer widths, so the loop ends
                // once the rounded-down rectangles fit.
                sumWidth = 0.0f;
                for (Rect Lbounds : bounds) {
                    RectF rectF = new RectF(Lbounds);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(0.98f, 0.98f, Lbounds.centerX(), Lbounds.bottom);
                    scaleMatrix.mapRect(rectF);
                    Lbounds.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    sumWidth += Lbounds.width();
                }
            }
        }

        // Shifts the mirrors by the gap that centres a backdrop-sized area in the canvas. Example:
        // a 1920x1000 canvas and a 1500x1000 backdrop give 210 to the right and 0 down.
        int canvasPadX = (canvasWidth / 2) - (backgroundBounds.width() / 2);
        int canvasPadY = (canvasHeight / 2) - (backgroundBounds.height() / 2);
        for (Rect Lbounds : bounds) {
            Lbounds.offset(canvasPadX, canvasPadY);
        }
        // sourceConverted is the horizontally flipped photo used for the right-hand copies.
        Bitmap sourceConverted = BitmapUtil.flipHorizontal(background);
        Bitmap twistedConverted = BitmapUtil.flipHorizontal(twisted);

        Bitmap composeResult = Bitmap.createBitmap(backgroundBounds.width(), backgroundBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas effectCanvas = new Canvas(composeResult);
        // The result only copies the backdrop; the mirror copies are never drawn onto it.
        effectCanvas.drawBitmap(source, 0f, 0f, null);

        // Queued from the centre outward; addSticker's posts from this background thread run on
        // the UI thread in the same order.
        Bitmap mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, eleventhMirror.width(), eleventhMirror.height(), true);
        addSticker(mirrorBitmap, eleventhMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, fourthMirror.width(), fourthMirror.height(), true);
        addSticker(mirrorBitmap, fourthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, tenthMirror.width(), tenthMirror.height(), true);
        addSticker(mirrorBitmap, tenthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, thirdMirror.width(), thirdMirror.height(), true);
        addSticker(mirrorBitmap, thirdMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, ninthMirror.width(), ninthMirror.height(), true);
        addSticker(mirrorBitmap, ninthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, secondMirror.width(), secondMirror.height(), true);
        addSticker(mirrorBitmap, secondMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, eightMirror.width(), eightMirror.height(), true);
        addSticker(mirrorBitmap, eightMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, firstMirror.width(), firstMirror.height(), true);
        addSticker(mirrorBitmap, firstMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, seventhMirror.width(), seventhMirror.height(), true);
        addSticker(mirrorBitmap, seventhMirror);

        background.recycle();
        sourceConverted.recycle();
        twisted.recycle();
        twistedConverted.recycle();
        return composeResult;

    }

    /**
     * Symmetric layout of five copies: the two tallest (70% of the backdrop height) rest on the
     * bottom edge at 15% and 85% of the width, medium ones (50%) sit at 30% and 70%, and the
     * smallest (30%) sits in the centre, each centred vertically on the outer pair's middle. Left
     * and centre copies use the photo as decoded and the right pair its horizontal flip. The
     * smaller copies are queued before the outer pair, and both photo inputs are recycled.
     */
    public Bitmap composeEffect2(Bitmap source, Bitmap twisted, Bitmap background) {

        Rect backgroundBounds = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect firstMirrorBounds = new Rect(0, 0, background.getWidth(), background.getHeight());
        float firstMirrorRatio = (float) firstMirrorBounds.width() / (float) firstMirrorBounds.height();
        float h1 = 0.3f;
        float h2 = 0.5f;
        float h3 = 0.7f;
        float firstMirrorH = (float) backgroundBounds.height() * h1;
        float secondMirrorH = (float) backgroundBounds.height() * h2;
        float thirdMirrorH = (float) backgroundBounds.height() * h3;
        float firstMirrorW = firstMirrorRatio * firstMirrorH;
        float secondMirrorW = firstMirrorRatio * secondMirrorH;
        float thirdMirrorW = firstMirrorRatio * thirdMirrorH;

        Rect firstMirror = new Rect(0, 0, (int) firstMirrorW, (int) firstMirrorH);
        Rect secondMirror = new Rect(0, 0, (int) secondMirrorW, (int) secondMirrorH);
        Rect thirdMirror = new Rect(0, 0, (int) thirdMirrorW, (int) thirdMirrorH);
        Rect fourthMirror = new Rect(0, 0, (int) secondMirrorW, (int) secondMirrorH);
        Rect fifthMirror = new Rect(0, 0, (int) thirdMirrorW, (int) thirdMirrorH);

        thirdMirror.offsetTo((int) (backgroundBounds.width() * 0.15f) - (int) thirdMirror.centerX(),
                backgroundBounds.bottom - thirdMirror.height());
        fifthMirror.offsetTo((int) (backgroundBounds.width() * 0.85f) - (int) fifthMirror.centerX(),
                backgroundBounds.bottom - fifthMirror.height());
        firstMirror.offsetTo(backgroundBounds.centerX() - (int) firstMirror.centerX(),
                thirdMirror.centerY() - (int) firstMirror.centerY());
        secondMirror.offsetTo((int) (backgroundBounds.width() * 0.3f) - (int) secondMirror.centerX(),
                thirdMirror.centerY() - (int) secondMirror.centerY());
        fourthMirror.offsetTo((int) (backgroundBounds.width() * 0.7f) - (int) fourthMirror.centerX(),
                thirdMirror.centerY() - (int) fourthMirror.centerY());

        final List<Rect> bounds = new ArrayList<>();
        bounds.add(thirdMirror);

        bounds.add(fifthMirror);

        bounds.add(firstMirror);

        bounds.add(fourthMirror);
        bounds.add(secondMirror);

        // Example: a 1000x600 backdrop with ratio 1.5 gives widths 630, 450 and 270; this initial
        // sum counts each twice, giving 2700, while later passes sum the five rectangles.
        float sumWidth = thirdMirrorW + firstMirrorW + secondMirrorW + thirdMirrorW + secondMirrorW + firstMirrorW;
        if (sumWidth > backgroundBounds.width()) {
            while (sumWidth > backgroundBounds.width()) {
                sumWidth = 0.0f;
                for (Rect Lbounds : bounds) {
                    RectF rectF = new RectF(Lbounds);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(0.98f, 0.98f, Lbounds.centerX(),
                            Lbounds.bottom);
                    scaleMatrix.mapRect(rectF);
                    Lbounds.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    sumWidth += Lbounds.width();
                }
            }
        }

        int canvasPadX = (canvasWidth / 2) - (backgroundBounds.width() / 2);
        int canvasPadY = (canvasHeight / 2) - (backgroundBounds.height() / 2);
        for (Rect Lbounds : bounds) {
            Lbounds.offset(canvasPadX, canvasPadY);
        }

        Bitmap sourceConverted = BitmapUtil.flipHorizontal(background);
        Bitmap twistedConverted = BitmapUtil.flipHorizontal(twisted);
        Bitmap composeResult = Bitmap.createBitmap(backgroundBounds.width(), backgroundBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas effectCanvas = new Canvas(composeResult);
        effectCanvas.drawBitmap(source, 0f, 0f, null);

        Bitmap mirrorBitmap = Bitmap.createScaledBitmap(background, firstMirror.width(), firstMirror.height(), true);
        addSticker(mirrorBitmap, firstMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, secondMirror.width(), secondMirror.height(), true);
        addSticker(mirrorBitmap, secondMirror);


        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, fourthMirror.width(), fourthMirror.height(), true);
        addSticker(mirrorBitmap, fourthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, thirdMirror.width(), thirdMirror.height(), true);
        addSticker(mirrorBitmap, thirdMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(sourceConverted, fifthMirror.width(), fifthMirror.height(), true);
        addSticker(mirrorBitmap, fifthMirror);
        background.recycle();
        sourceConverted.recycle();
        twisted.recycle();
        twistedConverted.recycle();
        return composeResult;
    }

    /**
     * Single row of six copies shrinking from 80% to 30% of the backdrop height, centred at 10%,
     * 27%, 42%, 53%, 60% and 65% of the width, so they crowd together towards the middle. The
     * tallest rests on the bottom edge and the rest are centred on its middle. No copy is flipped,
     * and the smallest is queued first.
     */
    public Bitmap composeEffect3(Bitmap source, Bitmap twisted, Bitmap background) {
        Rect backgroundBounds = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect firstMirrorBounds = new Rect(0, 0, background.getWidth(), background.getHeight());
        float firstMirrorRatio = (float) firstMirrorBounds.width() / (float) firstMirrorBounds.height();
        float h1 = 0.8f;
        float h2 = 0.7f;
        float h3 = 0.6f;
        float h4 = 0.5f;
        float h5 = 0.4f;
        float h6 = 0.3f;
        float firstMirrorH = (float) backgroundBounds.height() * h1;
        float secondMirrorH = (float) backgroundBounds.height() * h2;
        float thirdMirrorH = (float) backgroundBounds.height() * h3;
        float fourthMirrorH = (float) backgroundBounds.height() * h4;
        float fifthMirrorH = (float) backgroundBounds.height() * h5;
        float sixthMirrorH = (float) backgroundBounds.height() * h6;
        float firstMirrorW = firstMirrorRatio * firstMirrorH;
        float secondMirrorW = firstMirrorRatio * secondMirrorH;
        float thirdMirrorW = firstMirrorRatio * thirdMirrorH;
        float fourthMirrorW = firstMirrorRatio * fourthMirrorH;
        float fifthMirrorW = firstMirrorRatio * fifthMirrorH;
        float sixthMirrorW = firstMirrorRatio * sixthMirrorH;

        Rect firstMirror = new Rect(0, 0, (int) firstMirrorW, (int) firstMirrorH);
        Rect secondMirror = new Rect(0, 0, (int) secondMirrorW, (int) secondMirrorH);
        Rect thirdMirror = new Rect(0, 0, (int) thirdMirrorW, (int) thirdMirrorH);
        Rect fourthMirror = new Rect(0, 0, (int) fourthMirrorW, (int) fourthMirrorH);
        Rect fifthMirror = new Rect(0, 0, (int) fifthMirrorW, (int) fifthMirrorH);
        Rect sixthMirror = new Rect(0, 0, (int) sixthMirrorW, (int) sixthMirrorH);
        firstMirror.offsetTo((int) (backgroundBounds.width() * 0.1f) - (int) firstMirror.centerX(),
                (int) (backgroundBounds.bottom - firstMirror.height()));
        secondMirror.offsetTo((int) (backgroundBounds.width() * 0.27f) - (int) secondMirror.centerX(),
                (int) firstMirror.centerY() - (int) secondMirror.centerY());
        thirdMirror.offsetTo((int) (backgroundBounds.width() * 0.42f) - (int) thirdMirror.centerX(),
                (int) firstMirror.centerY() - (int) thirdMirror.centerY());
        fourthMirror.offsetTo((int) (backgroundBounds.width() * 0.53f) - (int) fourthMirror.centerX(),
                (int) firstMirror.centerY() - (int) fourthMirror.centerY());
        fifthMirror.offsetTo((int) (backgroundBounds.width() * 0.60f) - (int) fifthMirror.centerX(),
                (int) firstMirror.centerY() - (int) fifthMirror.centerY());
        sixthMirror.offsetTo((int) (backgroundBounds.width() * 0.65f) - (int) sixthMirror.centerX(),
                (int) firstMirror.centerY() - (int) sixthMirror.centerY());
        final List<Rect> bounds = new ArrayList<>();
        bounds.add(firstMirror);

        bounds.add(secondMirror);

        bounds.add(thirdMirror);

        bounds.add(fourthMirror);

        bounds.add(fifthMirror);

        bounds.add(sixthMirror);

        // Example: a 1000x600 backdrop with ratio 1.5 gives widths 720, 630, 540, 450, 360 and
        // 270, which sum to 2970, so the shrink loop runs.
        float sumWidth = firstMirrorW + secondMirrorW + thirdMirrorW + fourthMirrorW + fifthMirrorW + sixthMirrorW;
        if (sumWidth > backgroundBounds.width()) {
            while (sumWidth > backgroundBounds.width()) {
                sumWidth = 0.0f;
                for (Rect Lbounds : bounds) {
                    RectF rectF = new RectF(Lbounds);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(0.98f, 0.98f, Lbounds.centerX(),
                            Lbounds.bottom);
                    scaleMatrix.mapRect(rectF);
                    Lbounds.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                    sumWidth += Lbounds.width();
                }
            }
        }

        int canvasPadX = (canvasWidth / 2) - (backgroundBounds.width() / 2);
        int canvasPadY = (canvasHeight / 2) - (backgroundBounds.height() / 2);
        for (Rect Lbounds : bounds) {
            Lbounds.offset(canvasPadX, canvasPadY);
        }

        Bitmap mirrorBitmap;
        Bitmap composeResult = Bitmap.createBitmap(backgroundBounds.width(), backgroundBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas effectCanvas = new Canvas(composeResult);
        effectCanvas.drawBitmap(source, 0f, 0f, null);

        mirrorBitmap = Bitmap.createScaledBitmap(background, sixthMirror.width(), sixthMirror.height(), true);
        addSticker(mirrorBitmap, sixthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, fifthMirror.width(), fifthMirror.height(), true);
        addSticker(mirrorBitmap, fifthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, fourthMirror.width(), fourthMirror.height(), true);
        addSticker(mirrorBitmap, fourthMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, thirdMirror.width(), thirdMirror.height(), true);
        addSticker(mirrorBitmap, thirdMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, secondMirror.width(), secondMirror.height(), true);
        addSticker(mirrorBitmap, secondMirror);

        mirrorBitmap = Bitmap.createScaledBitmap(background, firstMirror.width(), firstMirror.height(), true);
        addSticker(mirrorBitmap, firstMirror);
        // Only the two inputs are recycled here, because this effect creates no flipped bitmaps.
        background.recycle();
        twisted.recycle();
        return composeResult;
    }

    private void addSticker(final Bitmap mirrorBitmap, final Rect bounds) {
        // Called from the compose task's thread; the view's sticker list changes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The compose method does not touch the captured rectangle after queuing it. Each
                // sticker gets its own close-button bitmap decoded from resources, and
                // placeSticker is called only after the sticker has been added to the view.
                Sticker sticker = new Sticker(mirrorBitmap, getResources());
                mirrorView.addSticker(sticker);
                sticker.setBorderColor(ContextCompat.getColor(DuplicateMirrorActivity.this, R.color.colorAccent));
                Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal);
                sticker.setCloseButton(closeBitmap);
                mirrorView.placeSticker(DuplicateMirrorActivity.this, bounds);
            }
        });
    }

    /**
     * Snapshots the view at its current on-screen size, stickers included, by drawing it into a
     * new ARGB bitmap; a zero width or height makes createBitmap throw, which saveImage catches.
     */
    private Bitmap captureMirrorView() {

        int width = mirrorView.getWidth();
        int height = mirrorView.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        mirrorView.draw(c);

        return b;

    }

    /**
     * Collapses both panels without changing the button states.
     */
    private void hidePanels() {

        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        }

        if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after the first landscape layout: validates the photo path, takes the backdrop from a
     * drawable id or a decoded file according to "isFromResource" (default true), scales it
     * against the canvas and starts the first compose. canvasWidth and canvasHeight must already
     * be set, because both the scaling and the effect layouts use them.
     */
    private void initFromIntent() {

        validateInput();
        fromResource = getIntent().getBooleanExtra("isFromResource", true);
        if (fromResource) {
            backgroundId = getIntent().getIntExtra("bdId", R.drawable.background_1_landscape);
            // The effect id is read only in the resource case; a file backdrop starts with the
            // field's default effect.
            mirrorEffectId = getIntent().getIntExtra("mirrorId", R.id.effect2);
            sourceBitmap = BitmapFactory.decodeResource(getResources(), backgroundId);
        } else {

            selectedPath = getIntent().getStringExtra("image_path");

            try {
                sourceBitmap = decodeSampled(selectedPath);
            } catch (Exception e) {

                Log.v(logTag, "init Error", e);
                Crashlytics.logException(e);
            }

        }
        // A gallery photo that cannot be read or decoded closes the screen with the message
        // the gallery load shows, instead of composing with no source.
        if (sourceBitmap == null) {
            Toast.makeText(this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Scaled against the canvas size measured in onGlobalLayout, which the compose methods
        // also use to centre the mirrors.
        sourceBitmap = BitmapScaler.scale(sourceBitmap, canvasWidth, canvasHeight, BitmapScaler.ScaleMode.FIT);
        new ComposeTask().execute();

    }

    /**
     * Replaces this screen with a fresh one that carries the current choices, using this class for
     * landscape or DuplicateMirrorActivityPort when goPortrait is set. Every choice travels as an
     * extra so the new instance rebuilds from initFromIntent, and this instance finishes right
     * after starting it.
     */
    private void openEditor(boolean isFromResources, boolean goPortrait) {

        Intent i;
        if (goPortrait) {
            i = new Intent(this, DuplicateMirrorActivityPort.class);
        } else {
            i = new Intent(this, DuplicateMirrorActivity.class);
        }
        i.putExtra("isFromResource", isFromResources);
        i.putExtra("image_path", imagePath);
        i.putExtra("path", sourcePath);
        i.putExtra("mirrorId", mirrorEffectId);
        i.putExtra("bdId", backgroundId);
        startActivity(i);
        DuplicateMirrorActivity.this.finish();

    }
}
