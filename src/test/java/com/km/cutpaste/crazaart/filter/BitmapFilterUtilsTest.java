/*
 * Runs BitmapFilterUtils.applyEffect over an 8x6 bitmap of one flat colour with a single distinct
 * pixel at (3, 3). The first test walks every entry of FilterList.filters and checks that each
 * effect returns a different bitmap of the same size while both sample pixels of the input stay as
 * they were. The filter's name is the assertion message, so a failure names the effect. The second
 * test checks Invert and Gray on single pixels.
 */
package com.km.cutpaste.crazaart.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image editor filters the unfiltered base again on each choice, so every filter must leave
 * the base as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFilterUtilsTest {

    /**
     * A new base for each call lets the Invert and Gray checks each start from unfiltered pixels.
     */
    private static Bitmap base() {
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(10, 20, 30));
        b.setPixel(3, 3, Color.rgb(200, 120, 40));
        return b;
    }

    @Test
    public void everyListedFilterGivesANewPictureAndKeepsTheBase() {
        Bitmap base = base();
        // One base is shared by every filter and checked after each effect, so the first effect
        // that writes into it is the one named in the failure.
        for (FilterItem item : FilterList.filters) {
            Bitmap out = BitmapFilterUtils.applyEffect(base, item.getEffect());
            assertNotSame(item.getName(), base, out);
            assertEquals(item.getName(), 8, out.getWidth());
            assertEquals(item.getName(), 6, out.getHeight());
            assertEquals(item.getName(), Color.rgb(10, 20, 30), base.getPixel(0, 0));
            assertEquals(item.getName(), Color.rgb(200, 120, 40), base.getPixel(3, 3));
        }
    }

    @Test
    public void invertAndGrayWorkOnEachPixel() {
        // Inverting (10, 20, 30) gives 255 minus each channel: 245, 235 and 225, with a delta of 1
        // for rounding.
        int inverted = BitmapFilterUtils.applyEffect(base(), FilterItem.Effect.Invert).getPixel(0, 0);
        assertEquals(245, Color.red(inverted), 1);
        assertEquals(235, Color.green(inverted), 1);
        assertEquals(225, Color.blue(inverted), 1);

        // Gray only has to make the three channels of the orange pixel equal within 1; no
        // particular grey level is required.
        int gray = BitmapFilterUtils.applyEffect(base(), FilterItem.Effect.Gray).getPixel(3, 3);
        assertEquals(Color.red(gray), Color.green(gray), 1);
        assertEquals(Color.green(gray), Color.blue(gray), 1);
    }
}
