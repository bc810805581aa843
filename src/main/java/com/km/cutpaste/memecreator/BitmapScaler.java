package com.km.cutpaste.memecreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a target box keeping its aspect ratio.
 */
public class BitmapScaler {

    public enum ScaleMode {
        /**
         * The whole image fits inside the box; the result has the scaled size, so callers centre
         * it themselves.
         */
        FIT,
        /**
         * The image covers the box and is cut to exactly the box size around its centre.
         */
        CROP
    }

    public static Bitmap scale(Bitmap source, int width, int height, ScaleMode mode) {
        float scaleX = width / (float) source.getWidth();
        float scaleY = height / (float) source.getHeight();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mode == ScaleMode.FIT) {
            float scale = Math.min(scaleX, scaleY);
            int w = Math.max(1, Math.round(source.getWidth() * scale));
            int h = Math.max(1, Math.round(source.getHeight() * scale));
            return Bitmap.createScaledBitmap(source, w, h, true);
        }
        float scale = Math.max(scaleX, scaleY);
        // The part of the source that, scaled, covers the box exactly.
        int srcW = Math.round(width / scale);
        int srcH = Math.round(height / scale);
        int left = (source.getWidth() - srcW) / 2;
        int top = (source.getHeight() - srcH) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, new Rect(left, top, left + srcW, top + srcH), new Rect(0, 0, width, height), paint);
        return result;
    }
}
