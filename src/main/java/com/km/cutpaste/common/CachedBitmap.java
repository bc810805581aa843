package com.km.cutpaste.common;

import android.graphics.Bitmap;

/**
 * A bitmap kept between screens of an edit. ColorPopView recycles and clears it with its own
 * bitmaps when the colour pop screen is left, so nothing of that edit stays in memory.
 */
public class CachedBitmap {

    public static Bitmap bitmap;
}
