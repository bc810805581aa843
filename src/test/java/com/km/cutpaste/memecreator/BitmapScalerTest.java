/*
 * Builds a 200x100 bitmap with red, green and blue vertical bands and scales it into a 100x100 box
 * in both modes. FIT halves it to 100x50, keeping the 2:1 aspect.
 */
package com.km.cutpaste.memecreator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * FIT keeps the whole picture inside the box; CROP fills the box and cuts the sides off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapScalerTest {

    @Test
    public void fitsInsideOrCropsToBox() {
        // 200x100: red left quarter, green middle half, blue right quarter.
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(wide).drawRect(0, 0, 50, 100, paint);
        paint.setColor(Color.BLUE);
        new Canvas(wide).drawRect(150, 0, 200, 100, paint);

        Bitmap fit = BitmapScaler.scale(wide, 100, 100, BitmapScaler.ScaleMode.FIT);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());

        // CROP scales by 1 to fill the height and keeps the centre 100 columns (source x 50 to
        // 150). Crop columns 2 and 97 map to source 52 and 147, both green, so both 50-px side
        // quarters are gone.
        Bitmap crop = BitmapScaler.scale(wide, 100, 100, BitmapScaler.ScaleMode.CROP);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(2, 50));
        assertEquals(Color.GREEN, crop.getPixel(97, 50));
    }
}
