package com.km.cutpaste.stickerview;

import android.view.MotionEvent;

/**
 * Drag, pinch and rotate engine shared by the editing views, in the manner of the Apache-2.0
 * MultiTouchController. The view finds the sticker under the first finger, reports where it is
 * (centre, scale, angle) and applies the new values the engine computes from the fingers:
 * one finger moves the sticker, two fingers also scale it by the change of their distance (per
 * axis from the x and y spans) and turn it by the change of the angle of the line between them.
 * Whenever a finger joins or leaves, the gesture starts afresh from the sticker's current state,
 * so the sticker does not jump.
 */
public class StickerTouchHandler {

    /** Touches kept per snapshot; later pointers are ignored. */
    private static final int MAX_TOUCH_POINTS = 20;

    /**
     * Below this finger distance in px (along an axis, for the per-axis scales) a pinch is too
     * narrow to measure, so that scale is left as it was when the gesture started.
     */
    private static final float MIN_SPAN = 30f;

    /**
     * What the engine needs from a view. Every call passes the current touch snapshot; the view
     * may copy it to draw touch guides.
     */
    public interface StickerCallbacks {

        /** The sticker under the touch, or null. */
        Object findStickerAt(TouchInfo touchInfo);

        /** Fills position with the sticker's current centre, scales and angle, and the flags. */
        void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position);

        /** Applies position to the sticker; false means the move was refused. */
        boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position, TouchInfo touchInfo);

        /** Called with the touched sticker when a gesture starts, and with null when it ends. */
        void bringToFront(Object sticker, TouchInfo touchInfo);

        /** The first finger went down on sticker (null when it missed every sticker). */
        void onItemPressed(Object sticker, TouchInfo touchInfo);

        /** The last finger went up; sticker is the one the gesture started on, or null. */
        void onItemReleased(Object sticker, TouchInfo touchInfo);
    }

    /**
     * A snapshot of the fingers on the screen. getX/getY are the mid-point of the first two
     * fingers (the finger itself when there is one).
     */
    public static class TouchInfo {
        private final float[] xs = new float[MAX_TOUCH_POINTS];
        private final float[] ys = new float[MAX_TOUCH_POINTS];
        private final float[] pressures = new float[MAX_TOUCH_POINTS];
        private int numTouchPoints;
        private boolean down;

        public TouchInfo() {
        }

        /**
         * Reads the pointers of event, leaving out the one at skipIndex (the finger being lifted
         * on ACTION_POINTER_UP), or none when skipIndex is -1.
         */
        void set(MotionEvent event, int skipIndex, boolean down) {
            numTouchPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numTouchPoints < MAX_TOUCH_POINTS; i++) {
                if (i == skipIndex) {
                    continue;
                }
                xs[numTouchPoints] = event.getX(i);
                ys[numTouchPoints] = event.getY(i);
                pressures[numTouchPoints] = event.getPressure(i);
                numTouchPoints++;
            }
            this.down = down;
        }

        public void set(TouchInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
            numTouchPoints = other.numTouchPoints;
            down = other.down;
        }

        public float getX() {
            return numTouchPoints > 1 ? (xs[0] + xs[1]) / 2f : xs[0];
        }

        public float getY() {
            return numTouchPoints > 1 ? (ys[0] + ys[1]) / 2f : ys[0];
        }

        /** Whether at least one finger is on the screen. */
        public boolean isDown() {
            return down;
        }

        /** The arrays are longer than getNumTouchPoints(); only that many entries count. */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numTouchPoints;
        }

        public boolean isMultiTouch() {
            return numTouchPoints > 1;
        }

        /** Horizontal distance between the first two fingers. */
        float getSpanX() {
            return isMultiTouch() ? Math.abs(xs[1] - xs[0]) : 0f;
        }

        float getSpanY() {
            return isMultiTouch() ? Math.abs(ys[1] - ys[0]) : 0f;
        }

        float getSpan() {
            return isMultiTouch() ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0f;
        }

        /** Angle of the line from the first finger to the second, in radians. */
        float getAngle() {
            return isMultiTouch() ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0f;
        }
    }

    private final StickerCallbacks callbacks;
    private final TouchInfo current;
    /** The touch at the start of the current gesture step. */
    private final TouchInfo anchor = new TouchInfo();
    /** The sticker's state at the start of the current gesture step. */
    private final ImageSticker.StickerCallback start;
    /** Reused for the values handed to setPositionAndScale. */
    private final ImageSticker.StickerCallback position;
    private Object selected;

    public StickerTouchHandler(StickerCallbacks callbacks) {
        this(callbacks, new TouchInfo(), new ImageSticker.StickerCallback(), new ImageSticker.StickerCallback());
    }

    /**
     * For the engines of other packages, whose views expect their own subclasses of the touch
     * snapshot and of the position record in the callbacks.
     */
    protected StickerTouchHandler(StickerCallbacks callbacks, TouchInfo current,
                                  ImageSticker.StickerCallback start, ImageSticker.StickerCallback position) {
        this.callbacks = callbacks;
        this.current = current;
        this.start = start;
        this.position = position;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        current.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1, down);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selected = callbacks.findStickerAt(current);
                callbacks.bringToFront(selected, current);
                callbacks.onItemPressed(selected, current);
                if (selected != null) {
                    startStep();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger count changed: carry on from where the sticker is now.
                if (selected != null) {
                    startStep();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Object released = selected;
                selected = null;
                callbacks.bringToFront(null, current);
                callbacks.onItemReleased(released, current);
                break;
        }
        return true;
    }

    private void startStep() {
        callbacks.getPositionAndScale(selected, start);
        anchor.set(current);
    }

    /**
     * Centre follows the fingers' mid-point; with two fingers the scales follow the ratio of the
     * finger distances and the angle follows the turn of the line between them. Each value comes
     * from the start of the step, so a refused move leaves nothing behind.
     */
    private void move() {
        float x = start.x + current.getX() - anchor.getX();
        float y = start.y + current.getY() - anchor.getY();
        float scale = start.scale;
        float scaleX = start.scaleX;
        float scaleY = start.scaleY;
        float angle = start.angle;
        if (current.isMultiTouch() && anchor.isMultiTouch()) {
            if (anchor.getSpan() >= MIN_SPAN && current.getSpan() >= MIN_SPAN) {
                scale = start.scale * current.getSpan() / anchor.getSpan();
            }
            if (anchor.getSpanX() >= MIN_SPAN && current.getSpanX() >= MIN_SPAN) {
                scaleX = start.scaleX * current.getSpanX() / anchor.getSpanX();
            }
            if (anchor.getSpanY() >= MIN_SPAN && current.getSpanY() >= MIN_SPAN) {
                scaleY = start.scaleY * current.getSpanY() / anchor.getSpanY();
            }
            angle = start.angle + current.getAngle() - anchor.getAngle();
        }
        position.set(x, y, start.useScale, scale, start.useXY, scaleX, scaleY, start.useAngle, angle);
        callbacks.setPositionAndScale(selected, position, current);
    }
}
