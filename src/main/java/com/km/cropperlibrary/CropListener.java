package com.km.cropperlibrary;

/**
 * Told by CropFragment once the crop is stored in CropFragment.croppedBitmap, so the host can
 * close and let its caller read the result.
 */
public interface CropListener {
    void finishWithResult();
}
