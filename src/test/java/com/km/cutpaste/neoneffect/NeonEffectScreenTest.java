package com.km.cutpaste.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.cutpaste.CutToolRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Neon, opened from the cut list with "imgPath", switched to glow only: the save is the cut's
 * glow alone, in the first neon colour, with no photo behind it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonEffectScreenTest {

    @Test
    public void savesTheGlowAloneInGlowOnlyMode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeonEffectScreen.class);
        intent.putExtra("imgPath", CutToolRun.writeCutSet());
        NeonEffectScreen activity = Robolectric.buildActivity(NeonEffectScreen.class, intent).setup().get();
        CutToolRun.idle();
        activity.onNeonOnlyClick(null);

        Bitmap saved = CutToolRun.save(activity);
        // Along the middle row: the cut's place is the glow's white core, the rest is the glow
        // (translucent, neon red) fading out; nothing of the blue photo.
        int white = 0;
        int glow = 0;
        int y = saved.getHeight() / 2;
        for (int x = 0; x < saved.getWidth(); x++) {
            int p = saved.getPixel(x, y);
            assertFalse(Integer.toHexString(p), CutToolRun.near(CutToolRun.BLUE, p) && Color.alpha(p) > 128);
            if (p == Color.WHITE) {
                white++;
            } else if (Color.alpha(p) > 20) {
                assertTrue(Integer.toHexString(p), Color.alpha(p) < 255 && Color.red(p) > Color.green(p) + 40
                        && Color.red(p) >= Color.blue(p));
                glow++;
            }
        }
        assertTrue(white > 0 && glow > 0);
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() - 1, y)), 10);
    }

    @Test
    public void photoLoadedBeforeTheFirstLayoutIsStillShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NeonEffectScreen.class);
        intent.putExtra("imgPath", CutToolRun.writeCutSet());
        ActivityController<NeonEffectScreen> screen = Robolectric.buildActivity(NeonEffectScreen.class, intent).create();
        // The load's result is delivered before the screen is first laid out.
        CutToolRun.idle();
        screen.start().resume().visible();

        Bitmap saved = CutToolRun.save(screen.get());
        assertTrue(CutToolRun.near(CutToolRun.RED, saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() / 2)));
    }
}
