package com.km.cutpaste.effect;

import android.graphics.Bitmap;

import com.km.cutpaste.utimity.BitmapUtil;

/**
 * The flip effects of the smart blend sticker icons. Each returns a new bitmap of the same size
 * and leaves its input alone, so the sticker can swap bitmaps once the work is done.
 */
public class EffectUtils {

    /** Mirrored left to right. */
    public static Bitmap applyLeft(Bitmap source) {
        return BitmapUtil.flipHorizontal(source);
    }

    /** Mirrored left to right, as applyLeft: a mirror has no side. */
    public static Bitmap applyRight(Bitmap source) {
        return BitmapUtil.flipHorizontal(source);
    }

    /** Mirrored top to bottom. */
    public static Bitmap applyTop(Bitmap source) {
        return BitmapUtil.flipVertical(source);
    }

    /** Mirrored top to bottom, as applyTop. */
    public static Bitmap applyBottom(Bitmap source) {
        return BitmapUtil.flipVertical(source);
    }
}
