package com.km.cutpaste.blend;

import android.app.Activity;
import android.graphics.Bitmap;

import com.km.cutpaste.bitmap.BitmapDecoder;

/**
 * Loads a photo file for a blend: decoded with a sample size that keeps it near the given size
 * (the screen, for the callers) and turned upright from its EXIF orientation.
 */
public class BlendProcessor {

    private final Activity activity;
    private final int maxWidth;
    private final int maxHeight;

    public BlendProcessor(Activity activity, int maxWidth, int maxHeight) {
        this.activity = activity;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * isContentUri is BitmapDecoder.loadBitmap's flag; with a file path given it changes nothing.
     * Returns null when the file cannot be decoded.
     */
    public Bitmap process(String path, boolean isContentUri) {
        return BitmapDecoder.loadBitmap(activity, maxWidth, maxHeight, isContentUri, null, path);
    }
}
