package com.km.cutpaste.stonestatue.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The statue looks are drawn over the photo in the cut's place, so they must keep its shape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoneEffectsTest {

    /** A trimmed cut: an opaque red disc-ish block in a transparent square. */
    private static Bitmap cut() {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        for (int y = 5; y < 25; y++) {
            for (int x = 5; x < 25; x++) {
                b.setPixel(x, y, Color.rgb(220, 30, 30));
            }
        }
        return b;
    }

    @Test
    public void stoneIsGreyWhereTheCutIsAndClearElsewhere() {
        Bitmap stone = StoneEffects.applyStoneEffect(RuntimeEnvironment.getApplication(), cut());
        assertEquals(30, stone.getWidth());
        assertEquals(0, Color.alpha(stone.getPixel(1, 1)));
        int p = stone.getPixel(15, 15);
        assertEquals(255, Color.alpha(p));
        // Near-neutral grey: the cut's strong red is gone.
        assertTrue(Math.abs(Color.red(p) - Color.blue(p)) < 20);
    }

    @Test
    public void goldIsGoldenWhereTheCutIsAndClearElsewhere() {
        Bitmap gold = StoneEffects.applyGoldEffect(cut());
        assertEquals(0, Color.alpha(gold.getPixel(28, 28)));
        int p = gold.getPixel(15, 15);
        assertEquals(255, Color.alpha(p));
        assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
    }
}
