/*
 * Lays out an overlong sentence for a 120 by 80 text area, starting at text size 60, then draws it
 * into a 200 by 160 bitmap at 40,40 and scans every pixel. The layout must shrink the size on the
 * Paint passed in. The drawing must leave ink only inside the box, and at least some ink there.
 */
package com.km.cutpaste.cutstickers.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Text too long for a bubble's text area is wrapped and shrunk so that it stays inside the area.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleTextRendererTest {
    @Test
    public void overlongTextIsDrawnInsideTheBox() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(60f);
        BubbleTextRenderer renderer = new BubbleTextRenderer(paint);
        // The size check below reads the same Paint object, so the test relies on layoutText
        // changing that object itself.
        renderer.layoutText("a speech bubble with far too many words for its small box", 120, 80);
        assertTrue(paint.getTextSize() < 60f);

        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        renderer.drawText(new Canvas(bitmap), 40, 40);
        int inside = 0;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 200; x++) {
                // With the origin at 40,40, the box covers x 40 to 159 and y 40 to 119, which is
                // exactly the 120 by 80 area given to layoutText. Any pixel with nonzero alpha
                // outside it fails.
                boolean inBox = x >= 40 && x < 160 && y >= 40 && y < 120;
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    assertTrue("ink outside the box at " + x + "," + y, inBox);
                    inside++;
                }
            }
        }
        // Keeps the test from passing when nothing was drawn at all.
        assertTrue(inside > 0);
    }
}
