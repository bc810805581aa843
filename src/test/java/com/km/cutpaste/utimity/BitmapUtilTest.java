package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo filters' results (and the mirror's and colour pop's use of them), read from pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    /** 40x20: left half red, right half blue, bottom row green. */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                b.setPixel(x, y, y == 19 ? Color.GREEN : (x < 20 ? Color.RED : Color.BLUE));
            }
        }
        return b;
    }

    @Test
    public void flipsMirrorTheSidesAndLeaveTheInput() {
        Bitmap src = photo();
        Bitmap h = BitmapUtil.flipHorizontal(src);
        assertEquals(Color.BLUE, h.getPixel(2, 5));
        assertEquals(Color.RED, h.getPixel(37, 5));
        assertEquals(Color.RED, src.getPixel(2, 5));
        Bitmap v = BitmapUtil.flipVertical(src);
        assertEquals(Color.GREEN, v.getPixel(5, 0));
        assertEquals(Color.RED, v.getPixel(5, 19));
    }

    @Test
    public void blackAndWhiteIsGreyAndKeepsTheCutsAlpha() {
        Bitmap cut = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        cut.setPixel(0, 0, Color.rgb(200, 40, 40));
        cut.setPixel(1, 0, Color.TRANSPARENT);
        Bitmap grey = BitmapUtil.toBlackAndWhite(cut);
        int p = grey.getPixel(0, 0);
        assertEquals(Color.red(p), Color.green(p), 2);
        assertEquals(Color.green(p), Color.blue(p), 2);
        assertEquals(255, Color.alpha(p));
        assertEquals(0, Color.alpha(grey.getPixel(1, 0)));
    }

    @Test
    public void sepiaIsBrownAndOldPhotoIsFadedWithDarkCorners() {
        Bitmap white = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.GRAY);
        int s = BitmapUtil.toSepia(white).getPixel(25, 25);
        assertTrue(Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s));

        Bitmap black = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        Bitmap old = BitmapUtil.toOldPhoto(black);
        // Blacks are lifted (faded print) in the middle, and the corners are darker.
        int centre = old.getPixel(25, 25);
        assertTrue(Color.green(centre) > 20);
        assertTrue(Color.green(old.getPixel(0, 0)) < Color.green(centre));
    }
}
