package com.km.cutpaste.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The flip effects of the smart blend sticker icons. Each returns a new bitmap of the same size
 * and leaves its input alone, so the sticker can swap bitmaps once the work is done.
 */
public class EffectUtils {

    /** Mirrored left to right. */
    public static Bitmap applyLeft(Bitmap source) {
        return flip(source, -1f, 1f);
    }

    /** Mirrored left to right, as applyLeft: a mirror has no side. */
    public static Bitmap applyRight(Bitmap source) {
        return flip(source, -1f, 1f);
    }

    /** Mirrored top to bottom. */
    public static Bitmap applyTop(Bitmap source) {
        return flip(source, 1f, -1f);
    }

    /** Mirrored top to bottom, as applyTop. */
    public static Bitmap applyBottom(Bitmap source) {
        return flip(source, 1f, -1f);
    }

    private static Bitmap flip(Bitmap source, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
