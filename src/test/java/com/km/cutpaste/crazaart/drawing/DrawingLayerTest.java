/*
 * Builds a 100x100 DrawingLayer, loads a 10 px blue PenBrush, feeds touch events straight to
 * handleTouch and renders the layer onto a fresh white bitmap for each check. A pixel on the
 * stroke's row must be blue and one 40 px off it white. After undo, a new rendering must show
 * white at the stroke's pixel again.
 */
package com.km.cutpaste.crazaart.drawing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A pen stroke drawn on the collage's drawing layer is part of the picture the layer draws, and
 * undo takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingLayerTest {

    private static void touch(DrawingLayer layer, int action, float x, float y) {
        // The event goes to handleTouch directly, not through a view, with both times 0.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        layer.handleTouch(e);
        e.recycle();
    }

    private static Bitmap drawn(DrawingLayer layer) {
        // Each call draws onto a new white bitmap, so an undone stroke cannot linger from an
        // earlier rendering.
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        layer.draw(new Canvas(image));
        return image;
    }

    @Test
    public void aStrokeShowsInTheDrawnLayerUntilUndone() {
        DrawingLayer layer = new DrawingLayer(RuntimeEnvironment.getApplication(), 100, 100);
        PenBrush pen = new PenBrush();
        pen.setColor(Color.BLUE);
        pen.setSize(10);
        layer.loadBrush(pen);

        // The stroke runs along y = 50 from x 10 to 90; with size 10, (50, 50) lies on its middle
        // and (50, 10) is 40 px away from it.
        touch(layer, MotionEvent.ACTION_DOWN, 10, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 50, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 90, 50);
        touch(layer, MotionEvent.ACTION_UP, 90, 50);

        assertEquals(Color.BLUE, drawn(layer).getPixel(50, 50));
        assertEquals(Color.WHITE, drawn(layer).getPixel(50, 10));

        layer.undo();
        assertEquals(Color.WHITE, drawn(layer).getPixel(50, 50));
    }
}
