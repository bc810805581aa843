/*
 * Robolectric tests of DuplicateMirrorView laid out at 200x100. The helpers build a 20x10
 * two-colour cut, lay out the view, capture it into a bitmap and add a copy with a yellow border
 * and a magenta close icon, placed in a given rectangle. The first test checks the green source at
 * the centre, the cut as drawn on the left and a flipped copy on the right, with the selected
 * copy's controls absent from the capture. The second test hits a copy's close icon and expects
 * the copy gone and the saved flag cleared.
 */
package com.km.cutpaste.repeater.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.repeater.sticker.Sticker;
import com.km.cutpaste.utimity.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The mirror screens put the source in the middle and the cut's copies, right-hand ones mirrored,
 * as stickers over it; the save captures the view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicateMirrorViewTest {

    /** A 20x10 cut: left half red, right half blue. */
    private static Bitmap cut() {
        // Red for x below 10 and blue from 10 on, so a horizontal flip swaps the colours.
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                b.setPixel(x, y, x < 10 ? Color.RED : Color.BLUE);
            }
        }
        return b;
    }

    private static DuplicateMirrorView laidOut() {
        // Built with no attribute set.
        DuplicateMirrorView view = new DuplicateMirrorView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Layout gives the view the 200x100 size that capture uses.
        view.layout(0, 0, 200, 100);
        return view;
    }

    private static Bitmap capture(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static Sticker addCopy(DuplicateMirrorView view, Bitmap bitmap, Rect place) {
        Sticker sticker = new Sticker(bitmap, RuntimeEnvironment.getApplication().getResources());
        // placeSticker takes no sticker argument, so it is called after addSticker and after the
        // border and close icon are set.
        view.addSticker(sticker);
        sticker.setBorderColor(Color.YELLOW);
        // A magenta close icon and a yellow border stand out from every colour the captures check.
        Bitmap close = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        close.eraseColor(Color.MAGENTA);
        sticker.setCloseButton(close);
        view.placeSticker(RuntimeEnvironment.getApplication(), place);
        return sticker;
    }

    @Test
    public void captureHasSourceCentredAndMirroredCopyWithoutControls() {
        DuplicateMirrorView view = laidOut();
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        view.setBitmap(source);
        // A 40x20 rectangle from x 10 to 50: the cut's red half covers x 10 to 30 and its blue
        // half x 30 to 50, hence the checks at 15 and 45.
        addCopy(view, cut(), new Rect(10, 10, 50, 30));
        // The flipped copy spans x 150 to 190: blue from 150 to 170, red from 170 to 190.
        addCopy(view, BitmapUtil.flipHorizontal(cut()), new Rect(150, 10, 190, 30));
        // Select the mirrored copy: its border and close button must not reach the saved picture.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, 20));

        // The copy at x 150 to 190 is still selected when the view is captured.
        Bitmap shot = capture(view);
        // The 100x50 source sits in the middle of the 200x100 view, so (100, 50) is green.
        assertEquals(Color.GREEN, shot.getPixel(100, 50));
        assertEquals(Color.RED, shot.getPixel(15, 20));
        assertEquals(Color.BLUE, shot.getPixel(45, 20));
        // The right-hand copy is mirrored: blue on its left, red on its right.
        assertEquals(Color.BLUE, shot.getPixel(155, 20));
        assertEquals(Color.RED, shot.getPixel(185, 20));
        // The pixel just inside the selected copy's top-right corner still shows the cut's red.
        assertEquals(Color.RED, shot.getPixel(189, 10));
    }

    @Test
    public void closeButtonOfTheSelectedCopyRemovesIt() {
        DuplicateMirrorView view = laidOut();
        addCopy(view, cut(), new Rect(10, 10, 50, 30));
        // Set first so the test can show that removing a copy clears the flag.
        view.setSaved(true);
        // A down and up in the middle of the copy selects it.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 20));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, 20));
        // (50, 10) is the copy's top-right corner, where this press is expected to hit the close
        // icon.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10));

        // No source bitmap was set, so with the copy removed the pixel is fully transparent.
        assertEquals(0, Color.alpha(capture(view).getPixel(30, 20)));
        assertEquals(false, view.isSaved());
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
