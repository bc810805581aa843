package com.km.cutpaste.neoneffect;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.km.cutpaste.utimity.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The neon screen's view as NeonEffectScreen sets it up from a cut set (the full-size cut as the
 * mask, the photo behind it, border 50): a glow of the picked colour around the cut, which stays
 * on top. (NeonEffectScreenTest runs the screen in glow-only mode once it builds.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonEffectViewTest {

    @Test
    public void glowsInThePickedColourAroundTheCut() {
        // A 200x100 blue photo with a red block at 40..80 x 20..80, and its cut.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap cut = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 20; y < 80; y++) {
            for (int x = 40; x < 80; x++) {
                photo.setPixel(x, y, Color.RED);
                cut.setPixel(x, y, Color.RED);
            }
        }
        NeonEffectView view = new NeonEffectView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        view.setImages(cut, photo);
        view.setImageInfo(ImageUtils.getImageInfo(cut));
        view.setBorderWidth(50);
        view.setColor(Color.GREEN);

        Bitmap shot = view.getFinalBitmap();
        assertTrue(shot.getPixel(60, 50) == Color.RED);
        // Beside the cut the glow tints the photo green; far from it the photo is untouched.
        assertTrue(Color.green(shot.getPixel(100, 50)) > 30);
        assertTrue(shot.getPixel(170, 50) == Color.BLUE);
    }
}
