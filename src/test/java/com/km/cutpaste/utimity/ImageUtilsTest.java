/*
 * Checks ImageUtils.trimTransparent on a bitmap drawn with native graphics: a transparent 10x8 cut
 * that holds one opaque green block must come back cropped to exactly that block.
 */
package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cuts are trimmed to their visible part by the native library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void trimsTransparentBorder() {
        Bitmap cut = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // Columns 2 to 5 and rows 3 to 5 are filled, a 4x3 block; every other pixel keeps the
        // transparent zero a new ARGB_8888 bitmap starts with.
        for (int y = 3; y < 6; y++) {
            for (int x = 2; x < 6; x++) {
                cut.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap trimmed = ImageUtils.trimTransparent(cut);
        assertEquals(4, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        // The crop's corners (0,0) and (3,2) map back to (2,3) and (5,5) of the cut, so both must
        // be green.
        assertEquals(Color.GREEN, trimmed.getPixel(0, 0));
        assertEquals(Color.GREEN, trimmed.getPixel(3, 2));
    }
}
