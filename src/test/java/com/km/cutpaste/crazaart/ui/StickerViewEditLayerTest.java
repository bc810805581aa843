/*
 * Drives StickerViewEditLayer directly, with no activity, after setting one ImageElement as its
 * selected object. The first test passes the untouched base bitmap and a ColorAdjustment to
 * applyColorFilter, then reads the pixels of both the layer's new bitmap and the base. The
 * adjustment has brightness -50 and contrast and saturation at 0. The second test sends a DOWN,
 * MOVE, UP sequence to onTouchEvent and reads the layer's centre.
 */
package com.km.cutpaste.crazaart.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.processing.ColorAdjustment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image editor's layer view: the brightness slider redraws the edited layer through its
 * colour matrix, and a drag moves the layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewEditLayerTest {

    @Test
    public void brightnessChangesTheLayersPixelsAndKeepsTheBase() {
        Bitmap base = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // All channels, 100, 150 and 200, sit above 50, so the -50 brightness shift can be checked
        // without clamping at 0.
        base.eraseColor(Color.rgb(100, 150, 200));
        ImageElement layer = new ImageElement(base, RuntimeEnvironment.getApplication().getResources());
        StickerViewEditLayer view = new StickerViewEditLayer(RuntimeEnvironment.getApplication());
        view.setSelectedImageObject(layer);

        ColorAdjustment.Builder builder = new ColorAdjustment.Builder();
        // With contrast and saturation at 0 only the brightness term acts, so each channel should
        // drop by exactly 50: 100 to 50, 150 to 100, 200 to 150.
        builder.setBrightness(-50);
        builder.setContrast(0);
        builder.setSaturation(0);
        // The base is handed in apart from the layer; the final check shows the filtered pixels
        // land in the layer's bitmap while the base keeps its own.
        view.applyColorFilter(base, builder.build());

        int p = layer.getBitmap().getPixel(5, 5);
        assertEquals(50, Color.red(p), 1);
        assertEquals(100, Color.green(p), 1);
        assertEquals(150, Color.blue(p), 1);
        assertEquals(Color.rgb(100, 150, 200), base.getPixel(5, 5));
    }

    @Test
    public void aDragMovesTheEditedLayer() {
        Bitmap base = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ImageElement layer = new ImageElement(base, RuntimeEnvironment.getApplication().getResources());
        // Placing the layer into 0,0-100,100 puts its centre at (50, 50), where the drag begins.
        layer.placeInRect(RuntimeEnvironment.getApplication().getResources(), new RectF(0, 0, 100, 100));
        StickerViewEditLayer view = new StickerViewEditLayer(RuntimeEnvironment.getApplication());
        view.setSelectedImageObject(layer);

        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The drag starts on the centre and moves by (30, 40); UP repeats the last point, so it
        // adds no further movement.
        float[][] points = {{50, 50}, {80, 90}, {80, 90}};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i, actions[i], points[i][0], points[i][1], 0);
            // Events go to onTouchEvent directly; the view is never measured, laid out or
            // attached.
            view.onTouchEvent(e);
            e.recycle();
        }

        // The centre moves from (50, 50) by (30, 40) to (80, 90), within half a pixel.
        assertEquals(80, layer.getCenterX(), 0.5f);
        assertEquals(90, layer.getCenterY(), 0.5f);
    }
}
