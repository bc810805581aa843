/*
 * Runs a photo-cutting screen. It decodes the photo whose path comes in the fragment arguments on
 * a background task, shrinking it and rotating it to match its EXIF tag, and hands it to a
 * CutPhotoView where the user draws a smart, free-form or shape selection. When the view reports a
 * finished selection, smart mode runs edge detection and saves at once, while other modes crop and
 * ask for confirmation first. Saving writes PNGs that share one timestamp, and finishWithResult
 * then returns the path, opens the cut viewer or shows a toast before finishing the activity.
 */
package com.km.cutpaste.collage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cut.CutPhotoView;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.stickerview.StickerTouchHandler;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.edgedetection.EdgeConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class CutPhotoFragment extends Fragment implements ShapeDialogFragment.ShapeListener, CutPhotoView.Listener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 121;
    private LinearLayout smartCutOption;
    private LinearLayout straightCutOption;
    private LinearLayout shapeCutOption;
    private LinearLayout cutStyleOptions;
    /**
     * Static, so it is shared by every instance. It is set to false when a save without
     * result_return starts, and set back to true when SaveOriginalTask ends.
     */
    public static boolean isIdle = true;
    /**
     * Style last picked through onCutStyleClick. Only the shape option reads it, to decide whether
     * the view must first be switched to SQUARE.
     */
    public CutMode cutMode = CutMode.SMART_CUT;

    private View rootView;
    private Toolbar toolbar;
    /**
     * Host activity intent, captured in onCreateView. PrepareSaveTask reads its result_return flag
     * to choose how to save.
     */
    private Intent intent;
    private Activity activity;
    private Context attachedContext;
    private CutPhotoView cutPhotoView;
    /**
     * Display size in pixels. scalePoints treats it as the extent of the view that shows the
     * photo.
     */
    private Point screenSize;
    /**
     * Cut preview written by cropSelection on a worker thread and shown in the confirmation
     * dialog. It is recycled in onDestroy if it is still set.
     */
    private Bitmap croppedBitmap;
    private TextView stickerInfoText;
    private TextView finialize_text;

    private FloatingActionButton cutFab;
    private FrameLayout cutInfoLayout;
    private LinearLayout cutButtonLayout;
    private ImageView cutFabImage;
    boolean isFinished = false;
    private ProgressDialogHelper loadingDialog;

    /**
     * The three paths below are built together in saveCutImages from one timestamp. The save tasks
     * and finishWithResult then read them.
     */
    private String croppedImagePath;
    private String originalImagePath;
    private String outputPath;
    private String noMediaPath;
    private String photoUrl;
    private String licence;
    private boolean launchFromCrazart;
    /**
     * Set by decodeSampledBitmap from the EXIF orientation. It stays 0 when there is no tag or the
     * tag cannot be read.
     */
    private int rotationDegrees;
    private ImageView licenceIcon;
    /**
     * Decides whether finishWithResult opens the cut viewer and which open_advance_edit value it
     * reports. Edit and smart cut set it to true, Done sets it to false.
     */
    private boolean openAdvanceEdit;

    /**
     * Set to 1 by cropSelection when the crop rectangle has area and to 0 when it does not. The
     * confirmation dialog is shown only for 1.
     */
    private int cropResult;
    private CutInfoFragment cutInfoFragment;
    private boolean infoHidden;
    /**
     * Keeps the confirmation dialog from opening a second time until the Close button resets it.
     */
    private boolean dialogShown;

    /**
     * Counts finished SaveCopyTask runs. In result_return mode the third one ends the screen.
     */
    int savedCount = 0;


    public CutPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * The order matters: bindViews reads the arguments into photoUrl, and loadPhoto runs after it.
     * The hint fragment is added only when screen hints are enabled, which notifyCutStep checks
     * through isAdded before it uses the fragment.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cut_photo, container, false);
        bindViews();
        cutInfoFragment = CutInfoFragment.newInstance();
        if (PreferenceHelper.isScreenHintsEnabled(getContext())) {
            replaceFragment(
                    R.id.ll_cut_info,
                    cutInfoFragment,
                    null,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
        }
        loadPhoto(photoUrl);
        intent = activity.getIntent();


        return rootView;
    }

    /**
     * Caches the hosting activity. Most methods use this field instead of calling getActivity
     * again.
     */
    @Override
    public void onAttach(Context context) {
        activity = getActivity();
        super.onAttach(context);
    }

    /**
     * The storage permission is checked on every resume, so a permission revoked while the screen
     * was paused is asked for again.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestStoragePermission();
    }

    /**
     * Adds the fragment, and never replaces it. The isAdded guard keeps a second call from adding
     * the same instance twice.
     */
    private void replaceFragment(@IdRes int container, Fragment fragment, String tag, @AnimRes int enter, @AnimRes int exit) {
        if (!fragment.isAdded()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(enter, exit);
            ft.add(container, fragment, tag);
            ft.commit();
        }
    }

    /**
     * Deprecated overload. It keeps the activity as a context whenever the framework passes one
     * in.
     */
    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            this.attachedContext = activity;
        }
        super.onAttach(activity);
    }

    /**
     * The argument keys here must match the ones bindViews reads: url, licence and
     * isLaunchFromCrazart.
     */
    public static CutPhotoFragment newInstance(String url, String license, boolean isLaunchFromCrazartScren) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("licence", license);
        args.putBoolean("isLaunchFromCrazart", isLaunchFromCrazartScren);
        CutPhotoFragment cutPhotoFragment = new CutPhotoFragment();
        cutPhotoFragment.setArguments(args);
        return cutPhotoFragment;
    }

    /**
     * The progress dialog is created in onPreExecute on the UI thread and dismissed in
     * onPostExecute whether or not decoding succeeded. A null bitmap shows a toast and finishes
     * the activity, because there is nothing to cut.
     */
    private void loadPhoto(final String photoUrl) {
        // Load photo
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    // Only a missing file is caught here. EXIF read errors are handled inside
                    // decodeSampledBitmap, and rotation stays 0 for them.
                    return decodeSampledBitmap(params[0]);
                } catch (FileNotFoundException e) {
                    Log.v("KM", "Loading bitmap failed", e);
                    Crashlytics.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (result != null) {
                    cutPhotoView.setPhoto(result);
                    // The stored cut style is applied only after the photo is set. The hint is
                    // then updated to match that same stored index.
                    restoreCutMode();
                    notifyCutStep(PreferenceHelper.getCutStyleIndex(getContext()));
                    cutPhotoView.invalidate();
                } else {
                    Toast.makeText(activity, getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                loadingDialog = new ProgressDialogHelper(activity);
            }

        }.execute(photoUrl);

    }

    /**
     * Decodes in two passes. The first pass reads only the image size, so the power-of-two
     * inSampleSize can be picked before any pixels are loaded. The sampled bitmap is then rotated
     * to match the EXIF orientation.
     */
    private Bitmap decodeSampledBitmap(String imagePath) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels;
        int maxHeight = metrics.heightPixels;
        File bitmapFile = new File(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(bitmapFile);
        BitmapFactory.decodeStream(boundsStream, null, options);
        ImageUtils.closeSilently(boundsStream);
        // Reset before each decode, so a photo without a tag does not inherit the rotation of the
        // last photo.
        rotationDegrees = 0;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only 90, 180 and 270 are mapped. Mirrored and transposed orientations, like normal,
            // leave the bitmap unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
            }
        } catch (IOException e) {
            Log.v("KM", "Bitmap decoding failed", e);
            Crashlytics.logException(e);
        }
        // assuming bitmap filling 100% of view size, thus setting
        // min(height, width) as the bounding size
        int dimension = (maxWidth < maxHeight) ? maxWidth : maxHeight;
        // Worked example: a 1080x1920 screen gives dimension 1080. A 4000x3000 photo halves to
        // 2000x1500, both sides still at least 1080, so inSampleSize becomes 2. The next halving
        // gives width 1000, which is below 1080, so the loop stops and the photo decodes at
        // 2000x1500.
        int inSampleSize = 1;

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        // inSampleSize doubles only when both halved sides stay at or above dimension. A photo
        // smaller than the screen's short side is therefore decoded at full size.
        while (true) {
            if ((originalWidth /= 2) < dimension)
                break;
            if ((originalHeight /= 2) < dimension)
                break;
            inSampleSize *= 2;
        }

        Bitmap inSampledBitmap;
        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        FileInputStream sampledStream = new FileInputStream(bitmapFile);
        inSampledBitmap =
                BitmapFactory.decodeStream(sampledStream,
                        null, options);
        ImageUtils.closeSilently(sampledStream);
        // Rotation makes a new filtered bitmap and recycles the sampled source right away. Only
        // one full copy is kept.
        if (rotationDegrees != 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotationDegrees);
            Bitmap bmpRotatedBitmap = Bitmap.createBitmap(inSampledBitmap, 0, 0, inSampledBitmap.getWidth(),
                    inSampledBitmap.getHeight(), mat, true);
            inSampledBitmap.recycle();
            inSampledBitmap = bmpRotatedBitmap;
        }
        return inSampledBitmap;
    }


    /**
     * Binds the views, turns cutting on and reads the arguments. photoUrl and licence must be set
     * here, before onCreateView calls loadPhoto.
     */
    private void bindViews() {
        cutPhotoView = rootView.findViewById(R.id.sticker);
        smartCutOption = rootView.findViewById(R.id.linear_layout_smart_cut);
        straightCutOption = rootView.findViewById(R.id.linear_layout_straight_cut);
        shapeCutOption = rootView.findViewById(R.id.linear_layout_shape_cut);
        cutStyleOptions = rootView.findViewById(R.id.ll_cut_style_option);
        cutPhotoView.setCutEnable(true);
        cutPhotoView.setMode(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            photoUrl = bundle.getString("url");
            licence = bundle.getString("licence");
            launchFromCrazart = bundle.getBoolean("isLaunchFromCrazart", false);
        }

        screenSize = getScreenSize();
        cutPhotoView.setOnActionListener(this);
        stickerInfoText = rootView.findViewById(R.id.textViewActivityStickerInfoSticker);
        licenceIcon = rootView.findViewById(R.id.imgShowLicence);
        // The licence icon is shown only when the caller passed a licence. It opens
        // PhotoLicenseActivity through onClick.
        if (licence != null)
            licenceIcon.setVisibility(View.VISIBLE);
        else
            licenceIcon.setVisibility(View.GONE);
        cutFab = rootView.findViewById(R.id.fab_button_cut);
        cutButtonLayout = rootView.findViewById(R.id.linearLayout_button_cut);
        cutInfoLayout = rootView.findViewById(R.id.ll_cut_info);
        setupToolbar();
        cutFabImage = rootView.findViewById(R.id.fab_button_cut);
        finialize_text = rootView.findViewById(R.id.text_view_finialize);
        // Only the alpha reset depends on this version check. The layout listener below is
        // registered on every version.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cutButtonLayout.setAlpha(0);
            cutButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so it runs once, after the first layout,
                        // when the heights are known. For example, a 112px button with 40px of
                        // text moves the layout down by 56 + 40 = 96px.
                        cutButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                            cutButtonLayout.animate().alpha(1.0f).setDuration(100);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                            cutButtonLayout.animate().translationY((cutFabImage.getHeight() / 2) + finialize_text.getHeight()).setInterpolator(new DecelerateInterpolator(2)).setDuration(100);

                    }
                }
        );
    }

    /**
     * The dialog is built first, then the crop runs on a background task, and the dialog appears
     * only if the crop gave an area. Done saves without advanced edit, Edit saves and opens the
     * cut viewer, and Close throws the preview away.
     */
    private void showConfirmDialog(final RectF croppingRect, final Path edgePath1) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.layout_dialog_cut_confirmation);
        Button btnDone = confirmDialog.findViewById(R.id.btn_cut_done);
        Button btnClose = confirmDialog.findViewById(R.id.btn_dialog_close);
        final AppCompatImageView imageView = confirmDialog.findViewById(R.id.imageView_cropped);
        Button btnEdit = confirmDialog.findViewById(R.id.btn_edit);

        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                loadingDialog = new ProgressDialogHelper(activity);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Runs on the worker thread. cropSelection posts its own toast through
                    // runOnUiThread when the area is too small.
                    cropSelection(croppingRect, edgePath1, false);
                } catch (Exception e1) {
                    Log.v("KM", "Cut and Saved failed", e1);
                    Crashlytics.logException(e1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // cropResult 0 means the selection was too small to cut. The user then sees only
                // the toast and no dialog.
                if (cropResult != 0 && !dialogShown) {
                    if (confirmDialog != null) {
                        confirmDialog.show();
                    }
                    dialogShown = true;
                }
                imageView.setImageBitmap(croppedBitmap);
                super.onPostExecute(result);
            }
        }.execute();

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final Button btnDone = (Button) v;
                btnDone.setBackgroundResource(R.drawable.tab_btn_selected);
                confirmDialog.dismiss();
                // This progress dialog stays up through the save chain. SaveOriginalTask or
                // finishWithResult dismisses it.
                loadingDialog = new ProgressDialogHelper(activity);
                if (croppedBitmap != null)
                    croppedBitmap = null;
                openAdvanceEdit = false;
                // The save takes the view's view-size cropped image, not the clipped croppedBitmap
                // shown in the preview.
                saveCutImages(cutPhotoView.getViewSizeCroppedImage());
            }

        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final Button btnClose = (Button) v;
                btnClose.setBackgroundResource(R.drawable.tab_btn_selected);
                if (croppedBitmap != null)
                    croppedBitmap = null;
                // In free-form mode Close also clears the drawn outline so a new one can be drawn.
                // Shape modes keep their selection.
                if (cutPhotoView.getCutMode() == CutMode.FREE_FORM) {
                    cutPhotoView.clearSelection();
                }
                confirmDialog.dismiss();
                dialogShown = false;
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final Button btnEdit = (Button) v;
                btnEdit.setBackgroundResource(R.drawable.tab_btn_selected);
                confirmDialog.dismiss();
                loadingDialog = new ProgressDialogHelper(activity);
                if (croppedBitmap != null)
                    croppedBitmap = null;
                openAdvanceEdit = true;
                saveCutImages(cutPhotoView.getViewSizeCroppedImage());
            }
        });

    }

    /**
     * Maps touch points from screen coordinates to bitmap pixels, in place, taking the photo as
     * centred with equal margins. Example: screen width 1080, imageRect.left 40 and bitmap width
     * 2000 give photoWidth 1000 and a scale of 2, so x 540 becomes (540 - 40) * 2 = 1000.
     */
    private void scalePoints(final List<Point> selectedPoints) {
        for (Point point : selectedPoints) {
            Bitmap bitmap = cutPhotoView.getBitmap();
            final float scaleX = screenSize.x;
            final float scaleY = screenSize.y;
            final float x = point.x;
            final float y = point.y;
            final int bitmapHeight = bitmap.getHeight();
            final int bitmapWidth = bitmap.getWidth();
            int photoHeight = (int) (scaleY - (cutPhotoView.imageRect.top * 2));
            int photoWidth = (int) (scaleX - (cutPhotoView.imageRect.left * 2));
            float xAvailable = (x - cutPhotoView.imageRect.left);
            float yAvailable = (y - cutPhotoView.imageRect.top);
            float xPortion = (1f * bitmapWidth / photoWidth) * 1f;
            float yPortion = (1f * bitmapHeight / photoHeight) * 1f;
            point.x = (int) (xAvailable * xPortion);
            point.y = (int) (yAvailable * yPortion);
        }

    }


    /**
     * The float rectangle is truncated to ints. A rectangle with no width or no height counts as
     * too small. Otherwise, only the view's clippingRect region is cut out of its view-size
     * cropped image.
     */
    private void cropSelection(final RectF croppingRect1, final Path scaleEdgePath, final boolean trackSelection) {
        Rect cropRect = new Rect((int) croppingRect1.left, (int) croppingRect1.top, (int) croppingRect1.right,
                (int) croppingRect1.bottom);
        if (cropRect.width() > 0 && cropRect.height() > 0) {
            cropResult = 1;
            croppedBitmap = cutPhotoView.getViewSizeCroppedImage();
            // The copy keeps the crop from depending on later changes the view makes to its own
            // clippingRect.
            Rect viewSizeCropRect = new Rect(cutPhotoView.clippingRect);
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, viewSizeCropRect.left, viewSizeCropRect.top,
                    viewSizeCropRect.width(), viewSizeCropRect.height());
        } else {
            croppedBitmap = null;
            cropResult = 0;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, getString(R.string.msg_small_area_to_cut), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * All three names share one millisecond timestamp, with distinct suffixes. The crop and
     * original go to the advance cut directory and the trimmed output to the cut directory, and
     * mkdirs creates both directories first.
     */
    private void saveCutImages(final Bitmap croppedImage) {
        String advanceCutDirPath = EditorConfig.advanceCutDir;
        new File(advanceCutDirPath).mkdirs();
        long timestamp = System.currentTimeMillis();
        croppedImagePath = advanceCutDirPath + File.separator + timestamp + EditorConfig.cropSuffix + ".png";
        originalImagePath = advanceCutDirPath + File.separator + timestamp + EditorConfig.originalSuffix + ".png";
        String outputDirPath = EditorConfig.cutDir;
        new File(outputDirPath).mkdirs();
        outputPath = outputDirPath + File.separator + timestamp + EditorConfig.trimSuffix + ".png";
        new PrepareSaveTask(croppedImage).execute();
    }


    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. Write
     * errors are logged and not thrown, so callers carry on as if the save ran.
     */
    private void saveBitmap(final Bitmap croppedMaskImage, final String path) {
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                if (croppedMaskImage != null && !croppedMaskImage.isRecycled()) {
                    croppedMaskImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            } catch (IOException e) {
                Log.v("KM", "save Cut Bitmap failed", e);
                Crashlytics.logException(e);
            } finally {
                ImageUtils.closeSilently(fos);
            }
        }
    }

    /**
     * A .nomedia file in the advance cut directory tells Android media scanning to skip the
     * working crop and original images. It is created only when it does not already exist.
     */
    private void createNoMediaFile() {
        noMediaPath = "";
        noMediaPath = EditorConfig.advanceCutDir;
        new File(noMediaPath).mkdirs();
        noMediaPath = noMediaPath + File.separator + ".nomedia";
        File f = new File(noMediaPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.v("KM", "save No Media File failed", e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Execute a given task on a separate thread, in order not to block the UI.
     * Uses the thread pool executor where it is available.
     *
     * @param task An AsyncTask to execute.
     */
    private void executeTask(final AsyncTask<Void, Void, Void> task) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    /**
     * Creates the .nomedia file off the UI thread, then chooses the save path on the UI thread
     * according to result_return.
     */
    private class PrepareSaveTask extends AsyncTask<Void, Void, Void> {

        private Bitmap bitmap;

        public PrepareSaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            createNoMediaFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!bitmap.isRecycled() && bitmap != null) {
                boolean isResultReturn = intent.getBooleanExtra("result_return", false);
                // When a result is requested, all three images are written by SaveCopyTask and the
                // activity finishes once savedCount reaches 3. The returned cut is trimmed, as in
                // the other branch and as the AI cut returns it.
                if (isResultReturn) {
                    SaveCopyTask saver = new SaveCopyTask(ImageUtils.trimTransparent(bitmap), outputPath);
                    SaveCopyTask croppedSaver = new SaveCopyTask(bitmap, croppedImagePath);
                    SaveCopyTask originalSaver = new SaveCopyTask(cutPhotoView.getViewSizeImage(), originalImagePath);
                    // executeTask uses the thread pool, so these three writes can run in parallel.
                    // SaveCopyTask counts them, and the third one to finish ends the screen.
                    executeTask(croppedSaver);
                    executeTask(saver);
                    executeTask(originalSaver);
                } else {
                    // The screen stays busy until SaveOriginalTask completes.
                    isIdle = false;
                    Bitmap originalImage = cutPhotoView.getViewSizeImage();
                    // The same bitmap goes to two tasks: SaveAndFinishTask writes a trimmed copy
                    // to outputPath, and SaveCopyTask writes it untrimmed to croppedImagePath.
                    SaveAndFinishTask saver = new SaveAndFinishTask(bitmap, outputPath);
                    SaveCopyTask croppedSaver = new SaveCopyTask(bitmap, croppedImagePath);
                    SaveOriginalTask originalSaver = new SaveOriginalTask(originalImage, originalImagePath);
                    // Plain execute() runs tasks one after another on current platforms. Here that
                    // means cropped copy, then original, then the trimmed save that finishes the
                    // activity last.
                    croppedSaver.execute();
                    originalSaver.execute();
                    saver.execute();
                }
            }
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Saver which saves a bitmap copy and, once three copies are saved for a
     * result request, finishes with the result.
     */

    class SaveCopyTask extends AsyncTask<Void, Void, Void> {
        String path;
        Bitmap bitmap;

        public SaveCopyTask(Bitmap bitmap, final String outputPath) {
            this.bitmap = bitmap;
            this.path = outputPath;
        }

        @Override
        protected Void doInBackground(final Void... param) {
            // A recycled bitmap is skipped, but onPostExecute still counts it toward the three
            // saves.
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            // The single copy task in the non-result branch also raises the count. Finishing here
            // further needs result_return, so that branch never finishes through this path.
            savedCount++;
            if (savedCount == 3) {
                if (activity != null)
                    if (activity.getIntent().getBooleanExtra("result_return", false))
                        finishWithResult();
            }
        }
    }


    /**
     * Saver which trims the bitmap, saves it to the output location and finishes the parent activity.
     */
    class SaveAndFinishTask extends AsyncTask<Void, Void, Void> {
        String path;
        Bitmap bitmap;

        public SaveAndFinishTask(Bitmap bitmap, final String outputPath) {
            this.bitmap = bitmap;
            this.path = outputPath;
        }

        @Override
        protected Void doInBackground(final Void... param) {
            // Transparent borders are trimmed before writing, so the output file holds only the
            // cut content.
            if (bitmap != null) {
                Bitmap bitmap2 = ImageUtils.trimTransparent(bitmap);
                saveBitmap(bitmap2, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            // Dismisses the progress dialog, sets the result or opens the viewer, and finishes the
            // activity.
            finishWithResult();
        }
    }

    /**
     * Saver which saves the bitmap, recycles it and dismisses the progress
     * dialog.
     */
    class SaveOriginalTask extends AsyncTask<Void, Void, Void> {
        String path;
        Bitmap bitmap;

        public SaveOriginalTask(Bitmap bitmap, final String outputPath) {
            this.bitmap = bitmap;
            this.path = outputPath;
        }

        @Override
        protected Void doInBackground(final Void... param) {
            if (!bitmap.isRecycled()) {
                saveBitmap(bitmap, path);
                // The original bitmap is recycled here after writing, so it cannot be reused by the
                // caller afterwards.
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            // Marks the screen idle again and drops the progress dialog that was started with the
            // save.
            isIdle = true;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Smart-cut path. It reads the edge path, view-size image and clipping rectangle from the view
     * on the UI thread, then refines them with EdgeConverter in the background. On success it
     * saves through saveCutImages with advanced edit on. On failure it only dismisses the progress
     * dialog.
     */
    private class EdgeDetectTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap bitmap;
        private Path edgePath1;
        private Rect clippingRect;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                Bitmap convertedBitmap = EdgeConverter.convertImage(bitmap,
                        edgePath1, clippingRect);
                return convertedBitmap;
            } catch (Exception ex) {
                Log.v("KM", "Edge Detection failed", ex);
                Crashlytics.logException(ex);
            }
            // Any exception from edge conversion ends up here as a null result.
            return null;
        }

        @Override
        protected void onPreExecute() {
            edgePath1 = cutPhotoView.getEdgePath();
            bitmap = cutPhotoView.getViewSizeImage();
            clippingRect = cutPhotoView.getClippingRect();
            loadingDialog = new ProgressDialogHelper(activity);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // The input image is recycled once the converted result exists. The progress
                // dialog stays up for the save chain that saveCutImages starts.
                bitmap.recycle();
                openAdvanceEdit = true;
                saveCutImages(result);
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            super.onPostExecute(result);
        }

    }

    /**
     * With result_return set, it returns the trimmed path and the open_advance_edit flag as
     * RESULT_OK. Otherwise it opens the cut viewer when advanced edit was requested, or shows a
     * toast unless launched from Crazart. The activity is finished whenever it is still attached.
     */
    private void finishWithResult() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (activity != null) {
            boolean isResultReturn = activity.getIntent().getBooleanExtra("result_return", false);
            if (isResultReturn) {
                // Both branches return the same path and differ only in the open_advance_edit
                // value.
                if (openAdvanceEdit) {
                    Intent data = new Intent();
                    data.putExtra("path", outputPath);
                    data.putExtra("open_advance_edit", true);
                    activity.setResult(Activity.RESULT_OK, data);
                } else {
                    Intent data = new Intent();
                    data.putExtra("path", outputPath);
                    data.putExtra("open_advance_edit", false);
                    activity.setResult(Activity.RESULT_OK, data);
                }
            } else {
                if (openAdvanceEdit && getActivity() != null) {
                    Intent toCutViewerScreen = new Intent(activity, CutPhotoViewerScreen.class);
                    toCutViewerScreen.putExtra("imgPath", outputPath);
                    // The viewer gets all three saved files. The trimmed output is passed under
                    // both imgPath and the trimmed-image key.
                    toCutViewerScreen.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH, croppedImagePath);
                    toCutViewerScreen.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, originalImagePath);
                    toCutViewerScreen.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH, outputPath);
                    getActivity().startActivity(toCutViewerScreen);
                } else if (!launchFromCrazart) {
                    Toast.makeText(activity, R.string.msg_cutphotosaved, Toast.LENGTH_LONG).show();
                }
            }
            // Runs after the branch above. In result_return mode it therefore replaces the earlier
            // result, and open_advance_edit becomes false.
            if (launchFromCrazart) {
                Intent data = new Intent();
                data.putExtra("path", outputPath);
                data.putExtra("open_advance_edit", false);
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    /**
     * Dispatches clicks from the cut button, licence icon, hint close button and help icon. The
     * cut button commits the selection the same way in every mode.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout_button_cut:
                if (cutPhotoView.getCutMode() == CutMode.SMART_CUT) {
                    cutPhotoView.commitSelection();
                } else {
                    cutPhotoView.commitSelection();
                }
                break;
            case R.id.imgShowLicence:
                if (licence != null) {
                    final Intent i = new Intent(activity, PhotoLicenseActivity.class);
                    i.putExtra("license", licence);
                    startActivity(i);
                }
                break;
            case R.id.ib_close_info:
                // The hint panel is closed by removing its fragment. notifyCutStep stops updating
                // it once it is no longer visible.
                if (cutInfoFragment != null && cutInfoFragment.isVisible()) {
                    showFragment(
                            cutInfoFragment,
                            R.anim.paste_cut_list_slide_in_from_left,
                            R.anim.paste_cut_list_slide_out_to_right
                    );
                }
                break;
            case R.id.iv_help:
                showHelp();
                break;
            default:
                break;
        }
    }


    /**
     * Marks one option as selected, sets the view's mode and moves the hint to that style's step:
     * 0 for smart, 1 for free form, 2 for shape.
     */
    public void onCutStyleClick(View view) {
        switch (view.getId()) {
            case R.id.linear_layout_smart_cut:
                cutMode = CutMode.SMART_CUT;
                smartCutOption.setSelected(true);
                straightCutOption.setSelected(false);
                shapeCutOption.setSelected(false);
                cutPhotoView.setCutMode(CutMode.SMART_CUT);
                notifyCutStep(0);
                break;

            case R.id.linear_layout_straight_cut:
                cutMode = CutMode.FREE_FORM;
                straightCutOption.setSelected(true);
                smartCutOption.setSelected(false);
                shapeCutOption.setSelected(false);
                cutPhotoView.setCutMode(CutMode.FREE_FORM);
                notifyCutStep(1);
                break;

            case R.id.linear_layout_shape_cut:
                shapeCutOption.setSelected(true);
                smartCutOption.setSelected(false);
                straightCutOption.setSelected(false);
                // Coming from smart or free form, the view is first set to SQUARE. A shape chosen
                // before is kept until the dialog returns a new one.
                if (cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT) {
                    cutPhotoView.setCutMode(CutMode.SQUARE);
                    cutMode = CutMode.SQUARE;
                }
                showShapeDialog();
                break;

        }
    }

    private void showShapeDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("shape_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back close the dialog by popping it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new ShapeDialogFragment();
        ((ShapeDialogFragment) newFragment).setShapeListener(this);
        newFragment.show(ft, "shape_dialog");
    }

    /**
     * Callback from ShapeDialogFragment. It applies the chosen shape to the view, and the cutMode
     * field keeps the value set in onCutStyleClick.
     */
    @Override
    public void onShapeSelected(CutMode shapeType) {
        shapeCutOption.setSelected(true);
        smartCutOption.setSelected(false);
        straightCutOption.setSelected(false);

        cutPhotoView.setCutMode(shapeType);
        notifyCutStep(2);
    }

    private Point getScreenSize() {
        final DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    /**
     * Despite its name, this removes the fragment, playing the given animations.
     */
    private void showFragment(Fragment fragment, @AnimRes int enter, @AnimRes int exit) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enter, exit);
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Shape modes add the selection rectangle's corners to the caller's list. The points are then
     * scaled to bitmap pixels in place. Smart cut starts EdgeDetectTask, which reads the edge path
     * from the view itself, and every other mode goes to the confirmation dialog with the
     * view-coordinate rectangle and path.
     */
    @Override
    public void onSelectionComplete(final RectF croppingRect, final Path edgePath, final List<Point> selectedPoints) {
        Path croppedEdgePath = new Path();
        if (cutPhotoView.getCutMode() != CutMode.FREE_FORM) {
            selectedPoints.add(new Point((int) croppingRect.left, (int) croppingRect.top));
            selectedPoints.add(new Point((int) croppingRect.right, (int) croppingRect.bottom));
        }
        scalePoints(selectedPoints);
        if (cutPhotoView.getCutMode() == CutMode.SMART_CUT) {
            // Smooths the points into a path. The first point starts it, each middle point adds a
            // quadratic curve that uses the previous point as its control and ends at the
            // midpoint, and the last step draws a line to the second-to-last point. For
            // (0,0),(10,0),(10,10) that is moveTo 0,0, quadTo 0,0 to 5,0, then lineTo 10,0.
            for (int i = 0; i < selectedPoints.size(); i++) {
                if (i == 0) {
                    croppedEdgePath.moveTo(selectedPoints.get(i).x, selectedPoints.get(i).y);
                } else if (i == selectedPoints.size() - 1) {
                    croppedEdgePath.lineTo(selectedPoints.get(i - 1).x, selectedPoints.get(i - 1).y);
                } else {
                    croppedEdgePath.quadTo(selectedPoints.get(i - 1).x, selectedPoints.get(i - 1).y, (selectedPoints.get(i).x + selectedPoints.get(i - 1).x) / 2, (selectedPoints.get(i).y + selectedPoints.get(i - 1).y) / 2);
                }
            }
            EdgeDetectTask edgeDetectTask = new EdgeDetectTask();
            edgeDetectTask.execute();
        } else if (cutPhotoView.getCutMode() == CutMode.FREE_FORM) {
            for (int i = 0; i < selectedPoints.size(); i++) {
                if (i == 0) {
                    croppedEdgePath.moveTo(selectedPoints.get(i).x, selectedPoints.get(i).y);
                } else if (i == selectedPoints.size() - 1) {
                    croppedEdgePath.lineTo(selectedPoints.get(i - 1).x, selectedPoints.get(i - 1).y);
                } else {
                    croppedEdgePath.quadTo(selectedPoints.get(i - 1).x, selectedPoints.get(i - 1).y, (selectedPoints.get(i).x + selectedPoints.get(i - 1).x) / 2, (selectedPoints.get(i).y + selectedPoints.get(i - 1).y) / 2);
                }
            }
        }

        if (cutPhotoView.getCutMode() != CutMode.SMART_CUT) {
            showConfirmDialog(croppingRect, edgePath);
        }

    }

    /**
     * Does nothing when write access is already granted. When the platform asks for a rationale,
     * the request waits for the user to tap the indefinite snackbar's action.
     */
    private void requestStoragePermission() {
        int permission = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We do not have the permission to write to external storage.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user.
                Snackbar.make(rootView, R.string.permission_rationale_rw,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                CutPhotoFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }).show();
            } else {
                // No rationale needed; request the permission directly.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (requestCode == permissionRequestCode) {
            // Request for storage permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
            } else {
                // Permission request was denied.
                Snackbar.make(rootView, R.string.permissions_not_granted_read,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                // Sends the user to the app settings screen, where the permission
                                // can be granted by hand.
                                ImageUtils.openAppSettings(activity);
                            }
                        })
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // Denial closes the screen once the snackbar goes away, unless its
                                // settings action was used.
                                if (event != DISMISS_EVENT_ACTION) {
                                    activity.finish();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * The view is bound only in onCreateView, so this must not be called before then.
     */
    public void setCutTouchListener(CutPhotoScreen cutPhotoScreen) {
        cutPhotoView.setOnCutTouchListener(cutPhotoScreen);
    }

    @Override
    public void onItemChanged(Object item, StickerTouchHandler.TouchInfo info) {

    }

    public void showHelp() {

    }

    public void resetCutStyleMargin() {
        infoHidden = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            int topMargin = ((RelativeLayout.LayoutParams) cutStyleOptions
                    .getLayoutParams()).topMargin;
        }
    }

    /**
     * The host must be an AppCompatActivity, because its support action bar is set and given an up
     * arrow here.
     */
    private void setupToolbar() {
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * On newer platforms the bars slide back into place. The button layout returns to the same
     * offset the first layout gave it, not to 0. Older platforms toggle visibility and the action
     * bar instead.
     */
    public void showBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            toolbar.animate().translationY(0).setInterpolator(
                    new DecelerateInterpolator(2));
            cutStyleOptions.animate().translationY(0).setInterpolator(
                    new DecelerateInterpolator(2));
            cutButtonLayout.animate().translationY((cutFabImage.getHeight() / 2) + finialize_text.getHeight()).setInterpolator(new DecelerateInterpolator(2));
        } else {
            cutButtonLayout.setVisibility(android.view.View.VISIBLE);
            cutStyleOptions.setVisibility(android.view.View.VISIBLE);
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
    }

    /**
     * Example: a toolbar 150px high moves up by 150px. With a bottom margin of 16, a button layout
     * of 120 and style options of 80, the buttons move down by 216 and the style options by 80,
     * which takes both off the bottom edge.
     */
    public void hideBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                toolbar.animate()
                        .translationY(-toolbar.getHeight())
                        .setInterpolator(new AccelerateInterpolator(2));

                int margin = ((RelativeLayout.LayoutParams) cutButtonLayout.getLayoutParams()).bottomMargin;
                cutButtonLayout.animate().translationY(margin + cutButtonLayout.getHeight() + cutStyleOptions.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                cutStyleOptions.animate().translationY(cutStyleOptions.getHeight()).setInterpolator(new AccelerateInterpolator(2));

        } else {
            cutButtonLayout.setVisibility(android.view.View.GONE);
            // On the older path only the button layout and action bar are hidden, and the style
            // options stay visible.
            cutStyleOptions.setVisibility(android.view.View.VISIBLE);
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
    }

    @Override
    public void onDestroy() {
        // Bitmaps are released before super.onDestroy, when the view and fields are still
        // reachable.
        cutPhotoView.recycleBitmaps();
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Clears all three options, then selects the one matching the stored index, with index 2
     * restoring CIRCLE. Any other index leaves nothing selected and keeps the view's current mode.
     * The cutMode field is not updated here.
     */
    private void restoreCutMode() {
        smartCutOption.setSelected(false);
        straightCutOption.setSelected(false);
        shapeCutOption.setSelected(false);
        int cutStyleIndex = PreferenceHelper.getCutStyleIndex(getContext());
        switch (cutStyleIndex) {
            case 0:
                cutPhotoView.setCutMode(CutMode.SMART_CUT);
                smartCutOption.setSelected(true);
                break;
            case 1:
                cutPhotoView.setCutMode(CutMode.FREE_FORM);
                straightCutOption.setSelected(true);
                break;
            case 2:
                cutPhotoView.setCutMode(CutMode.CIRCLE);
                shapeCutOption.setSelected(true);
                break;
        }
    }

    private void notifyCutStep(int cutStyleIndex) {
        // Hints change only while they are enabled and the hint fragment is still added and
        // visible, so closing it through ib_close_info stops the updates.
        if (PreferenceHelper.isScreenHintsEnabled(getContext()) && cutInfoFragment.isAdded() && cutInfoFragment.isVisible()) {
            cutInfoFragment.setHintForStep(cutStyleIndex);
        }
    }

    /**
     * SMART_CUT uses edge detection and FREE_FORM uses a drawn outline. Each other value is a
     * fixed shape picked in the shape dialog or set by code.
     */
    public enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, TRIANGLE, ROUND_RECT, POLYGON, HEART, STAR, MOON, SMART_CUT
    }
}
