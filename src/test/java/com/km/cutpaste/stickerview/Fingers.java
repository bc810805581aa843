package com.km.cutpaste.stickerview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

/**
 * Sends a view (or the engine itself) the MotionEvents of up to two fingers, as the touch screen would: first finger
 * down, second finger down, moves, second finger up, last finger up.
 */
public class Fingers {
    private final Consumer<MotionEvent> target;
    private final long downTime = SystemClock.uptimeMillis();
    private final float[][] points = new float[2][];
    private int count;

    public Fingers(View view) {
        this.target = view::dispatchTouchEvent;
    }

    public Fingers(StickerTouchHandler handler) {
        this.target = handler::onTouchEvent;
    }

    public Fingers down(float x, float y) {
        points[count++] = new float[]{x, y};
        int action = count == 1 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        return send(action);
    }

    /** Moves the finger with this index (0 = first). */
    public Fingers move(int index, float x, float y) {
        points[index] = new float[]{x, y};
        return send(MotionEvent.ACTION_MOVE);
    }

    /** Lifts the last finger that went down. */
    public Fingers up() {
        int action = count == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        send(action);
        count--;
        return this;
    }

    private Fingers send(int action) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props,
                coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        target.accept(event);
        event.recycle();
        return this;
    }
}
