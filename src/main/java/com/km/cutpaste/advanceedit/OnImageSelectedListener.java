package com.km.cutpaste.advanceedit;

/**
 * Told which saved cut was tapped in the cut grid (CutPhotoAdapter).
 */
public interface OnImageSelectedListener {

    void onImageSelected(String imagePath);
}
