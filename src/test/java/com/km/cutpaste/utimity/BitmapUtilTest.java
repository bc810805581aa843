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
 * The mirror's flip of its right-hand copies, and the filters' old photo look, read from pixels
 * (the screen tests of the filters and colour pop read the others).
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
    public void horizontalFlipMirrorsTheSidesAndLeavesTheInput() {
        Bitmap src = photo();
        Bitmap h = BitmapUtil.flipHorizontal(src);
        assertEquals(Color.BLUE, h.getPixel(2, 5));
        assertEquals(Color.RED, h.getPixel(37, 5));
        assertEquals(Color.GREEN, h.getPixel(37, 19));
        assertEquals(Color.RED, src.getPixel(2, 5));
    }

    @Test
    public void oldPhotoIsFadedWithDarkCorners() {
        Bitmap black = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        Bitmap old = BitmapUtil.toOldPhoto(black);
        // Blacks are lifted (faded print) in the middle, and the corners are darker.
        int centre = old.getPixel(25, 25);
        assertTrue(Color.green(centre) > 20);
        assertTrue(Color.green(old.getPixel(0, 0)) < Color.green(centre));
    }
}
