package com.km.cutpaste.utimity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Whole-picture operations of the photo filters, colour pop, text effect and mirror tools. Each
 * returns a new bitmap and leaves its input untouched, because the input may be an immutable
 * decoded bitmap that the caller still shows or recycles itself.
 */
public class BitmapUtil {

    /** Mirrors the picture left to right; the mirror tools use it for their right-hand copies. */
    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Mirrors the picture top to bottom. */
    public static Bitmap flipVertical(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Grey picture of the same luminance; the alpha stays, so a cut stays a cut. */
    public static Bitmap toBlackAndWhite(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return applyMatrix(src, matrix);
    }

    /** Brown-toned grey picture, the classic sepia print. */
    public static Bitmap toSepia(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        ColorMatrix tone = new ColorMatrix();
        tone.setScale(1f, 0.89f, 0.71f, 1f);
        matrix.postConcat(tone);
        return applyMatrix(src, matrix);
    }

    /**
     * Aged print: faded (less contrast, lifted blacks), warm and half desaturated, with the corners
     * darkened as on an old photo. Distinct from sepia, which keeps full contrast.
     */
    public static Bitmap toOldPhoto(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.4f);
        float contrast = 0.75f;
        float lift = 40f;
        ColorMatrix fade = new ColorMatrix(new float[]{
                contrast * 1.05f, 0, 0, 0, lift + 10f,
                0, contrast, 0, 0, lift,
                0, 0, contrast * 0.8f, 0, lift - 10f,
                0, 0, 0, 1, 0});
        matrix.postConcat(fade);
        Bitmap result = applyMatrix(src, matrix);

        // Vignette: darken towards the corners, only where the picture is opaque.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int p = pixels[i];
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDist;
                float k = d < 0.5f ? 1f : 1f - (d - 0.5f) * 0.7f;
                int r = (int) (((p >> 16) & 0xff) * k);
                int g = (int) (((p >> 8) & 0xff) * k);
                int b = (int) ((p & 0xff) * k);
                pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static Bitmap applyMatrix(Bitmap src, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }
}
