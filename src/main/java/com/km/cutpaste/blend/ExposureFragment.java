/*
 * Builds an exposure-blend editor: a background bitmap sits in the ExposureView as a scaled
 * sticker layer, and cut-out photos are decoded and added as images over it. Loading waits for the
 * view's first layout, then reads the photo set through setImagePath and a default background
 * resource. Results from the gallery, cut and background screens come back through
 * onActivityResult, keyed by request code. They start async loads (ImageLoadTask, loadTask) that
 * end in updateStickerLayer. Seek bars change the alpha values live, with OK committing and Cancel
 * restoring them. Saving renders the view into a bitmap for SaveImageTask, whose callback opens
 * the share screen.
 */
package com.km.cutpaste.blend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.collage.ColorPicker;
import com.km.cutpaste.exposure.ExposureSelectionScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ExposureFragment extends Fragment implements View.OnClickListener, SaveImageTask.OnImageSavedListener {

    private static final String TAG = "c";

    /**
     * Set from the host activity in initViews, so the host must implement BlendHost and
     * ImageListListener or the casts there throw ClassCastException.
     */
    private BlendHost blendHost;
    /**
     * Must be set through setImagePath before the view's first layout, because the layout listener
     * loads it once and then unregisters.
     */
    private String imagePath;
    private ExposureView exposureView;
    private ImageListListener listListener;
    private Point screenSize;
    private StickerLayer stickerLayer = null;
    /**
     * Paths read by ImageLoadTask.loadImages; every handled result code that loads photos replaces
     * this list first.
     */
    private ArrayList<String> imagePaths;
    public ProgressDialogHelper waitDialog;
    /**
     * Read from the launching intent; the licence screen opens only when this is non-null.
     */
    private String licence;
    private ImageLoadTask imageLoadTask;
    private SaveImageTask saveTask;
    private AsyncTask<String, Integer, Bitmap> loadTask;
    /**
     * Current background bitmap wrapped by updateStickerLayer; replaced by resource, gallery and
     * async loads, and only loadBitmapAsync recycles the previous one.
     */
    private Bitmap sourceBitmap;
    /**
     * Chooses how request 100 is handled: true sends the picked photo through AICutActivity
     * (coming back as request 20), false loads it directly; openGallery sets true, the open-image
     * click sets false.
     */
    boolean aiCutMode = true;
    private LinearLayout toolsLayout;
    private SeekBar foregroundSeekBar, backgroundSeekBar;
    private Button okButton, cancelButton;
    /**
     * Last confirmed picker colour; onCancel restores it after previews have changed the view.
     */
    private int backgroundColor = Color.BLACK;
    public StickerManager stickerManager;
    private final int maxSize = 500;
    private ColorPicker colorPicker;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up every widget in rootView, so it must run after this inflate.
        rootView = inflater.inflate(R.layout.fragment_exposure, container, false);
        initViews();
        /**
         * retrieve data from intent
         */
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            try {
                licence = intent.getStringExtra("licence");
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(getActivity(),
                        R.string.text_unable_to_load_photo,
                        Toast.LENGTH_LONG).show();
                getActivity().finish();

            }

        }
        return rootView;
    }

    /**
     * Saves only when the view holds stickers; any existing task is cancelled and replaced, and
     * the view is rendered on the calling thread before the task starts.
     */
    public void saveImage() {
        if (exposureView.hasStickers()) {
            if (saveTask == null || saveTask.isCancelled()) {
                saveTask = new SaveImageTask(getContext(), captureExposure(), true, this);
                saveTask.execute();
            } else {
                saveTask.cancel(true);
                saveTask = new SaveImageTask(getContext(), captureExposure(), true, this);
                saveTask.execute();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last committed alpha values, starting at 144; OK overwrites them from the view and Cancel
     * pushes them back into it.
     */
    private int backgroundAlpha = 144;
    private int foregroundAlpha = 144;

    private void initViews() {
        blendHost = (BlendHost) getActivity();
        listListener = (ImageListListener) getActivity();

        // Screen size is the target size for BlendProcessor in loadPhoto and for BitmapDecoder in
        // the background-gallery result.
        screenSize = getDisplaySize(((WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());


        // acquire the sticker manager
        stickerManager = new StickerManager(getActivity(), 150, 150);
        exposureView = rootView.findViewById(R.id.sticker);
        ImageView bgGalleryButton = rootView.findViewById(R.id.imageButtonAddBackground);
        TextView bgGalleryButtonText = rootView.findViewById(R.id.txt_add_background);
        ImageView addPhotosButton = rootView.findViewById(R.id.imageButtonIcPaste);
        TextView addPhotosText = rootView.findViewById(R.id.txt_button_paste);
        ImageView selectColorButton = rootView.findViewById(R.id.imageButtonSelectColor);
        TextView selectColorText = rootView.findViewById(R.id.txtSelectColor);
        toolsLayout = rootView.findViewById(R.id.linearLayout_tools);


        // Loading is deferred until the view has been laid out; the listener removes itself first
        // so the photo and default background load only once.
        exposureView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        exposureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        loadPhoto(imagePath);
                        loadBackgroundResource(EditorConfig.exposureBgIds[1]);
                    }
                });

        okButton = rootView.findViewById(R.id.btnOk);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits whatever the seek bars set as the new baseline for later cancels.
                backgroundAlpha = exposureView.getAplhaBackground();
                foregroundAlpha = exposureView.getAplhaForeGround();
                hideToolsPanel();
                showBottomToolbar();


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverts the live seek-bar changes to the last committed values.
                exposureView.setAplhaBackground(backgroundAlpha);
                exposureView.setAplhaForeGround(foregroundAlpha);
                exposureView.invalidate();
                hideToolsPanel();
                showBottomToolbar();
            }
        });

        foregroundSeekBar = rootView.findViewById(R.id.seek_bar_foreground);
        backgroundSeekBar = rootView.findViewById(R.id.seekBarBorderOpacity);

        foregroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // The seek-bar progress is passed straight to the view as the foreground alpha and
                // redrawn on every change, user or programmatic.
                exposureView.setAplhaForeGround(i);
                exposureView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backgroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                exposureView.setAplhaBackground(i);
                exposureView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paste controls open the opacity tools panel in place of the bottom bar; OK
                // or Cancel brings the bar back.
                rootView.findViewById(R.id.layoutBottom).setVisibility(View.GONE);
                toolsLayout.setVisibility(View.VISIBLE);
            }
        });
        addPhotosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.layoutBottom).setVisibility(View.GONE);
                toolsLayout.setVisibility(View.VISIBLE);
            }
        });

        bgGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ExposureSelectionScreen.class);
                // Request 111 is handled in onActivityResult, which sets the background from a
                // resource id or a gallery URL.
                startActivityForResult(intent, 111);

            }
        });
        bgGalleryButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ExposureSelectionScreen.class);
                startActivityForResult(intent, 111);

            }
        });

        selectColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both toolbars are hidden while the picker shows; confirm and cancel call
                // showBottomToolbar again.
                colorPicker.show();
                hideBottomToolbar();
                hideToolsPanel();
            }
        });
        selectColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicker.show();
                hideBottomToolbar();
                hideToolsPanel();
            }
        });


        // The click listeners above read colorPicker only when tapped, which is after this
        // assignment.
        colorPicker = new ColorPicker(rootView, getActivity());
        colorPicker.setListener(new ColorPicker.ColorPickerListener() {
            @Override
            public void onColorPreview(int color) {
                // Preview changes only the view, not backgroundColor, so onCancel can revert to
                // the confirmed colour.
                exposureView.setSaved(false);

                exposureView.setColor(color);
            }

            @Override
            public void onColorConfirmed(int color) {
                exposureView.setSaved(false);

                backgroundColor = color;
                exposureView.setColor(backgroundColor);
                colorPicker.hide();
                showBottomToolbar();
            }

            @Override
            public void onCancel() {
                exposureView.setColor(backgroundColor);
                colorPicker.hide();
                showBottomToolbar();
            }
        });
        // Picker starts hidden until a colour button is tapped.
        colorPicker.hide();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // This path loads the picked photo directly, with no cut step, because aiCutMode is false
        // when request 100 returns.
        if (id == R.id.imageViewOpenImage) {
            aiCutMode = false;
            Intent intent = new Intent(getActivity(), GalleryTabsPagerActivity.class);
            intent.putExtra("isCutSelected", true);
            intent.putExtra("isAiCutSelected", true);
            startActivityForResult(intent, 100);
        } else if (id == R.id.imgShowLicence) {
            if (licence != null) {

                Intent licenceIntent = new Intent(getActivity(), PhotoLicenseActivity.class);
                licenceIntent.putExtra("license", licence);
                startActivity(licenceIntent);
            }
        }
    }

    public void openGallery() {

        aiCutMode = true;
        Intent intent = new Intent(getActivity(), GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", true);
        intent.putExtra("isAiCutSelected", true);
        startActivityForResult(intent, 100);
    }

    public void showBottomToolbar() {
        rootView.findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
    }

    public void hideBottomToolbar() {
        rootView.findViewById(R.id.layoutBottom).setVisibility(View.GONE);
    }

    public void hideToolsPanel() {
        toolsLayout.setVisibility(View.GONE);
    }

    public boolean isToolsVisible() {
        return toolsLayout.getVisibility() == View.VISIBLE;
    }


    public boolean isColorPickerVisible() {
        if (colorPicker.isVisible()) {
            return true;
        } else
            return false;
    }

    public void hideColorPicker() {
        colorPicker.hide();
    }

    /**
     * Decodes the full resource on the calling thread, then rebuilds the background layer from it.
     */
    private void loadBackgroundResource(int resId) {
        sourceBitmap = BitmapFactory.decodeResource(getResources(), resId);
        updateStickerLayer();
    }

    /**
     * Decodes the file off the UI thread with a spinner shown; on success it replaces and recycles
     * the old sourceBitmap, on failure it shows a toast and finishes the host activity.
     */
    private void loadBitmapAsync(String path) {
        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.label_loading));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showResult(bitmap);
            }

            protected Bitmap loadInBackground(String... params) {
                try {
                    // Any decode failure, including a missing file, becomes a null result that
                    // showResult treats as failure.
                    Bitmap sourceBitmap = decodeSampledBitmap(params[0]);
                    return sourceBitmap;
                } catch (Exception e) {
                    Log.v(TAG, "failed to load bitmap ", e);
                    Crashlytics.logException(e);
                    return null;
                }
            }

            protected void showResult(Bitmap bitmap) {
                progressDialog.dismiss();
                if (bitmap != null) {
                    // The previous background is recycled before the swap; the old StickerLayer
                    // still refers to it until updateStickerLayer replaces that layer below.
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;

                    }
                    sourceBitmap = bitmap;
                    updateStickerLayer();
                } else {

                    Toast.makeText(getActivity(),
                            getString(R.string.msg_unable_to_load_photo),
                            Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }

            }
        };

        loadTask.execute(path);
    }

    /**
     * Two-pass decode: bounds first, then pixels with a power-of-two sample size, then EXIF
     * rotation. Example: 1080x1920 display gives a limit of 1080; a 4000x3000 file halves to
     * 2000x1500 (both at least 1080, scale 2), then to 1000 wide (below 1080, stop), so it decodes
     * at 2000x1500.
     */
    private Bitmap decodeSampledBitmap(String uri)
            throws FileNotFoundException {
        Display display = getActivity()
                .getWindowManager()
                .getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        File file = new File(uri);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and the
        // stream is closed before the second pass opens a new one.
        options.inJustDecodeBounds = true;

        FileInputStream boundsStream = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsStream, null, options);
        ImageUtils.closeSilently(boundsStream);

        /* get orientation */
        int orientation = 0;
        // If EXIF cannot be read, orientation stays 0 and the image is kept as stored.
        try {
            ExifInterface ei;

            ei = new ExifInterface(uri);
            int rotation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Now check for the rotation

            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            Log.v(TAG, "decodeUri IOException ", e);
            Crashlytics.logException(e);
        }

        // Calculate inSampleSize
        int maxSize = (height > width) ? width : height;
        int widthTmp = options.outWidth;
        int heightTmp = options.outHeight;
        // Width is checked before height, and scale doubles only when both halved sides are still
        // at or above the limit; an image already smaller than the limit keeps scale 1.
        while (true) {
            widthTmp /= 2;
            if (widthTmp < maxSize) {
                break;
            }
            heightTmp /= 2;
            if (heightTmp < maxSize) {
                break;
            }
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream pixelStream = new FileInputStream(file);
        Bitmap b = BitmapFactory.decodeStream(pixelStream, null, o2);
        ImageUtils.closeSilently(pixelStream);

        // A 90 or 270 rotation swaps the width and height; the unrotated bitmap is recycled once
        // the rotated copy exists.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

            b.recycle();
            b = rotated;
        }

        return b;
    }

    /**
     * Uses Display.getSize and falls back to the older width and height getters where that method
     * is missing.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            Log.v(TAG, "getDisplaySize NoSuchMethodError ", ignore);
            Crashlytics.logException(ignore);
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; any exception while handling one is logged and reported,
        // not rethrown.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 30:
                        // Result 30 carries either one "path" or an "image_list"; either way an
                        // earlier load task that is not cancelled is cancelled before a new one
                        // starts.
                        imagePaths = new ArrayList<String>();
                        String path1 = data.getStringExtra("path");
                        if (path1 != null) {
                            imagePaths.add(path1);
                            if (imagePaths != null) {

                                if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }

                                imageLoadTask = new ImageLoadTask();
                                imageLoadTask.execute();
                            }
                        } else {
                            imagePaths = (ArrayList<String>) data
                                    .getStringArrayListExtra("image_list");
                            if (imagePaths != null) {

                                if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }

                                imageLoadTask = new ImageLoadTask();
                                imageLoadTask.execute();
                            }
                        }
                        break;
                    // Result 500 supplies a file path that becomes the new background through the
                    // async decode.
                    case 500:
                        Intent intent = data;
                        String path = intent.getStringExtra("path");
                        loadBitmapAsync(path);

                        break;
                    // Result 20 is the AICutActivity result started from request 100; added images
                    // mark the view unsaved, and the list listener is notified even when no paths
                    // came back.
                    case 20:
                        imagePaths = new ArrayList<String>();
                        String path2 = data.getStringExtra("path");
                        if (path2 != null) {
                            exposureView.setSaved(false);
                            imagePaths.add(path2);
                            if (imagePaths != null) {

                                if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }

                                imageLoadTask = new ImageLoadTask();
                                imageLoadTask.execute();
                            }
                        } else {
                            imagePaths = (ArrayList<String>) data
                                    .getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                exposureView.setSaved(false);

                                if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }

                                imageLoadTask = new ImageLoadTask();
                                imageLoadTask.execute();
                            }
                        }
                        listListener.onImagesChanged();
                        break;
                    // Gallery pick: in aiCutMode the path is forwarded for cutting and comes back
                    // as request 20; otherwise it is loaded at once.
                    case 100:

                        imagePaths = new ArrayList<String>();
                        if (data != null) {
                            String selectedPath = data.getStringExtra("path");
                            if (aiCutMode) {
                                Intent aiCutScreenIntent = new Intent(getActivity(), AICutActivity.class);
                                aiCutScreenIntent.putExtra(
                                        "result_return", true);
                                aiCutScreenIntent.putExtra("iscut", true);
                                aiCutScreenIntent.putExtra("url", selectedPath);
                                // The photo licence is passed on only when the gallery supplied
                                // one.
                                if (data.getStringExtra("licence") != null)
                                    aiCutScreenIntent.putExtra("licence", data.getStringExtra("licence"));
                                startActivityForResult(aiCutScreenIntent, 20);
                            } else {
                                imagePaths.add(selectedPath);
                                if (imagePaths != null) {

                                    if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
                                        imageLoadTask.cancel(true);
                                    }
                                    imageLoadTask = new ImageLoadTask();
                                    imageLoadTask.execute();
                                }
                            }
                        }
                        break;
                    // Background pick: a gallery URL wins over a resource id, and the id defaults
                    // to exposureBgIds[1], the same one used at first layout.
                    case 111:
                        int resId = data.getIntExtra("exposurebg", EditorConfig.exposureBgIds[1]);
                        String url = data.getStringExtra("exposurebgGallery");
                        if (url != null) {

                            // Decodes synchronously at screen size before the layer is rebuilt.
                            sourceBitmap = BitmapDecoder.loadBitmap(getActivity(),
                                    screenSize.x, screenSize.y,
                                    true,
                                    null, url);
                            updateStickerLayer();
                        } else {
                            loadBackgroundResource(resId);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.v(TAG, "onActivityResult ", e);
                Crashlytics.logException(e);
            }
        } else {

            try {
                // Any non-OK child result marks the host activity's own result as cancelled.
                getActivity().setResult(Activity.RESULT_CANCELED);

            } catch (Exception e) {
                Log.v(TAG, "onActivityResult ", e);
                Crashlytics.logException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap; the view must already have
     * non-zero width and height, or createBitmap throws.
     */
    private Bitmap captureExposure() {
        Bitmap img = Bitmap.createBitmap(
                exposureView.getWidth(),
                exposureView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(img);
        exposureView.draw(canvas);
        return img;
    }

    /**
     * Releases the sticker manager and cancels every async task still referenced, so callbacks
     * stop touching the view.
     */
    @Override
    public void onDestroy() {

        if (stickerManager != null) {
            stickerManager.release();
        }

        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
            imageLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onFileSaved(File file) {
        // Marks the view saved before handing the written file's path to the share screen.
        exposureView.setSaved(true);
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    public boolean isSaved() {
        return exposureView.isSaved();
    }

    /**
     * Processes the file at screen size with BlendProcessor; a null result adds nothing. It is
     * called from the UI thread at first layout and in addPhoto, and from ImageLoadTask's worker
     * thread.
     */
    private void loadPhoto(String filePath) {
        BlendProcessor blendProcessor = new BlendProcessor(
                getActivity(),
                screenSize.x,
                screenSize.y);
        final Bitmap bitmap = blendProcessor.process(filePath, true);
        if (bitmap != null) {
            // Decoded on the load task's thread; the view's image list changes on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exposureView.addImage(bitmap);
                    exposureView.invalidate();
                }
            });
        }
    }

    /**
     * Replaces the single background layer and sizes it to cover the view's destination rect: the
     * larger of the width and height ratios wins. Example: a 1000x500 bitmap in an 800x1200 rect
     * gives 0.8 first; 500*0.8=400 is under 1200, so scale becomes 2.4 (2400x1200). sourceBitmap
     * must be non-null here.
     */
    private void updateStickerLayer() {
        // Removing the old layer keeps only one background layer in the view.
        if (stickerLayer != null) {
            exposureView.removeLayer(stickerLayer);
        }
        exposureView.reset();

        stickerLayer = new StickerLayer(sourceBitmap, getResources());

        Rect dst = exposureView.getDestRect();
        RectF dstRectf = new RectF(
                dst.left,
                dst.top,
                dst.right,
                dst.bottom);

        float scaleValue = 1.0f * dstRectf.width() / sourceBitmap.getWidth() * 1.0f;

        if (sourceBitmap.getHeight() * scaleValue < dstRectf.height()) {
            scaleValue = 1.0f * dstRectf.height() / sourceBitmap.getHeight() * 1.0f;
        }

        // The same value is set as both the current and the fit scale.
        stickerLayer.setScale(scaleValue);
        stickerLayer.setFitScale(scaleValue);
        exposureView.addLayer(stickerLayer);
        exposureView.loadBackground(getActivity().getBaseContext(), false, dstRectf);
        exposureView.invalidate();
    }

    /**
     * Null or empty paths are ignored; otherwise the photo is added and the background layer
     * rebuilt.
     */
    public void addPhoto(String path) {
        if (!TextUtils.isEmpty(path)) {
            loadPhoto(path);
            updateStickerLayer();
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Loads every path in imagePaths on a worker thread, then dismisses the wait dialog and
     * rebuilds the background layer on the UI thread.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return loadImages();
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the work starts; finishLoading dismisses it.
            waitDialog = new ProgressDialogHelper(getActivity());
            waitDialog.setMessage(getString(R.string.label_please_wait));
        }

        protected Integer loadImages() {

            if (imagePaths != null) {

                try {

                    getResources();

                    // An exception stops the loop and returns 0, otherwise 1; photos already added
                    // stay, and finishLoading rebuilds the layer either way.
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < imagePaths.size()) {
                            loadPhoto(imagePaths.get(i));
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "BackgroundTask ", e);
                    Crashlytics.logException(e);
                    return 0;
                }
            }

            return 1;
        }

        protected void finishLoading(Integer result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            updateStickerLayer();
        }

    }
}
