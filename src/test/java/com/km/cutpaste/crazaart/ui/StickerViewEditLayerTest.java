package com.km.cutpaste.crazaart.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.processing.ColorAdjustment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image editor's brightness slider redraws the edited layer through its colour matrix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewEditLayerTest {

    @Test
    public void brightnessChangesTheLayersPixelsAndKeepsTheBase() {
        Bitmap base = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.rgb(100, 150, 200));
        ImageElement layer = new ImageElement(base, RuntimeEnvironment.getApplication().getResources());
        StickerViewEditLayer view = new StickerViewEditLayer(RuntimeEnvironment.getApplication());
        view.setSelectedImageObject(layer);

        ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
        builder.setBrightness(-50);
        builder.setContrast(0);
        builder.setSaturation(0);
        view.applyColorFilter(base, builder.build());

        int p = layer.getBitmap().getPixel(5, 5);
        assertEquals(50, Color.red(p), 1);
        assertEquals(100, Color.green(p), 1);
        assertEquals(150, Color.blue(p), 1);
        assertEquals(Color.rgb(100, 150, 200), base.getPixel(5, 5));
    }
}
