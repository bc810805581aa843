/*
 * Turns flings on a view into four swipe callbacks that subclasses override; the base methods do
 * nothing. onTouch feeds every event to a GestureDetector whose listener classifies each fling by
 * its dominant axis.
 */
package com.km.cutpaste.motions;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private static final String TAG = "a";
    private final GestureDetector detector;

    public SwipeTouchListener(Context c) {
        detector = new GestureDetector(c, new FlingListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Claiming the down event lets the detector follow the gesture through to onFling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, and a swipe needs more than 100 pixels
                // of travel and more than 100 pixels per second of speed along it; e.g. diffX 150,
                // diffY 40 and velocityX 300 call onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception is logged and the fling is reported as unhandled.
                Log.v(TAG, "Error on Fling", exception);
            }
            return result;
        }
    }

}
