package com.km.cutpaste.texteffect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text effect shows its text picture fitted into the view with the chosen background in the
 * glyphs' gaps, and crops the save to that picture's rectangle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTextEffectTest {

    @Test
    public void textPictureIsFittedWithTheBackgroundInItsGaps() {
        StickerViewTextEffect view = new StickerViewTextEffect(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);

        // The rendered text: glyph pixels (red) on the left half, a transparent gap on the right.
        Bitmap text = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                text.setPixel(x, y, Color.RED);
            }
        }
        Bitmap texture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.BLUE);
        TextureDrawable drawable = new TextureDrawable(text, RuntimeEnvironment.getApplication().getResources());
        view.addImage(drawable);
        view.loadImages(RuntimeEnvironment.getApplication(), false, new RectF(0, 0, 200, 200));
        view.setTexture(texture);

        assertEquals(new Rect(0, 50, 200, 150), view.getDestRect());
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(50, 100));
        assertEquals(Color.BLUE, shot.getPixel(150, 100));
        assertEquals(0, Color.alpha(shot.getPixel(100, 20)));
    }
}
