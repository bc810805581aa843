/*
 * Loads the images named by the "stickerPath" string list extra on a background task. Each one
 * becomes an ImageElement that is scaled and centred on the session's canvas bounds, then added to
 * the shared CollageSession object list that StickerEditView draws. Every added element is also
 * kept in layers, so a back press can take exactly those out of the session again. The done button
 * finishes without that step and leaves them in place. The stickersDiscarded flag, set by a back
 * press, stops bitmaps that arrive later from being added. The screen is locked to landscape when
 * the canvas bounds are wider than tall, and an ad may be shown on create and on back.
 */
package com.km.cutpaste.crazaart.stickers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.crazaart.LayoutSelectionActivity;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class EditStickerScreen extends AppCompatActivity {

    private static final String TAG = EditStickerScreen.class.getSimpleName();
    private StickerEditView stickerView;
    /**
     * Elements this screen added to the session; onBackPressed removes each of them from the
     * session's object list and then empties this list.
     */
    private List<ImageElement> layers = new ArrayList<ImageElement>();
    /**
     * Set on back press and read on the UI thread in addStickerLayer, so a bitmap that finishes
     * loading after the removal pass has run is dropped instead of being added to the session.
     */
    private boolean stickersDiscarded;
    /**
     * Strings from the intent, each handed to Glide's load in list order by the background loop.
     */
    private ArrayList<String> stickerPaths;
    private AppRequestManager requests;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced only for known bounds wider than tall, e.g. 600x300; null bounds or
        // square or tall ones keep the default orientation.
        if(CollageSession.getInstance().getCanvasBounds()!=null && CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance().getCanvasBounds().height()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requests= GlideUtils.with(this);
        setContentView(R.layout.activity_edit_sticker_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Read before loadStickers starts, since its background loop iterates this list.
        stickerPaths=getIntent().getStringArrayListExtra("stickerPath");
        initStickerView();
        loadStickers();

        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the session reports a modification, the change-size button is hidden; nothing in
        // this class shows it again.
        if (CollageSession.getInstance().isModified()) {
            findViewById(R.id.imageview_change_size).setVisibility(View.GONE);
        }
        // Redraws on every resume so the view reflects the session's current objects.
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    private void initStickerView() {
        stickerView = findViewById(R.id.sticker);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        stickerView.invalidate();
        ViewTreeObserver obs = stickerView.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the extra invalidate runs
                // once, after the first layout pass has given the view its size.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                stickerView.invalidate();
            }
        });
    }

    @Override
    public void onBackPressed() {
        stickersDiscarded = true;
        // Only elements tracked in layers are removed, so objects that were already in the session
        // before this screen added anything stay.
        if (layers!=null & layers.size()>0) {
            for (int i = 0; i < layers.size(); i++) {
                CollageSession.getInstance().getObjects().remove(layers.get(i));
            }
            layers.clear();
        }
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);

        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }



    /**
     * Opens LayoutSelectionActivity for a result under request code 1001.
     */
    public void cropImage(View view) {
        Intent intent = new Intent(this, LayoutSelectionActivity.class);
        startActivityForResult(intent, 1001);
    }

    /**
     * Finishing here bypasses onBackPressed, so the loaded elements stay in the session.
     */
    public void onClickDone(View view) {
        finish();
    }


    private void loadStickers() {
        // No input parameters are used; each loaded bitmap is published as progress, and there is
        // no result.
        new AsyncTask<String, Bitmap, Void>() {

            ProgressDialogHelper progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialogHelper(EditStickerScreen.this);
            }

            @Override
            protected Void doInBackground(String... params) {
                // Images are loaded one at a time in list order; each blocking get() waits on this
                // background thread, and the bitmap goes to the UI thread through publishProgress
                // before the next load starts.
                for (int i = 0; i < stickerPaths.size(); i++) {
                    try {
                            // Requests a 400 by 400 target with disk caching turned off, so every
                            // opening of the screen reads each source again.
                            Bitmap bitmap = GlideUtils.with(EditStickerScreen.this).asBitmap().load(stickerPaths.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).submit(400, 400).get();
                        publishProgress(bitmap);
                    } catch (InterruptedException | ExecutionException e) {
                        Log.v(TAG, "Error on adding sticker list in layer", e);
                        Crashlytics.logException(e);
                        // The first failure ends the loop, so later paths are never loaded while
                        // bitmaps already published remain.
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                // Runs on the UI thread, which is where the session list and the view are changed.
                addStickerLayer(values);
            }

            // Only values[0] is read, since each publishProgress call passes exactly one bitmap.
            protected void addStickerLayer(Bitmap... values) {
                RectF canvasRect = CollageSession.getInstance().getCanvasBounds();
                Bitmap b = values[0];
                // A null bitmap, or one arriving after a back press, is skipped.
                if (b != null && !stickersDiscarded) {
                    RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
                    // fitRect changes r in place and returns it, so fit and r are the same object.
                    RectF fit = fitRect(r, canvasRect);
                    ImageElement gl = new ImageElement(b, getResources());
                    // Moved by the distance between the centres, since fitRect leaves a rect
                    // that fits at the origin but has already centred a shrunk one.
                    fit.offset(canvasRect.centerX() - fit.centerX(),
                            canvasRect.centerY() - fit.centerY());
                    gl.placeInRect(getResources(), fit);
                    // Added to the session so StickerEditView draws it, and to layers so a back
                    // press can remove it.
                    CollageSession.getInstance().addObject(gl);
                    layers.add(gl);
                    stickerView.invalidate();
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Closes the progress dialog once every bitmap is published or the loop has
                // stopped on an error.
                dismissDialog(aVoid);
            }

            protected void dismissDialog(Void aVoid) {
                if (progressDialog != null) {

                    progressDialog.dismiss();
                }

            }
        }.execute();
    }

    /**
     * Scales an oversized rect to the canvas width, keeping its aspect ratio, or to the canvas
     * height if it would still be too tall. Example: 400x400 into 600x300 first gives 600x600,
     * which is too tall, so the result is 300x300, centred on the canvas. A rect that already fits
     * comes back unchanged at the origin. The passed rect itself is modified and returned.
     */
    private RectF fitRect(RectF rect, RectF within) {
        // The comparisons are strict, so a rect exactly the canvas size is returned unscaled,
        // still at the origin.
        if (rect.width() > within.width() || rect.height() > within.height()) {
            float aspect = rect.height() / rect.width();
            float width = within.width();
            float height = width * aspect;
            if (height > within.height()) {
                // The inverted ratio turns the capped height back into a width; e.g. 200x800 into
                // 600x300 first gives 600x2400, so the height becomes 300 and the width 300 * 0.25
                // = 75.
                aspect = rect.width() / rect.height();
                height = within.height();
                width = height * aspect;
            }
            rect.set(0, 0, width, height);
            // offsetTo sets left and top, and the rect's centre here is just half its size, so the
            // result is centred even when within does not start at 0.
            rect.offsetTo(within.centerX() - rect.centerX(),
                    within.centerY() - rect.centerY());
        }
        return rect;
    }

    public void onClickBack(View view) {
        // Routes through onBackPressed so the toolbar back button also removes the added elements.
        onBackPressed();
    }

}
