package com.km.cutpaste.stonestatue.effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Camouflage: the object layer (the cut drawn at the chosen alpha) is laid over the background in
 * OVERLAY mode, so dark ground darkens it, light ground lightens it, and bare ground stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectBitmapBuilderTest {

    private static final int GROUND_DARK = 64;
    private static final int GROUND_LIGHT = 192;
    private static final int ALPHA = 127;
    private static final int[] CUT = {200, 40, 40};

    /** Overlay of one premultiplied channel s (alpha sa) on an opaque channel d, all in 0..1. */
    private static int overlay(int cut, int ground) {
        float sa = ALPHA / 255f;
        float s = cut / 255f * sa;
        float d = ground / 255f;
        float blended = 2 * d <= 1 ? 2 * s * d : sa - 2 * (1 - d) * (sa - s);
        return Math.round((blended + d * (1 - sa)) * 255);
    }

    @Test
    public void theCutTakesTheGroundsLightAndBareGroundStays() {
        // Ground: dark left half, light right half. Cut: the top row, at the camouflage alpha.
        Bitmap ground = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        Bitmap cut = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            int g = x < 2 ? GROUND_DARK : GROUND_LIGHT;
            ground.setPixel(x, 0, Color.rgb(g, g, g));
            ground.setPixel(x, 1, Color.rgb(g, g, g));
            cut.setPixel(x, 0, Color.argb(ALPHA, CUT[0], CUT[1], CUT[2]));
        }

        Bitmap effect = EffectBitmapBuilder.createEffectBitmap(ground, cut);

        assertEquals(4, effect.getWidth());
        assertEquals(2, effect.getHeight());
        for (int x = 0; x < 4; x++) {
            int g = x < 2 ? GROUND_DARK : GROUND_LIGHT;
            int p = effect.getPixel(x, 0);
            assertEquals(255, Color.alpha(p));
            assertEquals(overlay(CUT[0], g), Color.red(p), 3);
            assertEquals(overlay(CUT[1], g), Color.green(p), 3);
            assertEquals(overlay(CUT[2], g), Color.blue(p), 3);
            assertEquals(Color.rgb(g, g, g), effect.getPixel(x, 1));
        }
        // The inputs stay as they were, for the next refresh.
        assertEquals(Color.rgb(GROUND_DARK, GROUND_DARK, GROUND_DARK), ground.getPixel(0, 0));
    }
}
