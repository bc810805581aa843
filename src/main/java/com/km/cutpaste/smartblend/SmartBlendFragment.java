/*
 * Runs a blend editor screen. A background photo named by the launching intent's "url" extra is
 * decoded on a background task, downsampled and rotated from EXIF, then fitted into the sticker
 * view. An optional cut image from "cutPath" is pasted over it as the selected sticker. Later
 * pastes come either from the hosting activity through addSticker or from a gallery pick that may
 * pass through the AI cut screen into onActivityResult and CollageTask; each one replaces the
 * previous selected sticker. The shared viewBounds, computed when the background loads, is the
 * frame every later placement is fitted into.
 */
package com.km.cutpaste.smartblend;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.blend.BlendProcessor;
import com.km.cutpaste.blend.StickerManager;
import com.km.cutpaste.effect.EffectDirection;
import com.km.cutpaste.effect.EffectUtils;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.stickerview.StickerTouchHandler;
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
 * Receives touch and gesture callbacks from the sticker view and save completion from
 * SaveImageTask. The hosting activity must implement BlendCallback, because onCreateView casts it
 * without a check and a ClassCastException would follow otherwise.
 */
public class SmartBlendFragment extends Fragment implements StickerView.StickerListener, SaveImageTask.OnImageSavedListener {
    private final static String TAG = "h";
    /**
     * Thumbnail manager built at 150 by 150 in setupViews and released in onDestroy.
     */
    public StickerManager thumbCache;
    private StickerView stickerView;
    private View rootView;
    /**
     * The one pasted sticker that the opacity slider drives; each new placement removes the
     * previous one from the view before taking its place.
     */
    private BitmapSticker selectedSticker = null;
    /**
     * Rectangle, in view coordinates, that the background image occupies after letterboxing; it
     * stays empty until the background has loaded.
     */
    private RectF viewBounds = new RectF();
    /**
     * Scratch rectangles, reused by every placement: image size in pixels, and that rectangle
     * mapped into viewBounds.
     */
    private RectF imageBounds = new RectF();
    private RectF stickerBounds;

    private BlendCallback blendCallback;
    /**
     * Kept so onDetach can cancel the background load.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private LinearLayout bottomLayout;
    /**
     * Last BitmapSticker reported by onStickerTouch, or null after a touch on empty space;
     * refreshSelection rebuilds the selection flags from it.
     */
    private Object touchedSticker;

    private VerticalSeekBar opacitySeekBar;
    private LinearLayout seekBarLayout;
    private SaveImageTask saveTask;
    /**
     * Paths decoded by CollageTask, filled from activity results before the task starts.
     */
    ArrayList<String> imagePaths;
    /**
     * When true, a gallery pick (request 100) is routed through AICutActivity before it is pasted.
     */
    boolean aiCutEnabled = true;
    private CollageTask collageTask;
    /**
     * Optional cut image pasted over the background once it loads; read from the intent together
     * with "url".
     */
    private String cutPath = null;
    public ProgressDialogHelper loadingDialog;
    /**
     * Display size captured in onCreateView and passed to BlendProcessor by addSticker.
     */
    private Point screenSize = new Point();

    @Override
    public void onFileSaved(File file) {
        stickerView.setSaved(true);
        Intent in = new Intent(getContext(), ShareActivity.class);
        in.putExtra("imageUrl", file.getPath());
        startActivity(in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smartblend, container, false);
        rootView = view.findViewById(R.id.layout_main);
        blendCallback = (BlendCallback) getActivity();

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize.x = display.getWidth();
        screenSize.y = display.getHeight();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViews();

        View view = getView();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Only synchronous failures land here; a missing or unreadable "url" fails inside the
            // task, returns null and is handled by onBitmapLoaded.
            try {
                String url = intent.getStringExtra("url");
                cutPath = intent.getStringExtra("cutPath");
                loadStickerImage(url);
            } catch (Exception e) {
                Log.v(TAG, "Error on init", e);
                Crashlytics.logException(e);
                Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }

        seekBarLayout = view.findViewById(R.id.layout_seekbar);
        opacitySeekBar = view.findViewById(R.id.seekBarOpacity);
        // Range 0 to 255 with a starting value of 100; the same value is applied to every newly
        // placed sticker.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only selectedSticker is affected; other stickers keep their opacity. Any change
                // clears the saved flag.
                if (selectedSticker != null) {
                    stickerView.setSaved(false);
                    selectedSticker.setOpacity(progress);
                    stickerView.invalidate();
                }
            }
        });
    }

    /**
     * Each action has both a button and a text label, and both are wired to the same behaviour.
     */
    private void setupViews() {
        View view = getView();
        thumbCache = new StickerManager(getActivity(), 150, 150);
        stickerView = view.findViewById(R.id.sticker);
        stickerView.setOnActionListener(this);

        bottomLayout = view.findViewById(R.id.layoutBottom);

        FloatingActionButton imageButtonIcPaste = view.findViewById(R.id.imageButtonIcPaste);
        FloatingActionButton layoutBlend = view.findViewById(R.id.layoutBlend);
        TextView txtPaste = view.findViewById(R.id.txt_paste);
        TextView txtBlend = view.findViewById(R.id.txt_blend);

        imageButtonIcPaste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the bottom bar before delegating; showBottomBar is the way to bring it
                // back.
                bottomLayout.setVisibility(View.GONE);
                blendCallback.onPasteClicked();
            }
        });

        layoutBlend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isShown also checks ancestor visibility, so the toggle switches between VISIBLE
                // and INVISIBLE based on what is actually on screen.
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        txtBlend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        txtPaste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                blendCallback.onPasteClicked();
            }
        });
    }

    /**
     * Decodes the background off the UI thread, then on completion fits it into the view and
     * optionally pastes the cut image.
     */
    private void loadStickerImage(final String path) {

        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            protected ProgressDialogHelper progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialogHelper(getActivity());
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapLoaded(result);
            }

            // Any decode failure is logged and turned into null, which onBitmapLoaded treats as
            // "unable to load".
            protected Bitmap loadBitmap(String... params) {
                try {
                    return decodeScaledBitmap(params[0]);
                } catch (Exception e) {
                    Log.v(TAG, "Error on loading bitmap", e);
                    Crashlytics.logException(e);
                }

                return null;
            }

            protected void onBitmapLoaded(Bitmap image) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                final float screenRatio;
                float bgRatio;

                if (image != null) {

                    stickerView.setBackgroundImage(image);
                    stickerView.invalidate();
                    // First fits the image to the full view width. For example, with a 4000x3000
                    // image and a 1080x1600 view, bgRatio is 1.333 and the fitted height is 810,
                    // leaving top and bottom margins of 395.
                    bgRatio = (1.0f * image.getWidth()) / (1.0f * image.getHeight());
                    screenRatio = stickerView.getWidth() * 1.0f / bgRatio;

                    float stickerWidth = stickerView.getWidth();
                    float stickerHeight = screenRatio;
                    RectF stickerMargin = new RectF();

                    stickerMargin.top = (stickerView.getHeight() - stickerHeight) / 2;
                    stickerMargin.bottom = (stickerView.getHeight() - stickerHeight) / 2;

                    // If the width-fit is taller than the view, fit to height instead. For
                    // example, with a 1000x3000 image in 1080x1600, the height is 1600 and the
                    // width 533.3, giving left and right margins of 273.3 and no vertical margin.
                    if (screenRatio > (stickerView.getHeight() * 1.0f)) {
                        stickerHeight = stickerView.getHeight();
                        stickerWidth = stickerView.getHeight() * 1.0f * bgRatio;
                        stickerMargin.left = (stickerView.getWidth() - stickerWidth) / 2;
                        stickerMargin.right = (stickerView.getWidth() - stickerWidth) / 2;
                        stickerMargin.top = 0;
                        stickerMargin.bottom = 0;
                    }

                    // Gives (0,395,1080,1205) for the first example above; the left margin stays 0
                    // in the width-fit case because a new RectF starts at zero.
                    viewBounds.set(stickerMargin.left, stickerMargin.top, stickerWidth + stickerMargin.left,
                            stickerMargin.top + stickerHeight);

                    if (cutPath != null && !TextUtils.isEmpty(cutPath)) {
                        Bitmap cut = null;
                        try {
                            // Runs on the UI thread inside onPostExecute, so a large cut image is
                            // decoded while the UI waits.
                            cut = decodeScaledBitmap(cutPath);
                        } catch (FileNotFoundException e) {
                            Log.v(TAG, "error decode uri file not found", e);
                            Crashlytics.logException(e);
                        }

                        if (cut != null) {
                            // If a cut is larger than the background frame on either side, it is
                            // shrunk to fit 80% of it. The int casts truncate, so a 1080x810 frame
                            // gives a box of 864x648.
                            if (cut.getWidth() > viewBounds.width() || cut.getHeight() > viewBounds.height()) {
                                cut = BitmapScaler.scale(cut, (int) ((int) viewBounds.width() * 0.8f),
                                        (int) ((int) viewBounds.height() * 0.8f), BitmapScaler.ScaleMode.FIT);
                            }

                            BitmapSticker sticker = new BitmapSticker(cut, getResources());
                            imageBounds = new RectF(0, 0, cut.getWidth(), cut.getHeight());

                            Matrix matrix = new Matrix();
                            // CENTER keeps the aspect ratio and scales up or down to fill
                            // viewBounds as far as possible, centred. For example, a 864x648 cut
                            // maps to 1080x810 at (0,395).
                            matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
                            stickerBounds = new RectF(imageBounds);
                            matrix.mapRect(stickerBounds);
                            // Add, place, then remove the old sticker, so the view is never left
                            // without one between steps; opacity is taken from the slider's
                            // current value.
                            stickerView.clearSelection();
                            stickerView.addSticker(sticker);
                            stickerView.placeSticker(getActivity(), false, stickerBounds);
                            stickerView.removeSticker(selectedSticker);
                            selectedSticker = sticker;
                            selectedSticker.setOpacity(opacitySeekBar.getProgress());
                            stickerView.invalidate();
                        }
                    }

                } else {
                    // A background that could not be decoded ends the screen.
                    Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

        }.execute(path);
    }

    /**
     * Decodes in two passes: bounds only, then pixels at a power-of-two sample size. EXIF rotation
     * is applied last. The display is read here, so getActivity() must be non-null, even on the
     * background thread.
     */
    private Bitmap decodeScaledBitmap(String url) throws FileNotFoundException {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int REQUIRED_SIZE = display.getWidth();
        final int REQUIRED_SIZE_HEIGHT = display.getHeight();
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        int rotationAngle = 0;

        File f = new File(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions into options.outWidth and options.outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(f);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            ImageUtils.closeSilently(boundsStream);
        }
        // Only the three plain rotations are mapped; flipped or transposed orientations leave the
        // angle at 0. An IOException is logged and treated as no rotation.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(url);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
        } catch (IOException e) {
            Log.v(TAG, "IO exception on decode uri", e);
            Crashlytics.logException(e);
        }

        // Both sides are compared against the smaller display side, so the decoded image is never
        // subsampled below it on either axis.
        int requiredSize;
        if (REQUIRED_SIZE < REQUIRED_SIZE_HEIGHT) {
            requiredSize = REQUIRED_SIZE;
        } else {
            requiredSize = REQUIRED_SIZE_HEIGHT;
        }

        // Halve the sample size until either side would drop below the smaller screen side
        int scale = 1;
        // For example, on a 1080x1920 display with a 4000x3000 image: the first halving gives
        // 2000x1500 and scale 2; the next would give 1000, which is below 1080, so it stops at
        // inSampleSize 2.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Fresh options, so inJustDecodeBounds is false and only the sample size carries over.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        FileInputStream pixelStream = new FileInputStream(f);
        try {
            bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            ImageUtils.closeSilently(pixelStream);
        }

        // Rotation builds a new bitmap and recycles the unrotated one; width and height swap for
        // 90 and 270.
        if (rotationAngle != 0) {
            matrix.postRotate(rotationAngle);
            Bitmap resampledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
            bitmap.recycle();
            bitmap = resampledBitmap;
        }

        return bitmap;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == getActivity().RESULT_OK) {
                switch (requestCode) {
                    // Result from AICutActivity, started with this code in case 100 below. A
                    // single "path" is pasted through CollageTask unless "open_advance_edit" is
                    // true; either way onRetakeRequested is called whenever a path came back.
                    case 20:
                        imagePaths = new ArrayList<>();
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            boolean child = data.getBooleanExtra("open_advance_edit", false);

                            if (!child) {
                                imagePaths.add(path);
                                if (imagePaths != null) {
                                    collageTask = new CollageTask();
                                    collageTask.execute();
                                }
                            }
                            blendCallback.onRetakeRequested();
                        } else {

                            // No single path, so a list under "image_list" is tried instead;
                            // nothing happens if it is absent too.
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                collageTask = new CollageTask();
                                collageTask.execute();
                            }
                        }
                        break;
                    // Same handling as request 20, but with no retake callback.
                    case 30:
                        imagePaths = new ArrayList<>();
                        path = data.getStringExtra("path");
                        if (path != null) {
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                collageTask = new CollageTask();
                                collageTask.execute();
                            }

                        } else {

                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                collageTask = new CollageTask();
                                collageTask.execute();
                            }
                        }
                        break;
                    // Result from the gallery picker opened by openGalleryPicker. It forwards the
                    // chosen path to AICutActivity and passes "licence" through only when present;
                    // the cut result returns as request 20.
                    case 100:
                        imagePaths = new ArrayList<>();
                        if (data != null) {
                            String url = data.getStringExtra("path");
                            if (aiCutEnabled) {
                                Intent next = new Intent(getActivity(), AICutActivity.class);
                                next.putExtra("result_return", true);
                                next.putExtra("iscut", true);
                                next.putExtra("url", url);
                                if (data.getStringExtra("licence") != null) {
                                    next.putExtra("licence", data.getStringExtra("licence"));
                                }
                                startActivityForResult(next, 20);
                            }

                        }
                        break;
                }
            } else {
                getActivity().setResult(getActivity().RESULT_CANCELED);
            }
        } catch (Exception e) {
            Log.v(TAG, "onActivityResult Error", e);
            Crashlytics.logException(e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the paths in imagePaths off the UI thread and swaps the result in as selectedSticker
     * on completion.
     */
    private class CollageTask extends AsyncTask<Void, Integer, Integer> {
        int opacity;
        BitmapSticker sticker;

        protected void onPreExecute() {
            loadingDialog = new ProgressDialogHelper(getActivity());
            loadingDialog.setMessage(getString(R.string.progress_title));
            // The opacity is captured on the UI thread before the background loop starts.
            opacity = opacitySeekBar.getProgress();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return buildCollage(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCollageBuilt(result);
        }

        /**
         * Each pass overwrites sticker and stickerBounds, so only the last path's sticker reaches
         * onCollageBuilt. Unlike the other placements, it applies no 80% downscale before mapping
         * into viewBounds, which was set by the background load.
         */
        protected Integer buildCollage(Void... arg0) {
            Bitmap bitmap = null;
            try {
                if (imagePaths != null) {

                    getResources();

                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < imagePaths.size()) {
                            bitmap = decodeScaledBitmap(imagePaths.get(i));
                        }

                        sticker = new BitmapSticker(bitmap, getResources());
                        sticker.setOpacity(opacity);

                        imageBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
                        stickerBounds = new RectF(imageBounds);
                        matrix.mapRect(stickerBounds);
                    }

                    return 1;
                }
            } catch (Exception e) {
                Log.v(TAG, "Error on BackgroundTask", e);
                Crashlytics.logException(e);
                return 0;
            }
            return 1;
        }

        /**
         * A result of 0 shows a toast and finishes the activity; otherwise it uses the same add,
         * place, remove and select order as the initial cut placement.
         */
        protected void onCollageBuilt(Integer result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (result == 0) {
                Toast.makeText(getActivity(), getString(R.string.msg_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                stickerView.clearSelection();
                stickerView.addSticker(sticker);
                stickerView.placeSticker(getActivity(), false, stickerBounds);
                stickerView.removeSticker(selectedSticker);
                selectedSticker = sticker;
                // Re-reads the slider, so a change made while the task ran overrides the opacity
                // captured in onPreExecute.
                selectedSticker.setOpacity(opacitySeekBar.getProgress());
                stickerView.invalidate();
            }
        }

    }

    @Override
    public void onDestroy() {
        if (thumbCache != null)
            thumbCache.release();
        super.onDestroy();
    }

    @Override
    public void onStickerDropped(Object sticker, StickerTouchHandler.TouchInfo action) {

    }

    @Override
    public void onRightAction(Object sticker, StickerTouchHandler.TouchInfo action, boolean sameSticker) {
        if (sameSticker && sticker != null && sticker instanceof BitmapSticker) {
            new EffectTask((BitmapSticker) sticker, EffectDirection.RIGHT).execute();
        }

    }

    @Override
    public void onTopAction(Object sticker, StickerTouchHandler.TouchInfo action, boolean sameSticker) {
        if (sameSticker && sticker != null && sticker instanceof BitmapSticker) {
            new EffectTask((BitmapSticker) sticker, EffectDirection.TOP).execute();
        }

    }

    @Override
    public void onSelectionChanged(RectF selectionLimit, Path drawingPath, List<Point> points) {

    }

    /**
     * Replaces a sticker's bitmap with an edge effect computed off the UI thread, blocking input
     * with a dialog meanwhile.
     */
    public class EffectTask extends AsyncTask<Void, Integer, Bitmap> {

        private BitmapSticker sticker;
        private EffectDirection direction;
        private ProgressDialog dialog;

        public EffectTask(BitmapSticker sticker, EffectDirection direction) {
            this.direction = direction;
            this.sticker = sticker;
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog keeps the user from touching the canvas while the sticker's
            // bitmap is being replaced.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.applying_effect));
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return applyEffect(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onEffectApplied(result);
        }

        /**
         * Dispatches on the direction; any value other than the four handled ones yields null,
         * which leaves the sticker unchanged.
         */
        protected Bitmap applyEffect(Void... params) {
            if (direction.equals(EffectDirection.LEFT)) {
                return EffectUtils.applyLeft(sticker.getBitmap());
            } else if (direction.equals(EffectDirection.RIGHT)) {
                return EffectUtils.applyRight(sticker.getBitmap());
            } else if (direction.equals(EffectDirection.TOP)) {
                return EffectUtils.applyTop(sticker.getBitmap());
            } else if (direction.equals(EffectDirection.BOTTOM)) {
                return EffectUtils.applyBottom(sticker.getBitmap());
            }
            return null;
        }

        protected void onEffectApplied(Bitmap result) {
            // AsyncTask's default onPostExecute does nothing, so the real work is the dismiss and
            // the bitmap swap below.
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                setStickerBitmap(sticker, result);
            }
        }
    }

    /**
     * Delegates to the sticker view; throws if called before setupViews has assigned it.
     */
    public boolean hasStickers() {
        return stickerView.hasStickers();
    }

    /**
     * Swaps the bitmap in place and redraws; the sticker's position and selection are kept.
     */
    public void setStickerBitmap(BitmapSticker sticker, Bitmap bitmap) {
        sticker.setBitmap(bitmap);
        stickerView.invalidate();
    }

    /**
     * Implemented by the hosting activity: onPasteClicked for the paste buttons, and
     * onRetakeRequested after a cut result comes back with a path.
     */
    public interface BlendCallback {
        public void onPasteClicked();

        public void onRetakeRequested();
    }

    @Override
    public void onStickerTouch(Object sticker, StickerTouchHandler.TouchInfo action) {
        Log.e("test", "onStickerTouch");
        if (sticker == null) {

            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BitmapSticker) {
                    BitmapSticker currentSticker = (BitmapSticker) stickerView.getImages().get(i);
                    currentSticker.setSelected(false);
                    stickerView.invalidate();
                }
            }
            touchedSticker = null;

        } else if (sticker instanceof BitmapSticker) {
            touchedSticker = sticker;
            refreshSelection();
        }
    }

    /**
     * Both branches deselect every BitmapSticker first; only when touchedSticker is set is it then
     * reselected, so at most one sticker ends up selected.
     */
    public void refreshSelection() {
        if (touchedSticker != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BitmapSticker) {
                    BitmapSticker currentSticker = (BitmapSticker) stickerView.getImages().get(i);
                    currentSticker.setSelected(false);
                    stickerView.invalidate();
                }
            }
            if (touchedSticker instanceof BitmapSticker) {
                BitmapSticker sticker = (BitmapSticker) touchedSticker;
                sticker.setSelected(true);
                stickerView.invalidate();
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BitmapSticker) {
                    BitmapSticker currentSticker = (BitmapSticker) stickerView.getImages().get(i);
                    currentSticker.setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. It returns early for a null or empty path, and
     * also does nothing if BlendProcessor yields null. Otherwise it replaces selectedSticker,
     * shrinks the image into 80% of viewBounds when it is too large, and maps it centred into
     * viewBounds. For example, a 2000x1500 image on a 1080x810 frame is scaled to fit 864x648 and
     * then placed at (0,395,1080,1205).
     */
    public void addSticker(String path) {
        BlendProcessor loader = new BlendProcessor(getActivity(), screenSize.x, screenSize.y);
        if (TextUtils.isEmpty(path))
            return;
        final Bitmap image = loader.process(path, true);
        getResources();
        if (image != null) {
            if (selectedSticker != null) {
                stickerView.removeSticker(selectedSticker);
            }
            Bitmap bmp = image;
            if (bmp.getWidth() > viewBounds.width() || bmp.getHeight() > viewBounds.height()) {
                bmp = BitmapScaler.scale(bmp, (int) ((int) viewBounds.width() * 0.8f),
                        (int) ((int) viewBounds.height() * 0.8f), BitmapScaler.ScaleMode.FIT);
            }

            stickerView.clearSelection();
            selectedSticker = new BitmapSticker(bmp, getResources());

            // White tint, preselected, with flip icons decoded from resources; the opacity follows
            // the slider.
            selectedSticker.setColor(Color.parseColor("#ffffff"));
            selectedSticker.setSelected(true);
            selectedSticker.setFlipVerticalIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_vertical));
            selectedSticker.setFlipHorizontalIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_horizontal));
            selectedSticker.setOpacity(opacitySeekBar.getProgress());
            stickerView.addSticker(selectedSticker);

            imageBounds = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
            stickerBounds = new RectF(imageBounds);
            matrix.mapRect(stickerBounds);
            stickerView.placeSticker(getActivity(), false, stickerBounds);
            stickerView.invalidate();

        }
    }

    public void onGalleryClick() {
        openGalleryPicker();

    }

    public void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void openGalleryPicker() {
        // Opens the gallery with cut and AI cut flags; the pick comes back to onActivityResult as
        // request 100.
        Intent galleryTabIntent = new Intent(getActivity(), GalleryTabsPagerActivity.class);
        galleryTabIntent.putExtra("isCutSelected", true);
        galleryTabIntent.putExtra("isAiCutSelected", true);
        startActivityForResult(galleryTabIntent, 100);
    }

    public void onSaveClick() {
        // Refreshes the selection flags before checking canSave and capturing, so the snapshot
        // reflects the current touchedSticker.
        refreshSelection();
        if (stickerView.canSave()) {

            // Without write permission, it only asks for it; a later grant shows a message but
            // does not resume the save, so the user has to tap save again.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestWritePermission();

            } else {
                saveTask = new SaveImageTask(getActivity(), captureCanvasBitmap(), true, this);
                saveTask.execute();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_pls_add_sticker), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Uses request code 0, which onRequestPermissionsResult matches. When a rationale is due, the
     * request is deferred until the snackbar's action is tapped.
     */
    private void requestWritePermission() {
        Log.i("CreateCollageScreen", "Write permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Log.i("CreateCollageScreen",
                    "Displaying permission rationale to provide additional context.");
            Snackbar.make(rootView, R.string.permission_rationale_write, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request the permission again.
                            SmartBlendFragment.this.requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    }).show();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 0 is handled here; a denial offers a shortcut to the app's settings, and
        // other codes go to super.
        if (requestCode == 0) {
            // Request for write permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Snackbar.make(rootView, R.string.permision_available_write, Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                // Permission request was denied.
                Snackbar.make(rootView, R.string.write_permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageUtils.openAppSettings(getActivity());
                            }
                        }).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Renders the sticker view at its on-screen size, so the saved image has the view's
     * resolution, not the background's, and includes any drawn selection state.
     */
    private Bitmap captureCanvasBitmap() {
        // Draw views to a Bitmap
        Bitmap bmp = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        stickerView.draw(c);

        return bmp;
    }

    @Override
    public void onDetach() {
        // Cancelling stops the tracked tasks from running onPostExecute, which would otherwise
        // touch views and the activity after detach. AsyncTask calls onCancelled instead.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }

        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }


        if (collageTask != null && !collageTask.isCancelled()) {
            collageTask.cancel(true);
        }

        super.onDetach();
    }
}
