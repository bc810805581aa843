/*
 * Turns a chosen effect into a new filtered bitmap. applyEffect picks a path per effect. Colour
 * looks chain ColorMatrix pieces through concat and draw once through withMatrix. Sharpen and Blur
 * run convolve over raw pixel arrays. Gama and Posterize build a 256-entry table that perChannel
 * applies to R, G and B. Lomo and Toster darken their matrix result afterwards with vignette.
 * Every branch, the default included, returns a bitmap separate from the source.
 */
package com.km.cutpaste.crazaart.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The image editor's photo filters: each effect of FilterList drawn into a new bitmap. The input
 * is never changed, since the editor keeps it as the unfiltered base and filters it again on the
 * next choice. Colour effects are colour matrices; Sharpen and Blur are 3x3 convolutions,
 * Posterize and Gama work per pixel, and Lomo adds a dark vignette. Run it off the UI thread: the
 * per-pixel effects read every pixel.
 */
public class BitmapFilterUtils {

    /**
     * Static helpers only, so there is nothing to instantiate.
     */
    private BitmapFilterUtils() {
    }

    /**
     * A null source fails at its first getWidth, and a null effect fails in the switch itself,
     * both with NullPointerException.
     */
    public static Bitmap applyEffect(Bitmap source, FilterItem.Effect effect) {
        switch (effect) {
            case Sepia:
                return withMatrix(source, sepia());
            case Gray:
                // Saturation 0 sets each channel to the same weighted luminance, giving grey.
                return withMatrix(source, saturation(0f));
            case Saturate:
                return withMatrix(source, saturation(1.8f));
            case Contrast:
                return withMatrix(source, contrast(1.5f));
            case Sharpen:
                // The weights sum to 1 (5 − 4), so flat areas keep their level and only edges are
                // pushed apart.
                return convolve(source, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0});
            case Blur:
                // A Gaussian-like 1-2-1 kernel whose weights sum to 16/16, so overall brightness
                // is kept.
                return convolve(source, new float[]{1 / 16f, 2 / 16f, 1 / 16f, 2 / 16f, 4 / 16f, 2 / 16f,
                        1 / 16f, 2 / 16f, 1 / 16f});
            case Gama:
                return gamma(source, 0.6);
            case Greenish:
                return withMatrix(source, channels(0.8f, 1.25f, 0.8f, 0, 15, 0));
            case Expose:
                return withMatrix(source, channels(1.4f, 1.4f, 1.4f, 10, 10, 10));
            case EarlyBird:
                // concat applies its matrices in the order given: sepia first, then the softer
                // contrast, then the warm channel shift.
                return withMatrix(source, concat(sepia(), contrast(0.85f), channels(1.05f, 1f, 0.9f, 20, 10, 0)));
            case Lomo:
                // vignette draws into withMatrix's output, which is a fresh bitmap that a Canvas
                // can draw on.
                return vignette(withMatrix(source, concat(contrast(1.4f), saturation(1.3f))));
            case Posterize:
                return posterize(source, 4);
            case Invert:
                // Each channel becomes 255 − c with alpha kept, so 200 turns into 55.
                return withMatrix(source, new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0}));
            case Brighten:
                return withMatrix(source, channels(1f, 1f, 1f, 50, 50, 50));
            case BoostRed:
                return withMatrix(source, channels(1.5f, 1f, 1f, 0, 0, 0));
            case Adjust:
                return withMatrix(source, concat(contrast(1.2f), saturation(1.2f), channels(1f, 1f, 1f, 10, 10, 10)));
            case Slumber:
                return withMatrix(source, concat(saturation(0.6f), channels(1.05f, 1f, 0.95f, 25, 15, 10)));
            case Perpeta:
                return withMatrix(source, concat(saturation(0.8f), channels(0.9f, 1.05f, 1.1f, 0, 10, 20)));
            case Bluegreen:
                return withMatrix(source, channels(0.6f, 1.1f, 1.2f, 0, 10, 20));
            case Sepia2:
                return withMatrix(source, concat(sepia(), contrast(1.3f)));
            case Pop1:
                return withMatrix(source, concat(saturation(2f), contrast(1.3f)));
            case Pop2:
                return withMatrix(source, concat(saturation(1.6f), channels(1.1f, 1f, 1.2f, 0, 0, 10)));
            case RedScale:
                // Each output channel is a weighted sum of R, G and B. White gives R 408 (clipped
                // to 255), G 204 and B 89, a red-brown cast.
                return withMatrix(source, new ColorMatrix(new float[]{
                        0.5f, 0.9f, 0.2f, 0, 0,
                        0.25f, 0.45f, 0.1f, 0, 0,
                        0.1f, 0.2f, 0.05f, 0, 0,
                        0, 0, 0, 1, 0}));
            case Anna1:
                return withMatrix(source, concat(saturation(0.7f), channels(1.1f, 1.05f, 0.85f, 10, 5, 0)));
            case Anna2:
                return withMatrix(source, concat(contrast(1.2f), channels(0.95f, 1f, 1.15f, 0, 0, 15)));
            case Toster:
                return vignette(withMatrix(source, concat(contrast(1.3f), channels(1.2f, 1f, 0.8f, 30, 10, 0))));
            case DXeffect1:
                return withMatrix(source, concat(saturation(0f), contrast(1.6f)));
            case DXeffect2:
                // Rotates the channels: new R takes old G, new G takes old B, and new B takes old
                // R, so pure red (255, 0, 0) becomes blue.
                return withMatrix(source, new ColorMatrix(new float[]{
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        1, 0, 0, 0, 0,
                        0, 0, 0, 1, 0}));
            case DXeffect3:
                return withMatrix(source, concat(saturation(0.4f), channels(1.2f, 0.95f, 1.2f, 20, 0, 20)));
            default:
                // Original, and the effects no list offers, keep the picture as it is.
                return source.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /** Draws the source through the colour matrix into a new ARGB_8888 bitmap. */
    private static Bitmap withMatrix(Bitmap source, ColorMatrix matrix) {
        // The output is always ARGB_8888, whatever the source config.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * No matrices give the identity. postConcat puts each later matrix after the earlier ones, so
     * list order is application order.
     */
    private static ColorMatrix concat(ColorMatrix... matrices) {
        ColorMatrix result = new ColorMatrix();
        for (ColorMatrix m : matrices) {
            result.postConcat(m);
        }
        return result;
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(value);
        return m;
    }

    /** Stretches each channel about mid-grey: 1.5 moves 228 to 278 (clipped) and 28 to -22. */
    private static ColorMatrix contrast(float scale) {
        // The offset keeps 128 fixed, since 128 × s + 128 × (1 − s) = 128. A scale below 1, as
        // EarlyBird's 0.85, pulls tones toward mid-grey.
        float offset = 128f * (1f - scale);
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Scales and shifts R, G and B each on their own. */
    private static ColorMatrix channels(float r, float g, float b, float addR, float addG, float addB) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, addR,
                0, g, 0, 0, addG,
                0, 0, b, 0, addB,
                0, 0, 0, 1, 0});
    }

    /**
     * The red and green rows sum above 1 (1.351 and 1.203), so white clips to 255 in both while
     * blue reaches about 239.
     */
    private static ColorMatrix sepia() {
        return new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** A 3x3 kernel over R, G and B; edge pixels take their nearest neighbours. Alpha is kept. */
    private static Bitmap convolve(Bitmap source, float[] kernel) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Two full int arrays of w × h pixels, one read and one written, so results never feed
        // back into later pixels.
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    int sy = Math.min(h - 1, Math.max(0, y + ky));
                    for (int kx = -1; kx <= 1; kx++) {
                        int sx = Math.min(w - 1, Math.max(0, x + kx));
                        int c = in[sy * w + sx];
                        // Row-major index: the top-left neighbour (−1, −1) reads kernel[0] and the
                        // centre reads kernel[4].
                        float k = kernel[(ky + 1) * 3 + kx + 1];
                        r += Color.red(c) * k;
                        g += Color.green(c) * k;
                        b += Color.blue(c) * k;
                    }
                }
                // Clamping is needed because Sharpen can leave the range. A 100 centre among 80s
                // gives 5 × 100 − 4 × 80 = 180, and a dark centre can go negative. Alpha comes
                // from the centre pixel only.
                out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        // createBitmap from an int array gives an immutable bitmap, unlike withMatrix's output.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Each channel becomes 255 * (c / 255) ^ gamma through a table; below 1 lightens. */
    private static Bitmap gamma(Bitmap source, double gamma) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // With gamma 0.6, 64 maps to about 111, while 0 and 255 stay fixed.
            table[i] = clamp((float) (255 * Math.pow(i / 255.0, gamma)));
        }
        return perChannel(source, table);
    }

    /** Cuts each channel to the given number of even steps: 4 levels give 0, 85, 170 and 255. */
    private static Bitmap posterize(Bitmap source, int levels) {
        int[] table = new int[256];
        float step = 255f / (levels - 1);
        for (int i = 0; i < 256; i++) {
            // The inner round picks the nearest level and the outer one turns it into a channel
            // value. With 4 levels (step 85), 100 goes to 85 and 128 goes to 170.
            table[i] = clamp(Math.round(Math.round(i / step) * step));
        }
        return perChannel(source, table);
    }

    private static Bitmap perChannel(Bitmap source, int[] table) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Channel values are always 0 to 255, so they index the 256-entry table directly, and
            // alpha passes through.
            px[i] = Color.argb(Color.alpha(c), table[Color.red(c)], table[Color.green(c)], table[Color.blue(c)]);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Darkens toward the corners of the given (new, mutable) bitmap and returns it. */
    private static Bitmap vignette(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Half the diagonal, so the gradient reaches its last stop exactly at the corners. A 1000
        // × 800 bitmap gives about 640.
        float radius = (float) Math.hypot(w, h) / 2f;
        // A zero-size bitmap gives radius 0, which RadialGradient rejects, so the bitmap is
        // returned untouched.
        if (radius <= 0) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clear out to 60 % of the radius, then fading to alpha 150 black at the corners.
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(150, 0, 0, 0)},
                new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
        // SRC_ATOP keeps transparent parts of a cut transparent.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
        new Canvas(bitmap).drawRect(0, 0, w, h, paint);
        return bitmap;
    }

    /**
     * Rounds, then bounds the value: 278.4 becomes 255 and −22 becomes 0.
     */
    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
