package com.km.cutpaste.blend;

/**
 * Told by ExposureFragment when the cut photos of the blend changed, after a new AI cut came
 * back.
 */
public interface ImageListListener {
    void onImagesChanged();
}
