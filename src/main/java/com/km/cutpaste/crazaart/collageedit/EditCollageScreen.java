/*
 * Runs the collage editor: it picks a screen orientation from the launch extras or the current
 * template's shape, sizes the editing frame once the sticker view has been laid out, and then
 * fills the frame either from a template on a background task or from the items already held in
 * the shared CollageSession. The layout picker and the layer list are started for a result. A
 * changed template, or an orientation the current screen can't show, restarts this activity with
 * new extras. The frame rectangle must exist before template items are placed, because each item
 * is scaled and offset from it.
 */
package com.km.cutpaste.crazaart.collageedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.crazaart.LayoutSelectionActivity;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.cutpaste.crazaart.jsonutil.ImageObjectTemplate;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.crazaart.jsonutil.TextObjectTemplate;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditCollageScreen extends AppCompatActivity {

    /**
     * The editing canvas; its width and height are only known after the first global layout, which
     * is why all frame sizing waits for that callback.
     */
    private StickerViewEditCollage stickerView;
    /**
     * Copied from the "intent_from" extra; 200 is what handleLayoutResult sends when it restarts
     * this screen, 100 resets the session and later opens the layer list, and any other value
     * takes the session's current template.
     */
    private int launchMode;
    /**
     * Set only in the default launch branch; in the layout callback, non-null chooses template
     * loading over plain frame fitting.
     */
    private TemplateStyle templateStyle;
    /**
     * Only ever switches from false to true, when a template image is marked as background; it is
     * handed to the layer list as "hasbackground".
     */
    private boolean hasBackground;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchMode = getIntent().getIntExtra("intent_from", 0);
        // The 200 branch leaves the session as it is, so items survive a restart; only the
        // orientation lock and the modified flag change.
        if (launchMode == 200) {
            if (getIntent().getIntExtra("extra_orientation", 1) == 3) {
                // Square layout: lock the orientation to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                CollageSession.getInstance().setModified(true);
            } else if (getIntent().getIntExtra("extra_orientation", 1) == 1) {
                // Lock the orientation to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                CollageSession.getInstance().setModified(true);
            } else if (getIntent().getIntExtra("extra_orientation", 1) == 2) {
                // Lock the orientation to landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                CollageSession.getInstance().setModified(true);
            }
        } else if (launchMode == 100) {
            // Unlike the 200 branch, this clears the session before the editor starts.
            CollageSession.getInstance().reset();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CollageSession.getInstance().setModified(true);
        } else {
            CollageSession.getInstance().reset();
            templateStyle =
                    getIntent().getParcelableExtra("template_style");
            templateStyle = CollageSession.getInstance().getCurrentStyle();
            // For example, a 1920x1080 template locks landscape, while a square or taller
            // template, or a null style, locks portrait.
            if (templateStyle != null && templateStyle.getWidth() > templateStyle.getHeight()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The orientation is requested before the layout is inflated.
        setContentView(R.layout.activity_edit_collage_screen);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Only registers a layout listener here; the view has no size yet.
        setupStickerView();

        AdView mAdView = findViewById(R.id.adView);
        // With no banner, the UI container is pinned to the parent's bottom so it takes the space
        // the banner would use.
        if (MainActivity.launchCount < AdManager.launchCountThreshold || MainActivity.isIapPurchased) {
            mAdView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.ui_container).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
        // AdManager.showAd is called on entry whenever AdManager reports an ad available,
        // independent of the banner decision above.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd(EditCollageScreen.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For template launches, the size-change control is hidden once the session is marked
        // modified.
        if ((launchMode != 200)
                && (launchMode != 100)
                && CollageSession.getInstance().isModified()) {
            findViewById(R.id.imageview_change_size).setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    private void setupStickerView() {
        stickerView = findViewById(R.id.sticker);
        Display currentDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        stickerView.invalidate();
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the body runs once; later layout passes would otherwise
                // reload the template or refit the frame again.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
                if (templateStyle != null) {
                    loadTemplate();
                } else {
                    // Square frame: the side is the shorter view dimension, centred in the view.
                    // For a 1080x1600 view, side 1080, offsetTo(540 - 540, 800 - 540) gives (0,
                    // 260, 1080, 1340). The halves use integer division of the view size.
                    if (getIntent().getIntExtra("extra_orientation", 1) == 3) {
                        float width = 0;
                        if (stickerView.getWidth() < stickerView.getHeight()) {
                            width = stickerView.getWidth();
                        } else {
                            width = stickerView.getHeight();
                        }
                        RectF canvasDrawLimit = new RectF(0, 0, width, width);
                        canvasDrawLimit.offsetTo(
                                (stickerView.getWidth() / 2) - canvasDrawLimit.centerX(),
                                (stickerView.getHeight() / 2) - canvasDrawLimit.centerY());
                        CollageSession.getInstance().setCanvasBounds(canvasDrawLimit);
                        stickerView.setFrameRect(CollageSession.getInstance().getCanvasBounds());
                        // Runs after the bounds are stored, so items are fitted to the new square
                        // rather than the old bounds.
                        CollageSession.getInstance().fitItemsToCanvas();
                    } else {
                        // Any other orientation uses the whole view as the frame.
                        stickerView.setFrameRect(new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                        CollageSession.getInstance().fitItemsToCanvas();
                    }
                    //Auto open layer screen
                    if (launchMode == 100) {
                        layerImage(null);
                    }
                    stickerView.invalidate();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread, runs fitFrameToTemplate on a worker
     * thread, and in onPostExecute dismisses the dialog and redraws; item insertion itself is
     * posted back to the UI thread from addTemplateObject.
     */
    private void loadTemplate() {
        AsyncTask<String, Object, String> executeTemplate =
                new AsyncTask<String, Object, String>() {
                    ProgressDialog progressDialog;

                    @Override
                    protected String doInBackground(String... params) {
                        return loadInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(String string) {
                        onLoadFinished(string);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(EditCollageScreen.this);
                        progressDialog.setMessage(getString(R.string.label_loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    // The null result carries nothing; onLoadFinished only uses it for the
                    // superclass call.
                    protected String loadInBackground(String... params) {
                        fitFrameToTemplate();
                        return null;
                    }

                    protected void onLoadFinished(String key) {
                        super.onPostExecute(key);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        stickerView.invalidate();
                    }
                };
        executeTemplate.execute();
    }

    /**
     * Fits the template's aspect ratio inside the view, width first. Template 2000x3000 in a
     * 1080x1500 view: height 1.5 * 1080 = 1620 exceeds 1500, so height becomes 1500 and width
     * 1000, centred at (40, 0, 1040, 1500).
     */
    private void fitFrameToTemplate() {
        float aspectRatio = (float) templateStyle.getHeight() / (float) templateStyle.getWidth();
        float frameWidth = stickerView.getWidth();
        float frameHeight = aspectRatio * frameWidth;
        // if height > canvas display height
        if (frameHeight > stickerView.getHeight()) {
            float widthRatio = (float) templateStyle.getWidth() / (float) templateStyle.getHeight();
            frameHeight = stickerView.getHeight();
            frameWidth = widthRatio * frameHeight;
        }
        RectF canvasDrawLimit = new RectF(0, 0, frameWidth, frameHeight);
        canvasDrawLimit.offsetTo(
                (stickerView.getWidth() / 2) - canvasDrawLimit.centerX(),
                (stickerView.getHeight() / 2) - canvasDrawLimit.centerY());
        stickerView.setFrameRect(canvasDrawLimit);
        // Maps template units to pixels; in the example above, 1000 / 2000 = 0.5.
        final float templateScale = stickerView.getFrameRect().width() / (float) templateStyle.getWidth();
        // Objects are added in list order, each posting its own UI-thread insertion.
        for (int i = 0; i < templateStyle.getObjects().size(); i++) {
            addTemplateObject(templateStyle.getObjects().get(i), templateScale);
        }
    }

    /**
     * Decodes one template image at full size, maps its template rectangle into view coordinates
     * and queues it for insertion into the sticker view; items that fail to decode are skipped.
     */
    private void addTemplateObject(Object templateObject, float scale) {
        if (templateObject instanceof ImageObjectTemplate) {
            ImageObjectTemplate imageObjectTemplate = ((ImageObjectTemplate) templateObject);
            Bitmap scaledBitmap = null;
            if (imageObjectTemplate.isBackground() && !hasBackground) {
                hasBackground = true;
            }
            // With inJustDecodeBounds false the pixels are fully decoded at their native size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A "file://" path is a downloaded template or the user's photo; any other path is
            // relative to the assets, as in the bundled templates.
            if (imageObjectTemplate.getImagePath().contains("file://")) {
                // The prefix is stripped to give a plain file path; a failed decode leaves the
                // bitmap null, so the item is skipped.
                scaledBitmap =
                        BitmapFactory.decodeFile(
                                imageObjectTemplate.getImagePath().replace("file://", ""), options);
            } else {
                // try-with-resources closes the asset stream; an IOException is logged and the
                // item is skipped.
                try (InputStream in = getAssets().open(imageObjectTemplate.getImagePath())) {
                    scaledBitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
            if (scaledBitmap != null) {
                // Template coordinates are scaled, then shifted by the frame's origin. With scale
                // 0.5 and the frame at (40, 0), the rectangle (100, 200, 500, 600) becomes (90,
                // 100, 290, 300).
                RectF limit =
                        new RectF(
                                imageObjectTemplate.getLeft(),
                                imageObjectTemplate.getTop(),
                                imageObjectTemplate.getRight(),
                                imageObjectTemplate.getBottom());
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.mapRect(limit);
                limit.offset(stickerView.getFrameRect().left, stickerView.getFrameRect().top);
                // The image path doubles as the element's name.
                final ImageElement sticker = new ImageElement(scaledBitmap, getResources());
                sticker.setName(imageObjectTemplate.getImagePath());
                sticker.setBackground(imageObjectTemplate.isBackground());
                sticker.setLayerOrder(imageObjectTemplate.getLayerOrder());
                sticker.setEffect(imageObjectTemplate.getEffect());
                // Decoded on the load task's thread; the view's item list changes on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The item is added first so that applyFrame can place it into the mapped
                        // rectangle.
                        stickerView.addItem(sticker);
                        stickerView.applyFrame(EditCollageScreen.this, limit);
                        // Turned after placing, since placing resets the rotation.
                        sticker.setAngle(imageObjectTemplate.getAngle());
                    }
                });
            }
        } else if (templateObject instanceof TextObjectTemplate) {
            TextObjectTemplate textObjectTemplate = (TextObjectTemplate) templateObject;
            // @FIXME: Add support for TextObjectTemplates
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the layout picker; request 1002 is the layer list, and its result code
        // 1000 closes this screen too.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                handleLayoutResult(data);
            }
        } else if (requestCode == 1002 && resultCode == 1000) {
            finish();
        } else {
            // Any other non-OK result sets a cancelled result for this activity's caller.
            setResult(Activity.RESULT_CANCELED);
        }
    }

    private void handleLayoutResult(Intent data) {
        // A reference comparison: if the session now holds a different style object, the screen
        // restarts without extras, which takes the default launch path and loads that style.
        if (templateStyle != CollageSession.getInstance().getCurrentStyle()) {
            Intent intent = new Intent(this, EditCollageScreen.class);
            startActivity(intent);
            finish();
        } else {
            // 0 = portrait
            if (data.getIntExtra("layoutsizeselected", 0) == 0) {
                // Portrait: if the stored bounds are not taller than wide, the screen restarts
                // locked to portrait (200, 1); otherwise the frame is reset to the full view.
                if (CollageSession.getInstance().getCanvasBounds().height()
                        <= CollageSession.getInstance().getCanvasBounds().width()) {
                    Intent intent = new Intent(this, EditCollageScreen.class);
                    intent.putExtra("intent_from", 200);
                    intent.putExtra("extra_orientation", 1);
                    startActivity(intent);
                    finish();
                } else {
                    CollageSession.getInstance()
                            .setCanvasBounds(
                                    new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                    stickerView.setFrameRect(CollageSession.getInstance().getCanvasBounds());
                    stickerView.invalidate();
                }
            } else if (data.getIntExtra("layoutsizeselected", 0) == 1) {
                // 1 = landscape
                if (stickerView.getWidth() <= stickerView.getHeight()) {
                    Intent intent = new Intent(this, EditCollageScreen.class);
                    intent.putExtra("intent_from", 200);
                    intent.putExtra("extra_orientation", 2);
                    startActivity(intent);
                    finish();
                } else {
                    CollageSession.getInstance()
                            .setCanvasBounds(
                                    new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()));
                    stickerView.setFrameRect(CollageSession.getInstance().getCanvasBounds());
                    stickerView.invalidate();
                }
            }
            // A separate if, not else-if; only one of the three values can match anyway.
            if (data.getIntExtra("layoutsizeselected", 0) == 2) {
                // 2 = square
                if (CollageSession.getInstance().getCanvasBounds().height()
                        <= CollageSession.getInstance().getCanvasBounds().width()) {
                    // A restart with orientation 3 lets the layout callback build the square once
                    // the new view size is known.
                    Intent intent = new Intent(this, EditCollageScreen.class);
                    intent.putExtra("intent_from", 200);
                    intent.putExtra(
                            "extra_orientation", 3);
                    startActivity(intent);
                    finish();
                } else {
                    // Shrink the canvas to a centered square
                    float matWidth;
                    // The side is the shorter bounds dimension, centred on the old bounds' centre.
                    // Bounds 1080x1600 give side 1080 and the new bounds (0, 260, 1080, 1340).
                    if (CollageSession.getInstance().getCanvasBounds().width()
                            < CollageSession.getInstance().getCanvasBounds().height()) {
                        matWidth = CollageSession.getInstance().getCanvasBounds().width();
                    } else {
                        matWidth = CollageSession.getInstance().getCanvasBounds().height();
                    }
                    RectF canvasDrawLimit = new RectF(0, 0, matWidth, matWidth);
                    canvasDrawLimit.offsetTo(
                            CollageSession.getInstance().getCanvasBounds().centerX()
                                    - canvasDrawLimit.centerX(),
                            CollageSession.getInstance().getCanvasBounds().centerY()
                                    - canvasDrawLimit.centerY());
                    CollageSession.getInstance().setCanvasBounds(canvasDrawLimit);
                    stickerView.setFrameRect(CollageSession.getInstance().getCanvasBounds());
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the session is locked, the user chooses through ExitSaveDialog; saving reuses
        // onClickDone, and exiting shows an ad if one is available before leaving.
        if (CollageSession.getInstance().isLocked()) {
            ExitSaveDialog.showExitSaveDialog(EditCollageScreen.this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    onClickDone(null);
                }

                @Override
                public void onExit() {
                    if (AdManager.isAdAvailable(EditCollageScreen.this.getApplication())) {
                        AdManager.showAd(EditCollageScreen.this);
                    }
                    // Qualified super calls the activity's default back handling from the
                    // anonymous listener and skips this override, so the dialog is not shown
                    // again.
                    EditCollageScreen.super.onBackPressed();
                }
            });
        } else {
            if (AdManager.isAdAvailable(EditCollageScreen.this.getApplication())) {
                AdManager.showAd(EditCollageScreen.this);
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The picker's OK result comes back under 1001 and is handled by handleLayoutResult.
     */
    public void cropImage(View view) {
        Intent intent = new Intent(this, LayoutSelectionActivity.class);
        startActivityForResult(intent, 1001);
    }

    public void layerImage(View view) {
        // The view's current image list is copied into the session first, so the layer list edits
        // what is on screen; the layout callback calls this with a null view.
        CollageSession.getInstance().setObjects(stickerView.getImageList());
        Intent intent = new Intent(this, LayerListActivity.class);
        intent.putExtra("hasbackground", hasBackground);
        startActivityForResult(intent, 1002);
    }

    public void onClickDone(View view) {
        // Unlocked before saving, so a later back press leaves without the save prompt.
        CollageSession.getInstance().setLocked(false);
        // Rendered on the UI thread; SaveImageTask writes the bitmap and its callback opens
        // ShareActivity with the saved path, while this screen stays on the stack.
        final Bitmap b = stickerView.getFinalBitmap();
        SaveImageTask saveImageTask =
                new SaveImageTask(EditCollageScreen.this, b, false, new SaveImageTask.OnImageSavedListener() {
                    @Override
                    public void onFileSaved(File file) {
                        Intent intent = new Intent(EditCollageScreen.this, ShareActivity.class);
                        intent.putExtra("imageUrl", file.getPath());
                        startActivity(intent);
                    }
                });
        saveImageTask.execute();
    }

    /**
     * The toolbar's back control takes the same path as the system back button.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }

}
