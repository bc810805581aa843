package com.km.cutpaste.stonestatue.effects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The two statue looks of the stone statue tool, applied to the trimmed cut-out. Both return a new
 * bitmap of the input's size that keeps the input's alpha, so the statue sits exactly where the
 * cut was and the photo shows around it.
 */
public class StoneEffects {

    /**
     * Grey stone: the cut's luminance, flattened, with a relief from an emboss of its edges and a
     * fixed grain so the surface reads as rough stone rather than a plain grey photo.
     */
    public static Bitmap applyStoneEffect(Context context, Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] lum = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            lum[i] = luminance(pixels[i]);
        }
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Emboss: light falls from the top-left.
                int prev = (x > 0 && y > 0) ? lum[i - w - 1] : lum[i];
                int relief = lum[i] - prev;
                int grey = (int) (lum[i] * 0.6f) + 60 + relief + grain(x, y);
                grey = clamp(grey);
                // A slightly warm grey, like sandstone.
                int r = clamp(grey + 6);
                int b = clamp(grey - 8);
                out[i] = (pixels[i] & 0xff000000) | (r << 16) | (grey << 8) | b;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Gold: the cut's luminance mapped onto a dark brown, gold, pale yellow ramp. */
    public static Bitmap applyGoldEffect(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            float t = luminance(pixels[i]) / 255f;
            int r, g, b;
            if (t < 0.5f) {
                float k = t / 0.5f;
                r = (int) (70 + (212 - 70) * k);
                g = (int) (40 + (160 - 40) * k);
                b = (int) (8 + (40 - 8) * k);
            } else {
                float k = (t - 0.5f) / 0.5f;
                r = (int) (212 + (255 - 212) * k);
                g = (int) (160 + (240 - 160) * k);
                b = (int) (40 + (170 - 40) * k);
            }
            pixels[i] = (pixels[i] & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int luminance(int p) {
        return (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
    }

    /** Fixed grain in -12..12 from the pixel position, the same on every run. */
    private static int grain(int x, int y) {
        int n = x * 374761393 + y * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        return ((n >>> 16) % 25) - 12;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
