package com.km.cutpaste.effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The smart blend's flip icons: right mirrors the cut sideways, top mirrors it upside down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectUtilsTest {

    @Test
    public void rightMirrorsSidewaysAndTopUpsideDown() {
        Bitmap cut = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        cut.setPixel(0, 0, Color.RED);
        cut.setPixel(1, 0, Color.GREEN);
        cut.setPixel(0, 1, Color.BLUE);
        cut.setPixel(1, 1, Color.WHITE);

        Bitmap right = EffectUtils.applyRight(cut);
        assertEquals(Color.GREEN, right.getPixel(0, 0));
        assertEquals(Color.RED, right.getPixel(1, 0));
        assertEquals(Color.WHITE, right.getPixel(0, 1));

        Bitmap top = EffectUtils.applyTop(cut);
        assertEquals(Color.BLUE, top.getPixel(0, 0));
        assertEquals(Color.RED, top.getPixel(0, 1));
        assertEquals(Color.GREEN, top.getPixel(1, 1));
        // The sticker swaps bitmaps only when the new one is ready: the input is left alone.
        assertEquals(Color.RED, cut.getPixel(0, 0));
    }
}
