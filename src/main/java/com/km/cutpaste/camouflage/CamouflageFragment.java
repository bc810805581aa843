/*
 * Shows a camouflage editor. A main image is loaded on a background thread, from the "url" extra
 * or a bundled default drawable, into CamouEffectView. An optional image from the "imgPath" extra
 * is then decoded, trimmed, scaled and placed as a sticker at the bottom centre of the background.
 * An effect bitmap is built from the on-screen background and object regions. That effect is
 * rebuilt when an opacity drag ends, when a touch ends and after each placement. Picking a new
 * main image goes through the gallery with request code 100. Saving renders the view to a bitmap
 * for SaveImageTask, and a finished save opens the share screen.
 */
package com.km.cutpaste.camouflage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickerview.TextSticker;
import com.km.cutpaste.stonestatue.effect.EffectBitmapBuilder;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CamouflageFragment extends Fragment implements CamouEffectView.ScreenTouchListener, SaveImageTask.OnImageSavedListener {
    private static final String LOG_TAG = "a";
    private String imagePath = null;
    /**
     * Starting alpha on the 0–255 scale that matches the seek bar maximum, so 127 is about half
     * opacity.
     */
    private int opacity = 127;


    private CamouEffectView effectView;
    private SeekBar opacitySeekBar;
    /**
     * The load and save tasks are kept in fields so onDestroy can cancel them.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private Point screenSize = new Point();
    /**
     * Holds the sticker image decoded from imagePath, not the main image; refreshEffect does
     * nothing while it is null.
     */
    private Bitmap backgroundBitmap;
    private SaveImageTask saveTask;

    public CamouflageFragment() {
    }

    @Override
    public void onFileSaved(File file) {
        // The saved flag is set before the share screen opens; an opacity change or a new image
        // load clears it again.
        effectView.setSaved(true);
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camou, container, false);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize.x = display.getWidth();
        screenSize.y = display.getHeight();
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first, because loadImage's callbacks and the seek bar setup below both use
        // effectView.
        initViews();
        View root = getView();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Only exceptions thrown while starting the load land here; decode failures inside the
            // task are handled in loadBitmap and showBitmap. The return skips the seek bar setup
            // because the activity is finishing.
            try {
                String url = intent.getStringExtra("url");
                imagePath = intent.getStringExtra("imgPath");
                loadImage(url);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }

        opacitySeekBar = root.findViewById(R.id.seekBarOpacity);
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(opacity);

        effectView.setAlphaValue(opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is only stored while dragging, so the effect bitmap is rebuilt once at
                // release rather than on every step.
                effectView.setSaved(false);
                opacity = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                effectView.setAlphaValue(opacity);
                refreshEffect();
            }
        });
    }

    private void initViews() {
        View root = getView();
        effectView = root.findViewById(R.id.sticker);
        effectView.setScreenTouchListener(this);
        root.findViewById(R.id.image_view_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });
        root.findViewById(R.id.text_view_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });
    }

    private void loadImage(String url) {
        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            ProgressDialogHelper progressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is dismissed only on the success path; on failure the activity
                // finishes instead.
                progressDialog = new ProgressDialogHelper(getActivity());
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected Bitmap loadBitmap(String... params) {
                try {

                    // A null path falls back to the bundled drawable, which is decoded without the
                    // screen-based sampling.
                    if (params[0] != null) {
                        return decodeSampledBitmap(params[0]);
                    }

                    return BitmapFactory.decodeResource(getResources(), R.drawable.camouflagebackground);

                } catch (Exception e) {
                    Log.v(LOG_TAG, "unable to load bitmap  ", e);
                    Crashlytics.logException(e);
                }

                // Null tells showBitmap to show a toast and finish the activity.
                return null;
            }

            protected void showBitmap(final Bitmap bmp) {
                if (bmp != null) {
                    effectView.setSaved(false);
                    effectView.setBitmap(bmp);
                    effectView.invalidate();
                    // The sticker is decoded again on every main-image load, on the UI thread, so
                    // choosing a new main image places the sticker again on the new background.
                    if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                        try {
                            backgroundBitmap = decodeSampledBitmap(imagePath);
                        } catch (FileNotFoundException fne) {
                            Log.v(LOG_TAG, "File Not Found Exception ", fne);
                            Crashlytics.logException(fne);
                        }
                        if (backgroundBitmap != null) {
                            backgroundBitmap = ImageUtils.trimTransparent(backgroundBitmap);
                            placeSticker(backgroundBitmap);
                            refreshEffect();
                        }

                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }.execute(url);
    }

    /**
     * Needs both the sticker image and the main bitmap. The effect is built from regions as they
     * currently sit on screen, so it has to be rebuilt after any move or alpha change.
     */
    private void refreshEffect() {
        if (backgroundBitmap == null || effectView.getBitmap() == null) {
            return;
        }

        effectView.setEffectBitmap(EffectBitmapBuilder.createEffectBitmap(effectView.getBGOnScreenCanvas(), effectView.getImageObjectOnScreenCanvas()));
        effectView.invalidate();
    }

    /**
     * Decodes in two passes: a bounds-only read, then a full decode with a power-of-two
     * inSampleSize. For example, a 4000x3000 file on a 1080x1920 screen gives a limit of 1080.
     * Halving once gives 2000x1500; halving again would give 1000, which is below 1080, so the
     * scale is 2 and both sides stay at least 1080.
     */
    private Bitmap decodeSampledBitmap(String path) throws FileNotFoundException {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int requestedWidth = display.getWidth();
        int requestedHeight = display.getHeight();
        File f = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A missing file throws FileNotFoundException to the caller before any EXIF or decoding
        // work is done.
        FileInputStream in = new FileInputStream(f);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            ImageUtils.closeSilently(in);
        }
        // Only the three plain rotations are mapped; any other orientation value, including
        // mirrored ones, leaves rotation at 0.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int rotationAmount = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (rotationAmount == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (rotationAmount == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (rotationAmount == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            Log.v(LOG_TAG, "decodeUri IO Exception", e);
            Crashlytics.logException(e);
        }

        int reqheight = requestedHeight;
        int reqwidth = requestedWidth;
        if (requestedWidth < requestedHeight) {
            reqheight = reqwidth;
        }
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        // Both sides are compared with the smaller screen dimension
        while (true) {
            if (width_tmp / 2 < reqheight || height_tmp / 2 < reqheight) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // A fresh Options object is needed so that inJustDecodeBounds is false and the second pass
        // returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap b;
        in = new FileInputStream(f);
        try {
            b = BitmapFactory.decodeStream(in, null, options);
        } finally {
            ImageUtils.closeSilently(in);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated copy replaces the decoded bitmap, and the unrotated one is recycled to
            // free its memory right away.
            Bitmap bb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            b.recycle();
            b = bb;
        }
        return b;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == getActivity().RESULT_OK) {

                switch (requestCode) {
                    // Matches the request code used in openGalleryPicker; the returned path
                    // replaces the main image and triggers a full reload.
                    case 100:
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            loadImage(path);
                        }
                        break;
                }

            } else {
                // Any result that is not OK, for any request code, marks the host activity's
                // result as cancelled.
                getActivity().setResult(getActivity().RESULT_CANCELED);
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "onActivityResult Exception", e);
            Crashlytics.logException(e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap captureBackground() {
        // The bitmap matches the view's current size and contains everything the view draws, so
        // the saved image is exactly what is on screen.
        final Bitmap target = Bitmap.createBitmap(effectView.getWidth(), effectView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(target);
        effectView.draw(canvas);
        return target;
    }

    @Override
    public void onTouchStart() {

    }

    public void saveImage() {
        saveTask = new SaveImageTask(getActivity(), captureBackground(), true, this);
        saveTask.execute();

    }

    @Override
    public void onDestroy() {
        // cancel(true) stops onPostExecute from running, so neither task touches the view or
        // activity after the fragment is gone.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void openGalleryPicker() {
        Intent intent = new Intent(getActivity(), GalleryTabsPagerActivity.class);
        // These extras set the picker's title and its initial selection state.
        intent.putExtra("title", getString(R.string.title_select_camouflage));
        intent.putExtra("isCutSelected", true);
        startActivityForResult(intent, 100);
    }

    private void placeSticker(Bitmap b) {

        // Sticker limits are set relative to the background's destination rect on screen: half its
        // width and three quarters of its height.
        Rect backgroundRect = effectView.getBackgroundDest();
        int maxWidth = (int) (backgroundRect.width() * 0.5);
        int maxHeight = (int) (backgroundRect.height() * 0.75);

        Bitmap bitmap;
        // The sticker is scaled to fit within both maxWidth and maxHeight, and keeps its
        // aspect ratio. For a 1000x800 background the limits are 500 and 600, so a 400x300 image
        // becomes 500x375. Multiplying before dividing keeps integer precision.
        if (maxWidth * b.getHeight() / b.getWidth() <= maxHeight) {
            bitmap = Bitmap.createScaledBitmap(b, maxWidth, maxWidth * b.getHeight() / b.getWidth(), true);
        } else {
            bitmap = Bitmap.createScaledBitmap(b, maxHeight * b.getWidth() / b.getHeight(), maxHeight, true);
        }

        // Centred horizontally on the view and bottom-aligned with the background. For example, a
        // 1080-wide view, a 500x375 sticker and a background bottom of 1500 give the rect 290,1125
        // to 790,1500.
        RectF rectF = new RectF(effectView.getWidth() / 2 - bitmap.getWidth() / 2, backgroundRect.bottom - bitmap.getHeight(),
                effectView.getWidth() / 2 + bitmap.getWidth() / 2, backgroundRect.bottom);


        TextSticker ts = new TextSticker(bitmap, getResources());
        // The first-load flag is on only for the setSingleImage call.
        ts.setFirstLoad(true);
        effectView.setSingleImage(ts);
        ts.setFirstLoad(false);
        ts.setSelected(false);

        // Applies the computed rect to position the new sticker.
        effectView.applyEdit(getActivity(), rectF, true);
    }

    /**
     * Delegates to the view; this stays false after any opacity change or image load until a save
     * finishes.
     */
    public boolean isSaved() {
        return effectView.isSaved();
    }

    /**
     * Rebuilds the effect once the user finishes moving the sticker; onTouchStart does nothing, so
     * there is no work during the gesture itself.
     */
    @Override
    public void onTouchEnd() {
        refreshEffect();
    }
}
