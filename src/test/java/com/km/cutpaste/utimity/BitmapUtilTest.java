package com.km.cutpaste.utimity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The filters' old photo look, read from pixels (the screen tests of the filters and colour pop
 * read the other looks, the mirror view's test the flip).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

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
