/*
 * Lays out a TextArtView at 400x300 with eight "M"s at size 30 in black, curves the text by 180
 * and draws it. It then compares the highest inked row near the centre column with the highest
 * inked row in the two end bands. topInk scans rows from the top and returns the first row with a
 * mostly opaque pixel.
 */
package com.km.cutpaste.textart;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A curving angle bends the text along an arc: its ends rise above its middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtViewTest {

    @Test
    public void curvedTextEndsRiseAboveItsMiddle() {
        TextArtView view = new TextArtView(RuntimeEnvironment.getApplication(), null);
        view.setText("MMMMMMMM");
        view.setTextSize(30);
        view.setTextColor(Color.BLACK);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);

        view.setCurvingAngle(180);
        Bitmap curved = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(curved));

        // Columns 190..210 straddle the view's horizontal centre at 200.
        int middle = topInk(curved, 190, 210);
        // Both ends: the whole text lies on the arc.
        int end = Math.max(topInk(curved, 0, 140), topInk(curved, 260, 400));
        // Smaller y is higher. The higher of the two ends must still sit over 20 rows above the
        // middle, so both ends have to rise.
        assertTrue("middle " + middle + ", ends " + end, end < middle - 20);
    }

    /** The highest row with ink between the two columns. */
    private static int topInk(Bitmap bitmap, int fromX, int toX) {
        // Rows go top down, so the first hit is the highest ink. A pixel counts as ink when its
        // alpha is over 128.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    return y;
                }
            }
        }
        // With no ink the method returns the height, the lowest possible value. An empty end band
        // then makes end 300 and the assertion fails.
        return bitmap.getHeight();
    }
}
