package com.km.cutpaste.crazaart.collageedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.drawing.DrawingView;
import com.km.cutpaste.crazaart.drawing.PenBrush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The collage editor's saved picture: what the session's layers draw inside the canvas frame,
 * in the session's order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewEditCollageTest {

    private static final int W = 200;
    private static final int H = 300;

    private StickerViewEditCollage view;

    @Before
    public void setUp() {
        CollageSession.getInstance().reset();
        view = new StickerViewEditCollage(RuntimeEnvironment.getApplication());
        layout(view);
        view.setFrameRect(new RectF(0, 0, W, H));
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, W, H);
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Adds the picture as the editor does a template image: appended, then fitted to its rect. */
    private ImageElement addInto(Bitmap picture, RectF rect) {
        ImageElement image = new ImageElement(picture, RuntimeEnvironment.getApplication().getResources());
        view.addItem(image);
        view.applyFrame(RuntimeEnvironment.getApplication(), rect);
        return image;
    }

    @Test
    public void cutPlacedInTheSlotShowsOnlyInsideTheSlotOfTheSavedImage() {
        addInto(filled(W, H, Color.WHITE), new RectF(0, 0, W, H));
        addInto(filled(40, 40, Color.RED), new RectF(50, 100, 150, 200));

        Bitmap saved = view.getFinalBitmap();
        assertEquals(W, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(100, 150));
        assertEquals(Color.RED, saved.getPixel(52, 102));
        assertEquals(Color.WHITE, saved.getPixel(40, 150));
        assertEquals(Color.WHITE, saved.getPixel(100, 210));
    }

    @Test
    public void reversingTheLayersPutsTheOtherOneOnTop() {
        addInto(filled(10, 10, Color.RED), new RectF(0, 0, W, H));
        addInto(filled(10, 10, Color.BLUE), new RectF(50, 50, 150, 150));
        assertEquals(Color.BLUE, view.getFinalBitmap().getPixel(100, 100));

        // The layer list shows the session reversed and writes its order back the same way.
        Collections.reverse(CollageSession.getInstance().getObjects());
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(100, 100));
    }

    @Test
    public void aStrokeDrawnOnTheDrawingScreenShowsInTheSavedCollage() {
        addInto(filled(W, H, Color.WHITE), new RectF(0, 0, W, H));
        DrawingView drawing = new DrawingView(RuntimeEnvironment.getApplication());
        layout(drawing);
        PenBrush pen = new PenBrush();
        pen.setColor(Color.GREEN);
        pen.setSize(10);
        drawing.setDrawingObject(pen);

        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 150}, {100, 150}, {180, 150}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], points[i][0], points[i][1], 0);
            drawing.dispatchTouchEvent(e);
            e.recycle();
        }

        Bitmap saved = view.getFinalBitmap();
        assertEquals(Color.GREEN, saved.getPixel(100, 150));
        assertNotEquals(Color.GREEN, saved.getPixel(100, 100));
    }
}
