package com.km.cropperlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.km.cropperlibrary.cropper.CropImageView;
import com.km.cutpaste.utim.R;

import java.io.InputStream;

/**
 * The crop screen's picture: shows the Uri the host hands over in a CropImageView, applies the
 * host's CropConfig, and on "done" keeps the crop in {@link #croppedBitmap} for the caller of
 * CropperLibMainActivity to read, since that activity returns no data.
 */
public class CropFragment extends Fragment {

    private static final String TAG = "CropFragment";
    private static final String ARG_MODE = "crop_mode";
    /** Longest side a picture is decoded at; larger pictures are sub-sampled. */
    private static final int MAX_DECODE_SIZE = 2048;

    /** The last crop; null until "done", and after a cancel. */
    public static Bitmap croppedBitmap;

    private CropListener cropListener;
    private CropImageView cropImageView;
    private Uri imageUri;
    private CropConfig config = new CropConfig();

    public static CropFragment newInstance(CropMode mode) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        fragment.setArguments(args);
        return fragment;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host's onPostCreate relies on this having run.
        ((CropperLibMainActivity) context).attachCropper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cropImageView = new CropImageView(inflater.getContext());
        return cropImageView;
    }

    /** Keeps the Uri, and shows it at once when the view is up. */
    public void setImageUri(Uri uri) {
        imageUri = uri;
        if (cropImageView != null && uri != null) {
            loadImage();
        }
    }

    /** Starts a crop session: no earlier result stays, the picture shows, the host's options apply. */
    public void initCropView() {
        croppedBitmap = null;
        if (imageUri != null) {
            loadImage();
        }
        applyConfig(config);
        ((CropperLibMainActivity) requireActivity()).applyCropConfig(config);
    }

    public void applyConfig(CropConfig cropConfig) {
        config = cropConfig;
        if (cropImageView == null) {
            return;
        }
        cropImageView.setCropShape(cropConfig.shape);
        cropImageView.setAspectRatio(cropConfig.aspectRatio.first, cropConfig.aspectRatio.second);
        cropImageView.setFixedAspectRatio(cropConfig.ratioLocked);
    }

    public void rotateImage() {
        cropImageView.rotateImage(90);
    }

    /** Stores the crop (oval-masked for an oval window) and tells the host to finish. */
    public void cropImage() {
        croppedBitmap = cropImageView.getCroppedImage();
        if (croppedBitmap == null) {
            Toast.makeText(getContext(), R.string.no_image_is_set_to_show, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cropListener != null) {
            cropListener.finishWithResult();
        }
    }

    /** Leaves no crop behind, so the caller sees none. */
    public void cancelCrop() {
        croppedBitmap = null;
    }

    private void loadImage() {
        Bitmap bitmap = decode(imageUri);
        if (bitmap == null) {
            Toast.makeText(getContext(), R.string.no_image_is_set_to_show, Toast.LENGTH_SHORT).show();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
