package com.km.cutpaste.repeater;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.utimity.BitmapUtil;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.repeater.sticker.Sticker;
import com.km.cutpaste.repeater.view.DuplicateMirrorView;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the mirror view's touch listener, registered through setMirrorViewTouchListener, so
 * touches can close the option panels, and the exit dialog listener so the unsaved-exit prompt can
 * save or leave.
 */
public class DuplicateMirrorActivityPort extends AppCompatActivity implements MirrorViewListener.TouchListener,ExitSaveDialog.ExitSaveListener{

    private DuplicateMirrorView mirrorView;

    /**
     * Drawable id of the bundled background; read from the "bdId" extra in initFromIntent and
     * forwarded by openEditor. It is only decoded when the background comes from resources.
     */
    int backgroundId = R.drawable.background_1_landscape;

    /**
     * View id of the chosen effect button. ComposeTask switches on it, so it must be effect1,
     * effect2 or effect3; any other value makes the compose return null and closes the screen.
     */
    int mirrorEffectId = R.id.effect2;

    /**
     * Measured view size. computeScreenSize fills it from display metrics in onCreate, and
     * onGlobalLayout overwrites it on each layout pass until the view is portrait.
     */
    private int layoutWidth;

    private int layoutHeight;

    /**
     * Size the compose methods centre the background in. It is set once, from the first portrait
     * layout, before initFromIntent runs; until then both values are zero.
     */
    private int canvasWidth;

    private int canvasHeight;

    /**
     * True when the background is a drawable resource rather than a decoded photo; sent to the
     * next editor as "isFromResource".
     */
    private boolean fromResource;

    /**
     * Gallery decode in flight, kept so onDestroy can cancel it.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    /** The last compose started; it reads sourceBitmap until it finishes. */
    private ComposeTask composeTask;

    /**
     * Background bitmap after fitting to the canvas; written on the UI thread and read by
     * ComposeTask's worker thread.
     */
    private Bitmap sourceBitmap;

    private static final String logTag = "DuplicateMirrorActivityPort";

    /**
     * Path of the last photo passed to loadImage; openEditor forwards it as "image_path".
     */
    private String imagePath;

    /**
     * Clockwise degrees taken from the photo's EXIF orientation by each decodeSampled call: 0, 90,
     * 180 or 270.
     */
    private int rotation;

    private View effectLayout;

    private View backgroundsLayout;

    /**
     * Path the cutout is decoded from, taken from the "path" extra and forwarded unchanged by
     * openEditor.
     */
    String sourcePath;

    private String selectedPath;

    private  FloatingActionButton backgroundButton;

    private  FloatingActionButton yourBackgroundButton;

    private  FloatingActionButton mirrorsButton;

    /**
     * Bitmap currently shown by mirrorView; showResult recycles it before installing a new one, so
     * nothing else may keep drawing from it.
     */
    private Bitmap resultBitmap;

    /**
     * Given the same value as sourcePath in validateInput; ComposeTask decodes the photo bitmap
     * from it.
     */
    private String photoPath;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // widgets can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duplicate_mirror_port);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mActionBarToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Seeds layoutWidth and layoutHeight from the display before the view has been measured.
        computeScreenSize(getResources());

        backgroundButton = findViewById(R.id.fabBGBackground);

        // Each of the three buttons starts with the same tint list and its normal icon; the click
        // handlers later swap icons and selected flags together.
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
        // Composing needs the view's real size, which is only known after layout, so
        // initialisation is deferred to a global layout callback.
        ViewTreeObserver observer = mirrorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                layoutWidth = mirrorView.getMeasuredWidth();
                layoutHeight = mirrorView.getMeasuredHeight();
                // wait until the view is laid out in portrait before composing
                if (layoutHeight > layoutWidth) {
                    // The view's size becomes the canvas the background is fitted to and centred
                    // in.
                    canvasWidth = layoutWidth;
                    canvasHeight = layoutHeight;
                    // Removing the listener before initFromIntent makes setup run only once; a
                    // landscape layout leaves it registered and it keeps waiting.
                    mirrorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initFromIntent();
                }
            }
        });

        // An ad may be shown on entry, as AdManager decides.
        if(AdManager.shouldShowAd(getApplication()))
            AdManager.showAd((Context) this);
    }

    /**
     * Reads the cutout path from the "path" extra into both sourcePath and photoPath; when it is
     * missing or no file exists there, it shows a message and finishes the activity.
     */
    private void validateInput() {
        sourcePath = this.getIntent().getStringExtra("path");
        photoPath = sourcePath;
        if (sourcePath == null || photoPath == null
                || !(new File(sourcePath).exists())
                || !new File(photoPath).exists()) {
            Toast.makeText(this, getString(R.string.msg_unable_to_load_photos), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_duplicate_mirror, menu);
        return true;
    }

    /**
     * Save writes a snapshot. Home leaves directly only when the view reports it is saved;
     * otherwise the exit dialog decides through onSave or onExit.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveImage();
        } else if (id == android.R.id.home) {
            if(!mirrorView.isSaved()) {
                ExitSaveDialog.showExitSaveDialog(this, this);
            }else {
                if(AdManager.shouldShowAd(getApplication()))
                    AdManager.showAd((Context) this);
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Snapshots the view on the UI thread and hands the bitmap to SaveImageTask. Only when the
     * task reports the written file is the view marked saved, which lets Back and Home skip the
     * exit dialog, and the share screen opened with the file path under "imageUrl". Errors while
     * building or starting the task are logged and reported, with no message to the user.
     */
    private void saveImage() {
        try {
            new SaveImageTask(this, captureMirrorView(), true, new SaveImageTask.OnImageSavedListener() {
                @Override
                public void onFileSaved(File file) {
                    mirrorView.setSaved(true);
                    Intent intent = new Intent(DuplicateMirrorActivityPort.this, ShareActivity.class);
                    intent.putExtra("imageUrl", file.getPath());
                    startActivity(intent);
                }
            }).execute();
        } catch (Exception ex) {
            Log.v(logTag, "Saving Error", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Toggles the bundled-background panel and hides the effect panel, so the two panels are not
     * left open together; only the background button is marked selected.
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
     * Counterpart of onClickBackgrounds for the effect panel: toggles it, closes the background
     * panel and marks only the mirrors button selected.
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

    /**
     * Back first closes any open panel without leaving. With no panel open it leaves only if the
     * view is saved; otherwise it shows the exit dialog.
     */
    public void onBackPressed() {
        if (backgroundsLayout.getVisibility() == View.VISIBLE || effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
            backgroundsLayout.setVisibility(View.GONE);
        } else {
            if(!mirrorView.isSaved()) {
                ExitSaveDialog.showExitSaveDialog(this, this);
            }else {
                if(AdManager.shouldShowAd(getApplication()))
                    AdManager.showAd((Context) this);
                super.onBackPressed();
            }
        }
    }

    /**
     * Shared handler for panel items, and every click first marks the work unsaved. Effect items
     * hide their panel, store the effect id and recompose in place with a new ComposeTask.
     * Background items store the drawable id and always reopen the landscape
     * DuplicateMirrorActivity through openEditor, which finishes this screen. Unlisted ids only
     * reset the buttons below.
     */
    public void onClick(View v) {
        mirrorView.setSaved(false);
        switch (v.getId()) {
            case R.id.effect1:
                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect1;
                new ComposeTask().execute();
                break;
            case R.id.effect2:
                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect2;
                new ComposeTask().execute();
                break;
            case R.id.effect3:
                effectLayout.setVisibility(View.GONE);
                mirrorEffectId = R.id.effect3;
                new ComposeTask().execute();
                break;
            case R.id.bg1:
                backgroundId = R.drawable.background_1_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            case R.id.bg2:
                backgroundId = R.drawable.background_2_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            case R.id.bg3:
                backgroundId = R.drawable.background_3_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
            case R.id.bg4:
                backgroundId = R.drawable.background_4_landscape;
                fromResource = true;
                openEditor(fromResource, false);
                break;
        }

        // Every path ends with all three buttons showing their normal icon and unselected, since
        // choosing an item ends the panel selection.
        backgroundButton.setImageResource(R.drawable.texture_background_normal);

        mirrorsButton.setImageResource(R.drawable.mirrors_normal);
        yourBackgroundButton.setImageResource(R.drawable.ic_your_photo_normal);

        backgroundButton.setSelected(false);
        mirrorsButton.setSelected(false);
        yourBackgroundButton.setSelected(false);

    }

    /**
     * Called through the mirror view's touch listener; closes whichever panels are open.
     */
    @Override
    public void onHidePanels() {
        hidePanels();
    }

    @Override
    public void onSave() {
        saveImage();
    }

    @Override
    public void onExit() {
        if(AdManager.shouldShowAd(getApplication()))
            AdManager.showAd((Context) this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the load task keeps its callback from reopening the editor after this screen
        // is gone. The source background is recycled because only this activity holds it, unless
        // a compose still running reads it.
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        if (sourceBitmap != null && (composeTask == null || composeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Decodes a gallery photo off the UI thread and, on success, restarts the editor with it as
     * the background. The path is stored first because openEditor sends it on as "image_path".
     */
    private void loadImage(String imagePath) {
        this.imagePath = imagePath;
        loadTask = new AsyncTask<String, Integer, Bitmap>() {

            ProgressDialogHelper progressDialog;

            // Runs on the UI thread before the decode; the dialog is kept so both onCancelled and
            // showLoadedBitmap can dismiss it.
            protected void onPreExecute() {
                progressDialog = new ProgressDialogHelper(DuplicateMirrorActivityPort.this);
            }

            @Override protected void onCancelled() {
                if (progressDialog != null) progressDialog.dismiss();
            }

            // Any exception from opening or decoding becomes null, which showLoadedBitmap treats
            // as a failed load.
            protected Bitmap doInBackground(String... params) {
                try {
                    return decodeSampled(params[0]);
                } catch (Exception ex) {
                    Log.v(logTag, "Error on load bitmap", ex);
                    Crashlytics.logException(ex);
                    return null;
                }
            }

            protected void onPostExecute(Bitmap bitmap) {
                showLoadedBitmap(bitmap);
            }

            // Picks the next screen by the decoded shape. Wider than tall opens
            // DuplicateMirrorActivity; anything else, square included, reopens this portrait
            // activity. For example, a 2000x1500 photo goes to the landscape screen and a
            // 1500x1500 one stays here. A null bitmap closes the screen with a message.
            protected void showLoadedBitmap(Bitmap bitmap) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (bitmap != null) {
                    mirrorView.setSaved(false);
                    // The next screen receives the path through the intent, not this bitmap.
                    sourceBitmap = bitmap;
                    fromResource = false;
                    if(sourceBitmap.getWidth() > sourceBitmap.getHeight()){
                        openEditor(fromResource, false);
                    }else {
                        openEditor(fromResource, true);
                    }
                } else {
                    Toast.makeText(DuplicateMirrorActivityPort.this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    DuplicateMirrorActivityPort.this.finish();
                }
            }
        };
        loadTask.execute(imagePath);
    }

    /**
     * Decodes the file at a power-of-two sample size chosen against the smaller screen side, then
     * rotates it upright from its EXIF orientation. The file is opened twice: once for bounds only
     * and once for pixels. Throws FileNotFoundException when the file cannot be opened; EXIF read
     * errors are only logged and leave rotation at 0.
     */
    private Bitmap decodeSampled(String imagePath) throws FileNotFoundException {

        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();

        File file = new File(imagePath);
        InputStream in = new FileInputStream(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        BitmapFactory.decodeStream(in, null, options);

        // Reset on every call so an earlier image's rotation does not carry over.
        rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;
        } catch (IOException ex) {
            Log.v(logTag, "Error on decode uri", ex);
            Crashlytics.logException(ex);
        }

        // Both image sides are compared with the smaller screen side, so sampling keeps each side
        // at least that long whenever the original's sides are.
        width = Math.min(width, height);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;

        // double the sample size while both halved dimensions still cover the smaller screen side
        while (true) {
            // Example: a 4000x3000 photo on a 1080x1920 screen gives width 1080. 2000 and 1500
            // both reach 1080, so the sizes halve to 2000x1500 and inSampleSize becomes 2; next,
            // 1000 is below 1080, so the loop stops at 2.
            if (outWidth / 2 < width || outHeight / 2 < width) {
                break;
            }
            outWidth /= 2;
            outHeight /= 2;
            inSampleSize *= 2;
        }

        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        in = new FileInputStream(file);
        Bitmap result = BitmapFactory.decodeStream(in, null, options);

        // Rotation is applied after sampling, on the smaller bitmap; the unrotated bitmap is
        // recycled because only this method holds it.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            result.recycle();
            result = rotated;
        }
        return result;
    }

    /**
     * Opens the gallery picker; the chosen path comes back in onActivityResult under
     * REQUEST_GALLERY.
     */
    public void openGallery() {
        Intent intent = new Intent(DuplicateMirrorActivityPort.this, CompositeGalleryScreen.class);
        intent.putExtra("isCutSelected", true);
        intent.putExtra("isAiCutSelected", false);
        intent.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private final int REQUEST_GALLERY = 201;

    /**
     * Handles only a successful gallery result that carries data; its "path" extra is loaded as
     * the new background. Cancelled or other results leave the screen as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GALLERY && data != null){
            try {
                selectedPath = data.getStringExtra("path");
                loadImage(selectedPath);
            } catch (Exception ex) {
                Log.v(logTag, "Error on onActivityResult", ex);
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Marks only the photo button selected, closes both panels and opens the gallery at once
     * instead of toggling a panel.
     */
    public void onClickYourBackgrounds(View v){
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
     * Orients the display metrics to the current configuration: landscape takes the longer side as
     * width, otherwise the shorter. For example, 1080x1920 metrics in portrait give 1080 wide and
     * 1920 high.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void computeScreenSize(Resources res) {

        DisplayMetrics metrics = res.getDisplayMetrics();
        layoutWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                .max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels,
                metrics.heightPixels);
        layoutHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
                .min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels,
                metrics.heightPixels);
    }

    /**
     * Effect 1: copies of the cutout at 80, 70, 60, 50 and 40 percent of the background height,
     * keeping the cutout's aspect ratio, step in from both edges toward the middle. Plain copies
     * sit at 10 to 50 percent of the width and flipped copies at 90 to 50 percent. The largest
     * pair rests on the bottom edge and the smaller copies share its vertical centre. Returns a
     * new bitmap holding only the background; the copies go to the view as stickers.
     */
    public Bitmap composeEffect1(Bitmap background, Bitmap photo, Bitmap cutout) {
        Rect backgroundRect = new Rect(0, 0, background.getWidth(),
                background.getHeight());
        Rect cutoutRect = new Rect(0, 0, cutout.getWidth(), cutout.getHeight());

        // Width over height of the cutout; each copy's width is its height times this ratio.
        float ratio = (float) cutoutRect.width() / (float) cutoutRect.height();
        float width80 = 0, width70 = 0, width60 = 0, width50 = 0, width40 = 0;
        float height80 = 0, height70 = 0, height60 = 0, height50 = 0, height40 = 0;

        height80 = backgroundRect.height() * 0.8f;
        height70 = backgroundRect.height() * 0.7f;
        height60 = backgroundRect.height() * 0.6f;
        height50 = backgroundRect.height() * 0.5f;
        height40 = backgroundRect.height() * 0.4f;
        height80 = backgroundRect.height() * 0.8f;

        width80 = height80 * ratio;
        width70 = height70 * ratio;
        width60 = height60 * ratio;
        width50 = height50 * ratio;
        width40 = height40 * ratio;

        Rect rect1 = new Rect(0, 0, (int) width80, (int) height80);
        Rect rect2 = new Rect(0, 0, (int) width70, (int) height70);
        Rect rect3 = new Rect(0, 0, (int) width60, (int) height60);
        Rect rect4 = new Rect(0, 0, (int) width50, (int) height50);
        Rect rect5 = new Rect(0, 0, (int) width40, (int) height40);

        Rect rectAltered1 = new Rect(0, 0, (int) width80, (int) height80);
        Rect rectAltered2 = new Rect(0, 0, (int) width70, (int) height70);
        Rect rectAltered3 = new Rect(0, 0, (int) width60, (int) height60);
        Rect rectAltered4 = new Rect(0, 0, (int) width50, (int) height50);
        Rect rectAltered5 = new Rect(0, 0, (int) width40, (int) height40);

        // offsetTo sets the top-left corner, and centerX of a rect at the origin is half its
        // width, so subtracting it centres the copy on the given fraction of the width. Example:
        // background 800 wide and rect1 400 wide give left 80 - 200 = -120, centring the copy at x
        // 80.
        rect1.offsetTo((int) (backgroundRect.width() * 0.1f) - rect1.centerX(),
                backgroundRect.height() - rect1.height());
        // Smaller copies are centred vertically on rect1's centre rather than aligned to the
        // bottom.
        rect2.offsetTo((int) (backgroundRect.width() * 0.2f) - rect2.centerX(),
                rect1.centerY() - rect2.centerY());
        rect3.offsetTo((int) (backgroundRect.width() * 0.3f) - rect3.centerX(),
                rect1.centerY() - rect3.centerY());
        rect4.offsetTo((int) (backgroundRect.width() * 0.4f) - rect4.centerX(),
                rect1.centerY() - rect4.centerY());
        rect5.offsetTo((int) (backgroundRect.width() * 0.5f) - rect5.centerX(),
                rect1.centerY() - rect5.centerY());

        rectAltered1.offsetTo((int) (backgroundRect.width() * 0.9f) - rectAltered1.centerX(),
                backgroundRect.height() - rectAltered1.height());
        rectAltered2.offsetTo((int) (backgroundRect.width() * 0.8f) - rectAltered2.centerX(),
                rectAltered1.centerY() - rectAltered2.centerY());
        rectAltered3.offsetTo((int) (backgroundRect.width() * 0.7f) - rectAltered3.centerX(),
                rectAltered1.centerY() - rectAltered3.centerY());
        rectAltered4.offsetTo((int) (backgroundRect.width() * 0.6f) - rectAltered4.centerX(),
                rectAltered1.centerY() - rectAltered4.centerY());
        rectAltered5.offsetTo((int) (backgroundRect.width() * 0.5f) - rectAltered5.centerX(),
                rectAltered1.centerY() - rectAltered5.centerY());

        // Only the rects in this list are shrunk by the fitting loop and shifted into view
        // coordinates below.
        List<Rect> rects = new ArrayList<>();
        rects.add(rect1);
        rects.add(rectAltered1);
        rects.add(rect2);
        rects.add(rectAltered2);
        rects.add(rect3);
        rects.add(rectAltered3);
        rects.add(rect4);
        rects.add(rectAltered4);
        rects.add(rectAltered5);

        // Starting sum for the fit test, taken from the unrounded widths; later passes measure the
        // listed rects instead.
        float totalWidth =  width80+width70+width60+width50+width40+width80+width70+width60+width50;

        float borderWidth = backgroundRect.width();

        // Each pass shrinks every listed rect by 2 percent about its bottom centre, so each copy
        // keeps its base line and horizontal centre while it narrows, until the summed widths fit
        // within the background width.
        if (totalWidth > borderWidth) {
            while (totalWidth > borderWidth) {
                totalWidth = 0;
                for (Rect r : rects) {
                    RectF rectF = new RectF(r);
                    Matrix matrix = new Matrix();
                    matrix.postScale(.98f, .98f, r.centerX(), r.bottom);
                    matrix.mapRect(rectF);
                    r.set((int) rectF.left, (int) rectF.top, (int) rectF.right,
                            (int) rectF.bottom);
                    totalWidth += r.width();
                }
            }
        }

        // The rects were laid out in background coordinates; this shift places them where the
        // background sits when centred on the canvas. Example: canvas 1080 wide and background 800
        // wide give left 540 - 400 = 140.
        int left = canvasWidth / 2 - (backgroundRect.width() / 2);
        int top = canvasHeight / 2 - (backgroundRect.height() / 2);
        for (Rect r : rects) {
            r.offset(left, top);
        }

        // The flipped cutout is used for the right-hand copies.
        Bitmap mirroredCutout = BitmapUtil.flipHorizontal(cutout);
        Bitmap mirroredPhoto = BitmapUtil.flipHorizontal(photo);

        // The returned bitmap gets only the background; the copies are not drawn onto it.
        Bitmap result = Bitmap.createBitmap(backgroundRect.width(),
                backgroundRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);

        Bitmap actualCutout1, actualCutout2;

            // Copies are added smallest first, alternating flipped and plain, and end with the
            // largest pair.
            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered5.width(), rectAltered5.height(), true);

            addSticker(actualCutout1, rectAltered5);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect4.width(),
                    rect4.height(), true);

            addSticker(actualCutout2, rect4);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered4.width(), rectAltered4.height(), true);

            addSticker(actualCutout1, rectAltered4);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect3.width(),
                    rect3.height(), true);

            addSticker(actualCutout2, rect3);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered3.width(), rectAltered3.height(), true);

            addSticker(actualCutout1, rectAltered3);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect2.width(),
                    rect2.height(), true);

            addSticker(actualCutout2, rect2);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered2.width(), rectAltered2.height(), true);

            addSticker(actualCutout1, rectAltered2);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect1.width(),
                    rect1.height(), true);

            addSticker(actualCutout2, rect1);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered1.width(), rectAltered1.height(), true);

            addSticker(actualCutout1, rectAltered1);

        // The inputs ComposeTask decoded for this run are released here. The background is not,
        // because it is the shared sourceBitmap.
        cutout.recycle();
        mirroredCutout.recycle();

        photo.recycle();
        mirroredPhoto.recycle();
        return result;
    }

    /**
     * Effect 2: five copies in a symmetric arch. The two largest, at 70 percent of the background
     * height, stand on the bottom edge at 15 and 85 percent of the width. The 50 percent pair sits
     * at 30 and 70 percent, and one 30 percent copy is centred; in each pair the right copy is
     * flipped. The smaller copies share the vertical centre of the large left copy.
     */
    public Bitmap composeEffect2(Bitmap background, Bitmap photo, Bitmap cutout) {
        Rect backgroundRect = new Rect(0, 0, background.getWidth(),
                background.getHeight());
        Rect cutoutRect = new Rect(0, 0, cutout.getWidth(), cutout.getHeight());

        float ratio = (float) cutoutRect.width() / (float) cutoutRect.height();
        float width30 = 0, width50 = 0, width70 = 0;
        float height30 = 0, height50 = 0, height70 = 0;

        height70 = backgroundRect.height() * 0.7f;
        height50 = backgroundRect.height() * 0.5f;
        height30 = backgroundRect.height() * 0.3f;

        width70 = height70 * ratio;
        width50 = height50 * ratio;
        width30 = height30 * ratio;

        Rect rect1 = new Rect(0, 0, (int) width30, (int) height30);
        Rect rect2 = new Rect(0, 0, (int) width50, (int) height50);
        Rect rect3 = new Rect(0, 0, (int) width70, (int) height70);

        Rect rectAltered2 = new Rect(0, 0, (int) width50, (int) height50);
        Rect rectAltered3 = new Rect(0, 0, (int) width70, (int) height70);

        // Example: an 800x1000 background and a cutout half as wide as tall give rect3 350x700. It
        // is placed at left 120 - 175 = -55 and top 300, so it reaches the bottom edge and is
        // centred at x 120.
        rect3.offsetTo((int) (backgroundRect.width() * 0.15f) - rect3.centerX(),
                backgroundRect.height() - rect3.height());
        rectAltered3.offsetTo((int) (backgroundRect.width() * 0.85f)
                - rectAltered3.centerX(), backgroundRect.height()
                - rectAltered3.height());

        rect1.offsetTo(backgroundRect.centerX() - rect1.centerX(),
                rect3.centerY() - rect1.centerY());
        rect2.offsetTo((int) (backgroundRect.width() * 0.3f) - rect2.centerX(),
                rect3.centerY() - rect2.centerY());
        rectAltered2.offsetTo((int) (backgroundRect.width() * 0.7f)
                - rectAltered2.centerX(), rect3.centerY() - rectAltered2.centerY());
        List<Rect> rects = new ArrayList<>();
        rects.add(rect3);
        rects.add(rectAltered3);
        rects.add(rect1);
        rects.add(rectAltered2);
        rects.add(rect2);

        // With the example above, the unrounded sum is 350+150+250+350+250+150 = 1500, which is
        // above 800, so the loop runs.
        float totalWidth =  width70+width30+width50+width70+width50+width30;
        float borderWidth = backgroundRect.width();

        // The loop sums only the five listed rects, 1350 in that example, and stops once repeated
        // 0.98 scaling brings the sum to 800 or less; 0.98 to the 26th power is about 0.59, so it
        // takes roughly 26 passes.
        if (totalWidth > borderWidth) {
            while (totalWidth > borderWidth) {
                totalWidth = 0;
                for (Rect r : rects) {
                    RectF rectF = new RectF(r);
                    Matrix matrix = new Matrix();
                    matrix.postScale(.98f, .98f, r.centerX(), r.bottom);
                    matrix.mapRect(rectF);
                    r.set((int) rectF.left, (int) rectF.top, (int) rectF.right,
                            (int) rectF.bottom);
                    totalWidth += r.width();
                }
            }
        }

        int left = canvasWidth / 2 - (backgroundRect.width() / 2);
        int top = canvasHeight / 2 - (backgroundRect.height() / 2);
        for (Rect r : rects) {
            r.offset(left, top);
        }

        Bitmap mirroredCutout = BitmapUtil.flipHorizontal(cutout);
        Bitmap mirroredPhoto = BitmapUtil.flipHorizontal(photo);

        Bitmap result = Bitmap.createBitmap(backgroundRect.width(),
                backgroundRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);

        Bitmap actualCutout1;

            // Added smallest first: the centre copy, then the 50 percent pair, then the 70 percent
            // pair.
            actualCutout1 = Bitmap.createScaledBitmap(cutout, rect1.width(),
                    rect1.height(), true);

            addSticker(actualCutout1, rect1);

            actualCutout1 = Bitmap.createScaledBitmap(cutout, rect2.width(),
                    rect2.height(), true);

            addSticker(actualCutout1, rect2);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered2.width(), rectAltered2.height(), true);

            addSticker(actualCutout1, rectAltered2);

            actualCutout1 = Bitmap.createScaledBitmap(cutout, rect3.width(),
                    rect3.height(), true);

            addSticker(actualCutout1, rect3);

            actualCutout1 = Bitmap.createScaledBitmap(mirroredCutout,
                    rectAltered3.width(), rectAltered3.height(), true);

            addSticker(actualCutout1, rectAltered3);

        // As in effect 1, sourceBitmap stays alive, while the cutout, the photo and their flipped
        // copies are recycled.
        cutout.recycle();
        mirroredCutout.recycle();
        photo.recycle();
        mirroredPhoto.recycle();
        return result;
    }

    /**
     * Effect 3: six unflipped copies from 80 down to 30 percent of the background height, crowding
     * rightward from 10 to 65 percent of the width. The largest stands on the bottom edge and the
     * rest are centred on its vertical centre. No flipped bitmaps are made.
     */
    public Bitmap composeEffect3(Bitmap background, Bitmap photo,
                                        Bitmap cutout) {

        Rect backgroundRect = new Rect(0, 0, background.getWidth(),
                background.getHeight());
        Rect cutoutRect = new Rect(0, 0, cutout.getWidth(), cutout.getHeight());

        float ratio = (float) cutoutRect.width() / (float) cutoutRect.height();
        float width80 = 0, width70 = 0, width60 = 0, width50 = 0, width40 = 0, width30 = 0;
        float height80 = 0, height70 = 0, height60 = 0, height50 = 0, height40 = 0, height30 = 0;

        height80 = backgroundRect.height() * 0.8f;
        height70 = backgroundRect.height() * 0.7f;
        height60 = backgroundRect.height() * 0.6f;
        height50 = backgroundRect.height() * 0.5f;
        height40 = backgroundRect.height() * 0.4f;
        height30 = backgroundRect.height() * 0.3f;

        width80 = height80 * ratio;
        width70 = height70 * ratio;
        width60 = height60 * ratio;
        width50 = height50 * ratio;
        width40 = height40 * ratio;
        width30 = height30 * ratio;

        Rect rect1 = new Rect(0, 0, (int) width80, (int) height80);
        Rect rect2 = new Rect(0, 0, (int) width70, (int) height70);
        Rect rect3 = new Rect(0, 0, (int) width60, (int) height60);
        Rect rect4 = new Rect(0, 0, (int) width50, (int) height50);
        Rect rect5 = new Rect(0, 0, (int) width40, (int) height40);
        Rect rect6 = new Rect(0, 0, (int) width30, (int) height30);

        rect1.offsetTo((int) (backgroundRect.width() * 0.1f) - rect1.centerX(),
                backgroundRect.height() - rect1.height());
        rect2.offsetTo((int) (backgroundRect.width() * 0.27f) - rect2.centerX(),
                rect1.centerY() - rect2.centerY());
        rect3.offsetTo((int) (backgroundRect.width() * 0.42f) - rect3.centerX(),
                rect1.centerY() - rect3.centerY());
        rect4.offsetTo((int) (backgroundRect.width() * 0.53f) - rect4.centerX(),
                rect1.centerY() - rect4.centerY());
        rect5.offsetTo((int) (backgroundRect.width() * 0.6f) - rect5.centerX(),
                rect1.centerY() - rect5.centerY());
        rect6.offsetTo((int) (backgroundRect.width() * 0.65f) - rect6.centerX(),
                rect1.centerY() - rect6.centerY());

        List<Rect> rects = new ArrayList<>();
        rects.add(rect1);
        rects.add(rect2);
        rects.add(rect3);
        rects.add(rect4);
        rects.add(rect5);
        rects.add(rect6);

        // All six rects are in the list, so the starting sum and the loop measure the same copies.
        float totalWidth =  width80+width70+width60+width50+width40+width30;
        float borderWidth = backgroundRect.width();

        if (totalWidth > borderWidth) {
            while (totalWidth > borderWidth) {
                totalWidth = 0;
                for (Rect r : rects) {
                    RectF rectF = new RectF(r);
                    Matrix matrix = new Matrix();
                    matrix.postScale(.98f, .98f, r.centerX(), r.bottom);
                    matrix.mapRect(rectF);
                    r.set((int) rectF.left, (int) rectF.top, (int) rectF.right,
                            (int) rectF.bottom);
                    totalWidth += r.width();
                }
            }
        }

        int left = canvasWidth / 2 - (backgroundRect.width() / 2);
        int top = canvasHeight / 2 - (backgroundRect.height() / 2);
        for (Rect r : rects) {
            r.offset(left, top);
        }

        Bitmap result = Bitmap.createBitmap(backgroundRect.width(),
                backgroundRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);

        Bitmap actualCutout2;

            // Added from the 30 percent copy up to the largest.
            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect6.width(),
                    rect6.height(), true);

            addSticker(actualCutout2, rect6);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect5.width(),
                    rect5.height(), true);

            addSticker(actualCutout2, rect5);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect4.width(),
                    rect4.height(), true);

            addSticker(actualCutout2, rect4);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect3.width(),
                    rect3.height(), true);

            addSticker(actualCutout2, rect3);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect2.width(),
                    rect2.height(), true);

            addSticker(actualCutout2, rect2);

            actualCutout2 = Bitmap.createScaledBitmap(cutout, rect1.width(),
                    rect1.height(), true);

            addSticker(actualCutout2, rect1);

        // The background, being sourceBitmap, is left alive for later composes.
        cutout.recycle();
        photo.recycle();

        return result;
    }

    /**
     * Builds each sticker on the UI thread from an already scaled cutout and asks the view to
     * place it at the rect, which is in view coordinates after the centring shift. The runnable
     * captures the rect and bitmap and reads them later, so callers must not change either after
     * this call.
     */
    private void addSticker(final Bitmap cutout, final Rect rect) {
        // Called from the compose task's thread; the view's sticker list changes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sticker mStickerDrawable = new Sticker(cutout, getResources());
                mirrorView.addSticker(mStickerDrawable);
                mStickerDrawable.setBorderColor(ContextCompat.getColor(DuplicateMirrorActivityPort.this, R.color.colorAccent));
                mStickerDrawable.setCloseButton(BitmapFactory.decodeResource(getResources(), R.drawable.btn_close_normal));
                mirrorView.placeSticker(DuplicateMirrorActivityPort.this, rect);
            }
        });
    }

    /**
     * Recomposes from sourceBitmap and the chosen effect. The UI thread clears old stickers and
     * shows a progress dialog, the worker decodes the cutout and photo and lays out new stickers,
     * and the UI thread installs the returned background bitmap. Each run uses a new instance.
     */
    private class ComposeTask extends AsyncTask<String, Integer, Bitmap> {

        ProgressDialogHelper progressDialog;
        long startTime;

        protected void onPreExecute() {
            // Recording this instance lets onDestroy see the latest compose and leave sourceBitmap
            // alone while it runs.
            composeTask = this;
            startTime = System.currentTimeMillis();
            progressDialog = new ProgressDialogHelper(DuplicateMirrorActivityPort.this);
            // Clearing before the worker starts keeps old stickers from mixing with the ones
            // addSticker posts.
            mirrorView.clearMirrors();
            super.onPreExecute();
        }

        protected Bitmap doInBackground(String... params) {
            Bitmap background = sourceBitmap;

            // Cutout and photo are requested at half the background size; for example, a 1080x1920
            // background asks for 540x960.
            int requiredWidth = background.getWidth() / 2;
            int requiredHeight = background.getHeight() / 2;

            // photoPath and sourcePath hold the same path, so both bitmaps come from one file.
            Bitmap photoBitmap = BitmapDecoder.getBitmap(DuplicateMirrorActivityPort.this, photoPath, requiredWidth, requiredHeight);
            Bitmap cutoutBitmap = BitmapDecoder.getBitmap(DuplicateMirrorActivityPort.this, sourcePath, requiredWidth, requiredHeight);
            if (photoBitmap != null && cutoutBitmap != null && background != null) {
                // Any other effect id falls through to null, which showResult handles as a
                // failure.
                switch (mirrorEffectId) {
                    case R.id.effect1:
                        return composeEffect1(background, photoBitmap, cutoutBitmap);
                    case R.id.effect2:
                        return composeEffect2(background, photoBitmap, cutoutBitmap);
                    case R.id.effect3:
                        return composeEffect3(background, photoBitmap, cutoutBitmap);
                }
            }
            return null;
        }

        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Runs on the UI thread. A non-null result replaces and recycles the previous resultBitmap
         * before the view receives it; null closes the screen with a message.
         */
        protected void showResult(Bitmap result) {
            progressDialog.dismiss();
            if (result != null) {
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                System.gc();
                resultBitmap = result;
                mirrorView.setBitmap(resultBitmap);
            } else {
                Toast.makeText(DuplicateMirrorActivityPort.this, getString(R.string.msg_unable_to_load_photos), Toast.LENGTH_LONG).show();
                DuplicateMirrorActivityPort.this.finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Draws the view at its current on-screen size into a new ARGB_8888 bitmap. Call it only after
     * layout, because a zero-sized view cannot produce a bitmap.
     */
    private Bitmap captureMirrorView(){
        Bitmap bitmap = Bitmap.createBitmap(mirrorView.getWidth(),
                mirrorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mirrorView.draw(canvas);
        return bitmap;
    }

    /**
     * Closes both option panels; panels that are already hidden are left as they are.
     */
    private void hidePanels(){
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        }
        if (effectLayout.getVisibility() == View.VISIBLE) {
            effectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once, from the first portrait layout. When "isFromResource" is true (the default), it
     * decodes the bundled drawable from "bdId" and takes the effect from "mirrorId". Otherwise it
     * decodes the photo at "image_path" with EXIF rotation and keeps the current effect id. The
     * background is then fitted to the canvas and the first compose starts.
     */
    private void initFromIntent(){
        validateInput();
        fromResource = this.getIntent().getBooleanExtra("isFromResource", true);
        if (fromResource) {
            backgroundId = this.getIntent().getIntExtra("bdId", R.drawable.background_1_landscape);
            mirrorEffectId = this.getIntent().getIntExtra("mirrorId", R.id.effect2);
            sourceBitmap = BitmapFactory.decodeResource(getResources(),backgroundId);

        } else {
            selectedPath = this.getIntent().getStringExtra("image_path");
            try {
                sourceBitmap = decodeSampled(selectedPath);
            } catch (Exception ex) {
                Log.v(logTag, "Init Error", ex);
                Crashlytics.logException(ex);
            }

        }
        // A gallery photo that cannot be read or decoded closes the screen with the message
        // the gallery load shows, instead of composing with no source.
        if (sourceBitmap == null) {
            Toast.makeText(this, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // onGlobalLayout sets canvasWidth and canvasHeight before this runs, so the fit uses the
        // view's portrait size.
        sourceBitmap = BitmapScaler.scale(sourceBitmap, canvasWidth, canvasHeight, BitmapScaler.ScaleMode.FIT);
        new ComposeTask().execute();
    }

    /**
     * Hands the current state to a fresh editor and finishes this one. isportrait chooses this
     * activity, otherwise DuplicateMirrorActivity. The extras use the keys initFromIntent reads,
     * though it reads "mirrorId" and "bdId" only in the resource case.
     */
    private void openEditor(boolean fromResource, boolean isportrait) {
        Intent intent;
        if(isportrait){
            intent = new Intent(this, DuplicateMirrorActivityPort.class);
        }else {
            intent = new Intent(this, DuplicateMirrorActivity.class);
        }
        intent.putExtra("isFromResource", fromResource);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("path", sourcePath);
        intent.putExtra("mirrorId", mirrorEffectId);
        intent.putExtra("bdId", backgroundId);
        startActivity(intent);
        this.finish();
    }
}
