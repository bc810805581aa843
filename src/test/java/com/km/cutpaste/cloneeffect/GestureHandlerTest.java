/*
 * Places one 100x100 CloneStamp with reset and wires a GestureHandler to a callback that hit-tests
 * only that stamp, logs long-press and release calls, and applies drags to the stamp. Each test
 * feeds raw MotionEvents through handleTouch and advances the main looper's clock, then checks the
 * logged calls and the stamp's centre.
 */
package com.km.cutpaste.cloneeffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The clone handles answer a long press: holding still calls checkLongPress, the release after it
 * checkLongPressEnd; a drag moves the clone through CloneStamp.Transform instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class GestureHandlerTest {
    /**
     * Entries are appended in the order the handler calls back, so the list comparisons check
     * sequence as well as presence.
     */
    private final List<String> calls = new ArrayList<>();
    private CloneStamp stamp;
    private GestureHandler handler;

    @Before
    public void setUp() {
        stamp = new CloneStamp(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication().getResources());
        stamp.reset(RuntimeEnvironment.getApplication().getResources(), new int[]{110, 200}, 1f);
        handler = new GestureHandler(new GestureHandler.GestureCallback() {
            @Override
            public Object findItemAt(GestureHandler.EffectItem item) {
                // The only hit-test target is the single stamp; a touch outside it yields null.
                return stamp.containsPoint(item.getX(), item.getY()) ? stamp : null;
            }

            @Override
            public boolean checkLongPress(Object sticker, GestureHandler.EffectItem item) {
                calls.add("long press");
                return false;
            }

            @Override
            public boolean checkLongPressEnd(Object sticker, GestureHandler.EffectItem item) {
                calls.add("long press end");
                return false;
            }

            @Override
            public void onItemSelected(Object sticker, GestureHandler.EffectItem item) {
            }

            @Override
            public void fillTransform(Object sticker, CloneStamp.Transform transform) {
                // Copies the stamp's current centre, scale and rotation into the transform,
                // passing the X scale both in the single-scale slot and in the X slot.
                transform.configure(stamp.getCenterX(), stamp.getCenterY(), true, stamp.getScaleX(), false,
                        stamp.getScaleX(), stamp.getScaleY(), true, stamp.getRotation());
            }

            @Override
            public boolean applyDrag(Object sticker, CloneStamp.Transform transform, GestureHandler.EffectItem item) {
                // The drag succeeds or fails with the stamp's own applyTransform, and the stamp's
                // resulting centre is what the drag test reads back.
                return stamp.applyTransform(transform);
            }

            @Override
            public void onItemPressed(Object sticker, GestureHandler.EffectItem item) {
            }

            @Override
            public void onItemReleased(Object sticker, GestureHandler.EffectItem item) {
                calls.add("released");
            }
        });
    }

    private void send(int action, float x, float y) {
        // Down time and event time are both 0, and each event is recycled after handleTouch
        // returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        handler.handleTouch(event);
        event.recycle();
    }

    @Test
    public void holdingStillIsALongPressAndItsReleaseEndsIt() {
        send(MotionEvent.ACTION_DOWN, 160, 250);
        // Advances the clock 600 ms while the finger stays still; the expected calls show the long
        // press firing before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        send(MotionEvent.ACTION_UP, 160, 250);
        assertEquals(List.of("long press", "long press end", "released"), calls);
    }

    @Test
    public void aDragIsNoLongPressAndMovesTheClone() {
        send(MotionEvent.ACTION_DOWN, 160, 250);
        send(MotionEvent.ACTION_MOVE, 200, 270);
        // The move comes before the clock advances, so no long press is logged during the 600 ms.
        // The expected centre (200, 270) is the finger's last point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        send(MotionEvent.ACTION_UP, 200, 270);
        assertEquals(List.of("released"), calls);
        assertEquals(200f, stamp.getCenterX(), 0.01f);
        assertEquals(270f, stamp.getCenterY(), 0.01f);
    }
}
