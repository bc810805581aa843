/*
 * Edits one collage layer taken from CollageSession: its opacity, brightness, contrast and
 * saturation, a filter effect, a horizontal flip, and replacing its picture with a gallery image
 * or a cutout. onCreate copies the session's selected ImageElement into layerObject and keeps a
 * base bitmap in the bitmap field. Filters and colour adjustments are computed from that base and
 * written onto the copy. The bottom bar opens bottom sheets whose Apply commits a value and whose
 * Cancel restores the committed one. The layers list mirrors the session objects with the working
 * copy swapped in, feeding both the draggable small preview and the full preview overlay, and
 * onClickDone puts the copy into the session's object list and finishes.
 */
package com.km.cutpaste.crazaart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dexati.adclient.AdManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.crazaart.adapter.EffectFilterAdapter;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.filter.BitmapFilterUtils;
import com.km.cutpaste.crazaart.filter.FilterInput;
import com.km.cutpaste.crazaart.filter.FilterItem;
import com.km.cutpaste.crazaart.filter.FilterList;
import com.km.cutpaste.crazaart.processing.ColorAdjustment;
import com.km.cutpaste.crazaart.ui.SelectedLayerView;
import com.km.cutpaste.crazaart.ui.SmallPreviewView;
import com.km.cutpaste.crazaart.ui.StickerViewEditLayer;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity implements the UI interaction for adjust effects on the selected layer
 * like opacity , brightness , contrast and filter .
 */

public class EditActivity extends AppCompatActivity implements EffectFilterAdapter.OnEffectClickListener, StickerViewEditLayer.ViewUpdatedListener {

    //region Fields
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawable resources can be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private String tag = EditActivity.class.getSimpleName();

    /* loaded bitmap image */
    public static Bitmap sourceBitmap;
    /**
     * Base bitmap of the layer. Both filter paths compute from this field rather than from the
     * layer's current bitmap, so picking a second filter replaces the first instead of stacking on
     * it. A flip, onAdjustApply and an image returned from the gallery or a cut screen each
     * replace it.
     */
    private Bitmap bitmap;

    private BottomNavigationView bottomNavigationView;

    private BottomSheetBehavior<View> opacitySheetBehavior;

    private SeekBar opacitySeekBar;
    /**
     * Last committed layer alpha. Dragging the opacity slider only previews on the layer, and
     * onOpacityCancel falls back to this value.
     */
    private int opacity = 255;

    private BottomSheetBehavior<View> effectSheetBehavior;
    private EffectFilterAdapter effectAdapter;


    /**
     * The effect being previewed, while appliedFilter is the committed one that onEffectCancel
     * goes back to.
     */
    private FilterItem.Effect currentFilter = FilterItem.Effect.Original;
    private FilterItem.Effect appliedFilter = FilterItem.Effect.Original;

    private BottomSheetBehavior<View> adjustSheetBehavior;

    //region For adjust
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;

    /*
    .....................SeekBars Max and Mins configs...............................
  */
    private int brightnessMax = 100;
    /**
     * A slider progress p maps to brightnessMin + p * brightnessStep, so progress 0 to 200 covers
     * -100 to 100 and progress 100 is the neutral 0.
     */
    private int brightnessMin = -100;
    private int brightnessStep = 1;

    /**
     * Committed brightness. onAdjustApply sets it back to 0 once the new base bitmap has been
     * taken from the layer.
     */
    private int brightness = 0;

    private int contrastMax = 100;
    /**
     * With a minimum of -1 the contrast slider spans 101 steps, -1 to 100, and its neutral 0 sits
     * at progress 1.
     */
    private int contrastMin = -1;
    private int contrastStep = 1;

    /**
     * Committed contrast, reset to 0 by onAdjustApply like the other two adjustment values.
     */
    private int contrast = 0;

    private int saturationMax = 100;
    private int saturationMin = -100;
    private int saturationStep = 1;

    /**
     * Committed saturation, on the same -100 to 100 scale as brightness.
     */
    private int saturation = 0;


    //endregion

    private Point screenSize;

    private StickerViewEditLayer stickerView;
    /**
     * Working copy of the session's selected ImageElement. Every edit in this activity goes to
     * this object, and the session's list keeps its own element until onClickDone swaps this one
     * in.
     */
    private ImageElement layerObject;

    /**
     * Full preview overlay holding selectedLayerView; onBackPressed closes it before leaving the
     * activity.
     */
    private RelativeLayout previewLayout;
    private SelectedLayerView selectedLayerView;
    /**
     * A gallery result under REQUEST_CUT_IMAGE starts a cut screen under REQUEST_CUT_PHOTO, whose
     * result becomes the layer bitmap. A result under REQUEST_BACKGROUND_IMAGE replaces the
     * picture directly.
     */
    private final int REQUEST_CUT_PHOTO = 322;
    private final int REQUEST_BACKGROUND_IMAGE = 121;
    private final int REQUEST_CUT_IMAGE = 122;
    /**
     * Preview copy of the session's object list. updatePreview replaces the selected entry with
     * layerObject, so both previews show unsaved edits.
     */
    private List layers = new ArrayList();


    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: layerObject must be set before its bitmap is read, and bitmap
        // must be set before initBottomSheets builds the effect thumbnail and reads the layer's
        // alpha.
        super.onCreate(savedInstanceState);

        // Landscape when the canvas is wider than tall, e.g. 1200x800. Square or taller canvases,
        // and missing bounds, get portrait.
        if (CollageSession.getInstance().getCanvasBounds() != null && CollageSession.getInstance().getCanvasBounds().width() > CollageSession.getInstance().getCanvasBounds().height()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_edit);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        screenSize = getScreenSize();

        bottomNavigationView = findViewById(R.id.bottom_bar);
        previewLayout = findViewById(R.id.rootlayout);
        stickerView = findViewById(R.id.stickerViewEditLayer);

        setupBackgroundMenu();

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                EditActivity.this.onBottomBarItemSelected(item);
                return true;
            }
        });

        // Copies the selection into a new ImageElement and carries over its original as well. The
        // steps below read layerObject, so they rely on the selection being an ImageElement.
        if (CollageSession.getInstance().getSelection() instanceof ImageElement) {
            layerObject = new ImageElement((ImageElement) CollageSession.getInstance().getSelection());
            layerObject.setOriginal((((ImageElement) CollageSession.getInstance().getSelection()).getOriginal()));
            stickerView.setSelectedImageObject(layerObject);
        }
        // Fills layers before initSmallPreview's layout callback hands the list to the small
        // preview.
        loadLayers();
        // set up the small preview of all layers
        initSmallPreview();
        bitmap = layerObject.getBitmap();
        initBottomSheets();
        // Sizes the full preview container to the canvas bounds in pixels and wires
        // selectedLayerView, but only when the session has canvas bounds.
        if (CollageSession.getInstance().getCanvasBounds() != null)
            setupPreviewLayout((int) CollageSession.getInstance().getCanvasBounds().width(), (int) CollageSession.getInstance().getCanvasBounds().height());
        // An ad is shown only when AdManager reports one as ready.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    /**
     * Gives viewcontainer the canvas width and height and hands selectedLayerView the same layers
     * list the small preview draws. The overlay stays hidden until a tap on the small preview
     * opens it, and its OK button hides it again.
     */
    private void setupPreviewLayout(final int Rwidth, final int Rheight) {
        RelativeLayout layout = findViewById(R.id.viewcontainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = Rwidth;
        params.height = Rheight;
        layout.setLayoutParams(params);
        selectedLayerView = findViewById(R.id.preview);
        selectedLayerView.setLayerList(layers);
        selectedLayerView.invalidate();
        AppCompatImageView btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.previewLayout.setVisibility(View.GONE);
            }
        });
        previewLayout.setVisibility(View.GONE);

    }

    /**
     * Click handler bound from the layout; it hides the overlay just as the OK button does.
     */
    public void onClickHideLayout(View view) {
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the opacity, adjust and effect sheets and their sliders. Each slider gets its
     * starting progress before its change listener is attached, so these setup calls do not run
     * the listeners.
     */
    private void initBottomSheets() {
        opacitySheetBehavior = BottomSheetBehavior.from(findViewById(R.id.opacitySheetLayout));

        opacitySeekBar = findViewById(R.id.seekbar_adjust_opacity);
        // The applied opacity starts at the layer's own alpha, so Cancel keeps a translucent layer
        // translucent.
        opacity = layerObject.getAlpha();
        // The opacity listener is attached after this call, so setup does not reach updatePreview,
        // which needs smallPreviewView from the later layout callback.
        opacitySeekBar.setProgress(opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                layerObject.setAlpha(progress);
                stickerView.invalidate();
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        adjustSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.adjustSheetLayout));

        effectSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.effectSheetLayout));
        RecyclerView effectRecyclerView = findViewById(R.id.recycler_view_effect);
        effectRecyclerView.setHasFixedSize(true);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Effect thumbnails start from a 150-pixel-wide copy of the base bitmap.
        // onBottomBarItemSelected later gives the adapter the current base each time the sheet
        // opens.
        effectAdapter = new EffectFilterAdapter(this, createThumbnail(bitmap), getEffectList());
        effectRecyclerView.setAdapter(effectAdapter);

        effectAdapter.setOnEffectClickListener(this);

        brightnessSeekBar = findViewById(R.id.seekbar_adjust_brightness);
        // Max is (100 - -100) / 1 = 200, and progress 100 maps to brightness 0. Dragging to
        // progress 150, for example, previews brightness 50.
        brightnessSeekBar.setMax((brightnessMax - brightnessMin) / brightnessStep);
        brightnessSeekBar.setProgress(brightnessMax);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the dragged slider uses its live value. Contrast and saturation come from
                // the committed fields, so a preview shows one moved slider on top of the last
                // applied values.
                int brightness = brightnessMin + i * brightnessStep;
                ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
                builder.setBrightness(brightness);
                builder.setContrast(contrast);
                builder.setSaturation(saturation);
                stickerView.applyColorFilter(bitmap, builder.build());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastSeekBar = findViewById(R.id.seekbar_adjust_contrast);

        contrastSeekBar.setMax((contrastMax - contrastMin) / contrastStep);
        // (0 - -1) / 1 = 1 puts the thumb on contrast 0 within a max of 101.
        contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress i maps back as -1 + i, so progress 21 previews contrast 20.
                int contrast = contrastMin + i * contrastStep;
                ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
                builder.setBrightness(brightness);
                builder.setContrast(contrast);
                builder.setSaturation(saturation);
                stickerView.applyColorFilter(bitmap, builder.build());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        saturationSeekBar = findViewById(R.id.seekbar_adjust_saturation);
        saturationSeekBar.setMax((saturationMax - saturationMin) / saturationStep);
        // Uses the same mapping as brightness: progress 100 of 200 is saturation 0.
        saturationSeekBar.setProgress(saturationMax);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int s = saturationMin + i * saturationStep;
                ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
                builder.setBrightness(brightness);
                builder.setContrast(contrast);
                builder.setSaturation(s);
                stickerView.applyColorFilter(bitmap, builder.build());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Scales to a fixed 150-pixel width and keeps the aspect ratio, so a 600x400 source gives
     * 150x100.
     */
    private Bitmap createThumbnail(Bitmap source) {

        Bitmap resizedBitmap;

        int width = (int) 150;
        int height = (int) (source.getHeight() / (float) source.getWidth() * width);

        resizedBitmap = Bitmap.createScaledBitmap(
                source, width, height, true);

        return resizedBitmap;
    }

    /**
     * Creates one FilterInput per entry of FilterList.filters, in the same order, each wrapping an
     * EffectFilterAdapter.EffectItem for that entry.
     */
    private ArrayList<FilterInput> getEffectList() {

        ArrayList<FilterInput> filters = new ArrayList<>();
        for (int i = 0; i < FilterList.filters.length; i++) {
            FilterInput filter = new FilterInput();
            filter.adjustments = (new EffectFilterAdapter.EffectItem(FilterList.filters[i]));
            filters.add(filter);
        }
        return filters;
    }


    /**
     * Positions and wires the small preview once the container has been laid out, because its size
     * and screen position are zero before then.
     */
    private void initSmallPreview() {
        final RelativeLayout container = findViewById(R.id.container);
        final ViewTreeObserver observer = container.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes this body run a single time, not on every
                // later layout pass.
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] location = new int[2];
                container.getLocationOnScreen(location);
                final int x = location[0];
                final int y = location[1];

                // Container bounds are kept in screen coordinates to match the raw touch
                // coordinates tested in the drag handler.
                final Rect bounds = new Rect(x, y, container.getWidth() + x, container.getHeight() + y);

                smallPreviewView = findViewById(R.id.movingImageView);
                // The sticker view's update callback is registered only here, after
                // smallPreviewView is found, because updatePreview invalidates smallPreviewView.
                stickerView.setViewUpdatedListener(EditActivity.this);
                smallPreviewView.setLayerList(layers);
                smallPreviewView.invalidate();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallPreviewView.getLayoutParams();
                layoutParams.leftMargin = 32;
                // Places the preview 32 pixels from the left and 32 above the container's bottom.
                // A container height of 1200 and a dimension of 300 give a top margin of 868.
                layoutParams.topMargin = (int) (bounds.height() - (getResources().getDimension(R.dimen.movingImageViewHeight) + 32));
                smallPreviewView.setLayoutParams(layoutParams);

                // a tap opens the full preview, a single-finger drag moves the small preview inside the container
                smallPreviewView.setOnTouchListener(new View.OnTouchListener() {
                    // onSingleTapUp returning true makes the detector report a tap, which opens
                    // the full preview. Other gestures fall through to the drag handling below.
                    GestureDetector gestureDetector = new GestureDetector(EditActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }
                    });
                    float offsetX, offsetY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        if (gestureDetector.onTouchEvent(event)) {
                            showPreviewLayout();
                            return true;
                        }

                        int bX = (int) event.getRawX();
                        int bY = (int) event.getRawY();
                        // Drags only with one finger and only while the finger stays inside the
                        // container bounds. Touches outside it or with more fingers are consumed
                        // without moving the view.
                        if (event.getPointerCount() == 1 && bounds.contains(bX, bY)) {
                            switch (event.getAction()) {
                                // Other actions with one finger in bounds, such as ACTION_UP, are
                                // not consumed.
                                default:
                                    return false;
                                case MotionEvent.ACTION_DOWN:
                                    // Stores the offset between the view's position and the
                                    // finger. Down and move both use raw coordinates, so the view
                                    // moves by exactly the finger's travel: a view at x 32 with
                                    // the finger at 100 gives an offset of -68, and moving the
                                    // finger to 300 sets leftMargin to 232.
                                    offsetX = v.getX() - bX;
                                    offsetY = v.getY() - bY;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                    layoutParams.leftMargin = (int) (bX + offsetX);
                                    layoutParams.topMargin = (int) (bY + offsetY);
                                    v.setLayoutParams(layoutParams);
                                    break;
                            }
                            return true;
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Refreshes the full preview from the same layers list before showing the overlay.
     */
    private void showPreviewLayout() {
        selectedLayerView.setLayerList(layers);
        previewLayout.setVisibility(View.VISIBLE);
        selectedLayerView.invalidate();
    }


    /**
     * Effects, adjust and opacity each expand their own bottom sheet. Flip acts at once, and
     * change background and cut start another screen whose result arrives in onActivityResult.
     */
    private void onBottomBarItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_effects:
                // The adapter gets the current base bitmap each time, so effect thumbnails reflect
                // flips and replaced images.
                effectAdapter.setBitmap(bitmap);

                effectAdapter.notifyDataSetChanged();

                effectSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                break;
            case R.id.action_adjust:
                adjustSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.action_opacity:
                opacitySheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.action_flip:
                // Nothing happens when the base bitmap is missing or recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog = new ProgressDialog(EditActivity.this);
                            progressDialog.setMessage(getString(R.string.applying_effect));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... on) {
                            // flipHorizontal returns a new bitmap, and the base field is pointed
                            // at it from the background thread.
                            bitmap = flipHorizontal(bitmap);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void o) {
                            if (progressDialog != null && progressDialog.isShowing()) {

                                progressDialog.dismiss();
                            }
                        }
                    }.execute();
                    // This call runs right after execute(). AsyncTask.execute queues both tasks on
                    // the same serial executor, so the filter's background step starts only after
                    // the flip has stored its result, and the current filter is re-applied to the
                    // flipped base.
                    applyCurrentFilter();
                }
                break;

            case R.id.action_change_bg:
                // Picks a replacement picture; onActivityResult handles the result under
                // REQUEST_BACKGROUND_IMAGE.
                Intent addImageIntent = new Intent(EditActivity.this, GalleryTabsPagerActivity.class);
                addImageIntent.putExtra("title", getString(R.string.add_image));
                startActivityForResult(addImageIntent, REQUEST_BACKGROUND_IMAGE);

                break;

            case R.id.action_cut:
                showAddImageDialog();
                break;
        }
    }

    /**
     * Mirrors across the vertical axis. preScale(-1, 1) negates x, and createBitmap with that
     * matrix and filtering returns a new bitmap of the same size.
     */
    private Bitmap flipHorizontal(Bitmap bitmap1) {
        Matrix matrixMirrorY = new Matrix();
        matrixMirrorY.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrixMirrorY, true);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    //    Override onBackPressed method.
    @Override
    public void onBackPressed() {
        // Back first closes the full preview overlay. Only when the overlay is hidden does it show
        // an ad if one is ready and leave, without writing layerObject into the session.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
        } else {

            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }
    }

    public void onClickDone(View view) {

        // Finds the selected element's index in the session's objects and puts the working copy at
        // that index.
        ImageElement selectLayerObject = ((ImageElement) CollageSession.getInstance().getSelection());
        int selectedPosition = CollageSession.getInstance().getObjects().indexOf(selectLayerObject);
        // The element at index 0 gets the background flag.
        if (selectedPosition == 0) {
            layerObject.setBackground(true);
        }
        CollageSession.getInstance().getObjects().set(selectedPosition, layerObject);
        CollageSession.getInstance().setSelection(layerObject);
        // The copy becomes the session's selection, and the session is flagged modified and locked
        // before the activity finishes.
        CollageSession.getInstance().setModified(true);
        CollageSession.getInstance().setLocked(true);
        finish();
    }

    /**
     * Hides the sheet and re-applies the last committed filter to the base bitmap, undoing any
     * filter that was only previewed.
     */
    public void onEffectCancel(View view) {

        effectSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        currentFilter = appliedFilter;
        applyCurrentFilter();

    }

    /**
     * Commits the previewed filter. When the base bitmap is missing or recycled nothing is
     * committed, but the sheet still closes.
     */
    public void onEffectApply(View view) {
        if (bitmap != null && !bitmap.isRecycled()) {
            appliedFilter = currentFilter;
            applyCurrentFilter();
        }
        effectSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Applies currentFilter to the base bitmap in the background. On the UI thread it then syncs
     * the adapter's selection, puts the result on the layer and refreshes both views. Unlike
     * onEffectSelected, it shows no progress dialog.
     */
    private void applyCurrentFilter() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = BitmapFilterUtils.applyEffect(EditActivity.this.bitmap, currentFilter);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                effectAdapter.selectStyle(currentFilter);
                layerObject.setBitmap(bitmap);
                stickerView.invalidate();
                updatePreview();
            }
        }.execute();

    }

    /**
     * Restores the committed alpha on both the slider and the layer, discarding the live preview
     * made while dragging.
     */
    public void onOpacityCancel(View view) {
        opacitySheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        opacitySeekBar.setProgress(opacity);
        layerObject.setAlpha(opacity);
        stickerView.invalidate();
        updatePreview();
    }

    /**
     * Stores the slider position as the new opacity, so a later Cancel returns to it.
     */
    public void onOpacityApply(View view) {

        opacity = opacitySeekBar.getProgress();
        layerObject.setAlpha(opacity);

        stickerView.invalidate();
        updatePreview();
        opacitySheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * Re-applies the committed adjustment to the base and moves each slider back to the committed
     * value's progress. setProgress can run the slider listeners again, so the base bitmap is set
     * on the layer last to leave it in place.
     */
    public void onAdjustCancel(View view) {
        adjustSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
        builder.setBrightness(brightness);
        builder.setContrast(contrast);
        builder.setSaturation(saturation);

        stickerView.applyColorFilter(bitmap, builder.build());

        // When every committed value is 0, as it is after any apply, this gives progress 100 for
        // brightness, 1 for contrast and 100 for saturation.
        int briness = (brightness - brightnessMin) / brightnessStep;
        brightnessSeekBar.setProgress(briness);

        int contrast = (this.contrast - contrastMin) / contrastStep;
        contrastSeekBar.setProgress(contrast);

        int saturation = (this.saturation - saturationMin) / saturationStep;
        saturationSeekBar.setProgress(saturation);

        layerObject.setBitmap(bitmap);
        updatePreview();
    }

    public void onAdjustApply(View view) {
        // Turns each slider's progress into its value, e.g. brightness progress 150 into 50 and
        // contrast progress 21 into 20, and applies all three together.
        brightness = brightnessMin + brightnessSeekBar.getProgress() * brightnessStep;
        contrast = contrastMin + contrastSeekBar.getProgress() * contrastStep;
        saturation = saturationMin + saturationSeekBar.getProgress() * saturationStep;
        ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
        builder.setBrightness(brightness);
        builder.setContrast(contrast);
        builder.setSaturation(saturation);

        stickerView.applyColorFilter(bitmap, builder.build());
        adjustSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The layer's current bitmap becomes the new base bitmap for later filters and
        // adjustments.
        bitmap = layerObject.getBitmap();
        // The base already carries these values, so they and the sliders return to neutral.
        brightness = 0;
        contrast = 0;
        saturation = 0;
        brightnessSeekBar.setProgress((brightness - brightnessMin) / brightnessStep);
        contrastSeekBar.setProgress((contrast - contrastMin) / contrastStep);
        saturationSeekBar.setProgress((saturation - saturationMin) / saturationStep);
        updatePreview();
    }


    @Override
    public void onEffectSelected(int position, FilterItem.Effect filterType) {
        // Previews a tapped effect. The filter is computed from the base bitmap in the background
        // behind a non-cancelable dialog and then put on the layer. appliedFilter stays unchanged
        // until onEffectApply.
        effectAdapter.updateSelection(position);

        currentFilter = filterType;

        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(EditActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = BitmapFilterUtils.applyEffect(EditActivity.this.bitmap, currentFilter);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                layerObject.setBitmap(bitmap);
                stickerView.invalidate();
                updatePreview();
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch below answers one of the three request codes; any other code falls through
        // with nothing done.
        switch (requestCode) {

            case REQUEST_BACKGROUND_IMAGE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String fileName = data.getStringExtra("path");
                    // Decodes the chosen file, passing the screen width and height to
                    // BitmapDecoder.loadBitmap. A null result leaves the layer unchanged.
                    Bitmap bitmap = BitmapDecoder.loadBitmap(this, screenSize.x, screenSize.y, true, null, fileName);
                    if (bitmap != null) {
                        this.bitmap = bitmap;
                        // The decoded picture becomes the new base and is fitted over the current
                        // layer bounds as a non-cutout image.
                        fitToLayerBounds(this.bitmap);
                        stickerView.invalidate();
                        updatePreview();
                    }

                }
                break;

            }
            case REQUEST_CUT_IMAGE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String fileName = data.getStringExtra("path");
                    Intent dataIntent;
                    // A purchase or available AI cut sends the picture to AICutActivity, otherwise
                    // it goes to CutPhotoScreen. Both get the path and the flags asking for a
                    // result, and a licence extra from the gallery is passed on when present.
                    dataIntent = InAppPurchaseHelper.hasPurchased(this) || ImageUtils.isAiCutAvailable(this) ? new Intent(this, AICutActivity.class) : new Intent(this, CutPhotoScreen.class);
                    dataIntent.putExtra("result_return", true);
                    dataIntent.putExtra("iscut", true);
                    dataIntent.putExtra("url", fileName);
                    if (data.getStringExtra("licence") != null) {
                        dataIntent.putExtra("licence", data.getStringExtra("licence"));
                    }
                    startActivityForResult(dataIntent, REQUEST_CUT_PHOTO);

                }
                break;

            }
            case REQUEST_CUT_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    String fileName = data.getStringExtra("path");
                    // The cut screen's path is decoded the same way as a gallery pick.
                    Bitmap bitmap = BitmapDecoder.loadBitmap(this, screenSize.x, screenSize.y, true, null, fileName);
                    if (bitmap != null) {
                        this.bitmap = bitmap;

                        // The cutout becomes both the base bitmap and the layer's bitmap.
                        layerObject.setBitmap(bitmap);

                        RectF rect = new RectF(layerObject.getLeft(), layerObject.getTop(), layerObject.getRight(), layerObject.getBottom());

                        // Width over height of the cutout, so a 400x200 cutout gives 2.
                        float factorOfDistortion = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                        Matrix transformationMatrix = new Matrix();
                        // The x axis is scaled about the rect's center, so it grows evenly on both
                        // sides: with ratio 2 a rect from 50 to 150 becomes 0 to 200, while top and
                        // bottom stay the same.
                        transformationMatrix.postScale(factorOfDistortion, 1.0f, rect.centerX(), rect.centerY());
                        transformationMatrix.mapRect(rect);

                        // The layer is flagged as a cutout and placed in the widened rect with
                        // placeInRectKeepRatio.
                        layerObject.setIsCutout(true);

                        layerObject.placeInRectKeepRatio(getResources(), rect, true);
                        stickerView.invalidate();
                        updatePreview();
                    }
                }
                break;
            }

        }

    }

    // scales the bitmap to cover the current layer bounds, keeping its aspect ratio, and centers it there
    private void fitToLayerBounds(Bitmap bitmap) {
        RectF region1 = new RectF(layerObject.getLeft(), layerObject.getTop(), layerObject.getRight(), layerObject.getBottom());

        // Works from the layer's width first. For a 100x200 layer and a 200x100 bitmap the ratio
        // is 0.5 and the width-based height of 50 falls short of 200, so the rect becomes 400x200
        // and overhangs the layer by 150 on each side.
        float easedWidth = 1F * region1.width();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float ratio = bitmapHeight / bitmapWidth;
        float easedHeight = easedWidth * ratio;

        if (easedHeight < region1.height()) {
            easedHeight = region1.height();
            easedWidth = easedHeight * (bitmapWidth / bitmapHeight);
        }
        RectF r = new RectF(0, 0, easedWidth, easedHeight);
        // Because r starts at 0,0, its center is half its size, and offsetTo moves it so that
        // center lands on the layer's center.
        r.offsetTo(region1.centerX() - r.centerX(), region1.centerY() - r.centerY());
        layerObject.setIsCutout(false);
        layerObject.setBitmap(bitmap);
        layerObject.placeInRect(getResources(), r);
    }


    /**
     * With the isbackground extra set, the bottom bar is given the background menu instead of its
     * default items. The item listener set afterwards in onCreate dispatches by item id either
     * way.
     */
    private void setupBackgroundMenu() {
        if (getIntent() != null && getIntent().getExtras() != null) {

            final boolean isBackground = getIntent().getExtras().getBoolean("isbackground", false);
            if (isBackground) {
                bottomNavigationView.getMenu().clear();
                bottomNavigationView.inflateMenu(R.menu.menu_edit_background_bottombar_items);
            }
        }
    }


    /**
     * Screen width and height in pixels, used as the size arguments when decoding picked images.
     */
    private Point getScreenSize() {
        Point point = new Point();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
        return point;
    }


    /**
     * Asks for confirmation before picking a new image to cut. The positive button opens the
     * gallery with both cut flags set under REQUEST_CUT_IMAGE, and the neutral button only
     * dismisses.
     */
    private void showAddImageDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.label_Confirmation)
                .setMessage(R.string.msg_add_image)
                .setPositiveButton(getString(R.string.label_add_new_image),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent addImageIntent = new Intent(EditActivity.this, GalleryTabsPagerActivity.class);
                                addImageIntent.putExtra("isCutSelected", true);
                                addImageIntent.putExtra("isAiCutSelected", true);
                                addImageIntent.putExtra("title", getString(R.string.add_image));
                                startActivityForResult(addImageIntent, REQUEST_CUT_IMAGE);


                            }
                        })
                .setNeutralButton(getString(R.string.label_cancel_caps), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Replaces the list contents with the session's objects, so the previews start from the
     * collage as it stands in the session.
     */
    private void loadLayers() {
        layers.clear();
        layers.addAll(CollageSession.getInstance().getObjects());
    }

    /**
     * The small draggable preview. initSmallPreview's layout callback assigns it, so it is null
     * until the first layout.
     */
    private SmallPreviewView smallPreviewView;

    /**
     * Swaps layerObject into layers at the selected element's index in the session's objects, then
     * redraws the small preview. The full preview picks the list up again when shown.
     */
    private void updatePreview() {
        ImageElement selectLayerObject = ((ImageElement) CollageSession.getInstance().getSelection());
        int selectedPosition = CollageSession.getInstance().getObjects().indexOf(selectLayerObject);
        layers.set(selectedPosition, layerObject);
        smallPreviewView.invalidate();
    }


    /**
     * Called by the sticker view through ViewUpdatedListener, so changes made on it reach the
     * small preview.
     */
    @Override
    public void onViewUpdated() {
        updatePreview();
    }


}
