/*
 * Mutable settings holder for the crop screen: the cropper activity fills it from intent extras
 * and button clicks, then passes it to the crop fragment's applyConfig after each change.
 */
package com.km.cropperlibrary;

import android.util.Pair;

import com.km.cropperlibrary.cropper.CropImageView;

final class CropConfig {
    public boolean ratioLocked;
    public CropImageView.ScaleMode fitMode = CropImageView.ScaleMode.CENTER_INSIDE;
    public CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.GuideMode touchMode = CropImageView.GuideMode.ON_TOUCH;
    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    public boolean autoZoom;
    public boolean snapToRect;
    public boolean guidesEnabled;
    public int extraInt;
}
