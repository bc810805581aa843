/*
 * Robolectric tests of the smart blend StickerView laid out at 200x200, with a 20x20 green
 * background and a 10x10 red sticker placed at (50, 50)-(150, 150). One test sets the sticker's
 * opacity and checks the blended colour inside it and plain green outside. The other gives the
 * selected sticker a flip icon, presses on that icon and checks that the listener's right-action
 * callback names this sticker and passes true for same.
 */
package com.km.cutpaste.smartblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.StickerTouchHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Smart blend: the cut is drawn at its opacity over the fitted background, and a press on its
 * horizontal flip icon asks for the right-hand effect, as applied to the same sticker once it shows
 * its icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private Context context;
    private StickerView view;
    private BitmapSticker sticker;

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Measured and laid out by hand, since the view is not attached to a window.
        view = new StickerView(context, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // The 20x20 background is scaled up; the pixel check at (20, 20) expects it to cover that
        // point.
        view.setBackgroundImage(solid(20, 20, Color.GREEN));
        sticker = new BitmapSticker(solid(10, 10, Color.RED), context.getResources());
        view.addSticker(sticker);
        // The 10x10 cut is stretched over (50, 50)-(150, 150), so (100, 100) is its centre.
        view.placeSticker(context, false, new RectF(50, 50, 150, 150));
    }

    @Test
    public void theCutShowsAtItsOpacityOverTheBackground() {
        // Opacity 100 out of 255 blends red over green: red comes to 255 * 100 / 255 = 100 and
        // green to 255 * 155 / 255 = 155, each within 2.
        sticker.setOpacity(100);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));

        int inside = picture.getPixel(100, 100);
        assertEquals(Math.round(255 * 100 / 255f), Color.red(inside), 2);
        assertEquals(Math.round(255 * 155 / 255f), Color.green(inside), 2);
        // (20, 20) lies outside the sticker, so only the background shows there.
        assertEquals(Color.GREEN, picture.getPixel(20, 20));
    }

    @Test
    public void pressOnTheFlipIconOfTheSelectedCutAsksForTheRightEffect() {
        // Slot 0 records whether the callback got this sticker, slot 1 the same flag.
        final boolean[] right = new boolean[2];
        view.setOnActionListener(new StickerView.StickerListener() {
            public void onStickerTouch(Object s, StickerTouchHandler.TouchInfo t) {
            }

            public void onStickerDropped(Object s, StickerTouchHandler.TouchInfo t) {
            }

            public void onRightAction(Object s, StickerTouchHandler.TouchInfo t, boolean same) {
                right[0] = s == sticker;
                right[1] = same;
            }

            public void onTopAction(Object s, StickerTouchHandler.TouchInfo t, boolean same) {
            }

            public void onSelectionChanged(RectF r, Path p, List<Point> points) {
            }
        });
        // A 20x20 icon centred at (150, 100) reaches from x 140 to 160, so a press at x 155 lands
        // on it.
        sticker.setFlipHorizontalIcon(solid(20, 20, Color.YELLOW));
        // The icons respond only while the sticker is selected.
        sticker.setSelected(true);

        // The icon sits on the middle of the right edge, at (150, 100).
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 155, 100, 0));
        // Down and up at the same point, 10 ms apart, make a tap rather than a drag.
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 155, 100, 0));

        assertTrue(right[0]);
        assertTrue(right[1]);
    }
}
