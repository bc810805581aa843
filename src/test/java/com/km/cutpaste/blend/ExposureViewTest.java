package com.km.cutpaste.blend;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Double exposure: inside the cut the background photo shows at the background alpha over the
 * cut at the foreground alpha, both over the colour; outside the cut only the colour shows. The
 * picture is read the way ExposureFragment saves it, by drawing the view into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExposureViewTest {

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** out = B*ab*af + F*af*(1-ab) + C*(1-af), the alphas as fractions of 255. */
    private static int blend(int background, int foreground, int colour, int af, int ab) {
        float f = af / 255f;
        float b = ab / 255f;
        return Math.round(background * b * f + foreground * f * (1 - b) + colour * (1 - f));
    }

    private ExposureView view;
    private StickerLayer layer;

    /** A 100x100 view: a cut whose left half is red, and a blue background covering it. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new ExposureView(context, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        // The cut: its left half red, its right half transparent.
        Bitmap cut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 5; x++) {
                cut.setPixel(x, y, Color.RED);
            }
        }
        view.addImage(cut);
        // As ExposureFragment.updateStickerLayer places a background.
        layer = new StickerLayer(solid(10, 10, Color.BLUE), context.getResources());
        Rect dst = view.getDestRect();
        layer.setScale(10f);
        layer.setFitScale(10f);
        view.addLayer(layer);
        view.loadBackground(context, false, new RectF(dst));
    }

    private Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void backgroundShowsOnlyInsideTheCutAtTheChosenAlphas() {
        view.setColor(Color.rgb(0, 200, 0));
        view.setAplhaForeGround(200);
        view.setAplhaBackground(100);

        Bitmap picture = picture();

        int inside = picture.getPixel(25, 50);
        assertEquals(blend(0, 255, 0, 200, 100), Color.red(inside), 3);
        assertEquals(blend(0, 0, 200, 200, 100), Color.green(inside), 3);
        assertEquals(blend(255, 0, 0, 200, 100), Color.blue(inside), 3);
        assertEquals(Color.rgb(0, 200, 0), picture.getPixel(75, 50));
    }

    /** A pinch can shrink the background no further than the scale at which it covers the cut. */
    @Test
    public void pinchingStopsWhereTheBackgroundStillCoversTheCut() {
        view.setAplhaForeGround(255);
        view.setAplhaBackground(255);
        StickerTouchHandler.TouchInfo touch = new StickerTouchHandler.TouchInfo();
        ImageSticker.StickerCallback half = new ImageSticker.StickerCallback();
        half.set(50f, 50f, true, 5f, false, 1f, 1f, false, 0f);

        view.bringToFront(view.findStickerAt(touch), touch);
        view.setPositionAndScale(layer, half, touch);

        // At half the fit scale the background would end 25 px inside the cut's edge.
        assertEquals(Color.BLUE, picture().getPixel(10, 50));
    }
}
