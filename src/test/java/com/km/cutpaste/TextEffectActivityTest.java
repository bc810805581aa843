package com.km.cutpaste;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Text effect, opened from the AI cut result with "editimagepath": rows of the word fill the
 * picture, their glyphs painted with the picture's own colours, the gaps between them left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEffectActivityTest {

    @Test
    public void savesTheWordInRowsFilledWithThePicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEffectActivity.class);
        intent.putExtra("editimagepath", CutToolRun.writeCutSet());
        TextEffectActivity activity = Robolectric.buildActivity(TextEffectActivity.class, intent).setup().get();

        Bitmap saved = CutToolRun.save(activity);
        // The glyphs (their size is random) carry the cut's red; the gaps show the white ground.
        int red = 0;
        int white = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                if (CutToolRun.near(CutToolRun.RED, p)) {
                    red++;
                } else if (CutToolRun.near(Color.WHITE, p)) {
                    white++;
                }
            }
        }
        int all = saved.getWidth() * saved.getHeight();
        assertTrue(red + " of " + all, red > all / 50 && red < all / 2);
        assertTrue(white + " of " + all, white > all / 3);
    }
}
