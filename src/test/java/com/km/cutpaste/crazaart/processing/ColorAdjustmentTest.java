package com.km.cutpaste.crazaart.processing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.cutpaste.crazaart.collageedit.model.ImageElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image editor's adjust sheet: its brightness, contrast and saturation become one colour
 * matrix that redraws the layer's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorAdjustmentTest {

    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Draws the picture through the filter, as the editor's layer view does. */
    private static Bitmap adjusted(Bitmap source, ColorMatrixColorFilter filter) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    @Test
    public void brightnessRaisesEveryChannelOfTheDrawnLayer() {
        ImageElement layer = new ImageElement(filled(Color.rgb(100, 150, 200)),
                RuntimeEnvironment.getApplication().getResources());
        layer.placeInRect(RuntimeEnvironment.getApplication().getResources(), new RectF(0, 0, 20, 20));

        ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
        builder.setBrightness(40);
        builder.setContrast(0);
        builder.setSaturation(0);
        layer.setBitmap(adjusted(layer.getBitmap(), builder.build()));

        Bitmap canvas = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(canvas));
        int p = canvas.getPixel(10, 10);
        assertEquals(140, Color.red(p), 1);
        assertEquals(190, Color.green(p), 1);
        assertEquals(240, Color.blue(p), 1);
    }

    @Test
    public void contrastStretchesAboutMidGreyAndLowestSaturationIsGrey() {
        ColorAdjustment.Builder contrast = new ColorAdjustment.Builder();
        contrast.setContrast(100);
        int p = adjusted(filled(Color.rgb(100, 200, 128)), contrast.build()).getPixel(5, 5);
        // Twice as far from 128: 100 -> 72, 200 -> 272 (clipped), 128 stays.
        assertEquals(72, Color.red(p), 1);
        assertEquals(255, Color.green(p));
        assertEquals(128, Color.blue(p), 1);

        ColorAdjustment.Builder grey = new ColorAdjustment.Builder();
        grey.setSaturation(-100);
        int g = adjusted(filled(Color.rgb(200, 40, 40)), grey.build()).getPixel(5, 5);
        assertEquals(Color.red(g), Color.green(g), 1);
        assertEquals(Color.green(g), Color.blue(g), 1);
    }
}
