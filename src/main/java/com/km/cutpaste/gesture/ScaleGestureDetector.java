/*
 * Converts two-finger pinch events into a running scale factor that starts at 1, and moves keep it
 * at 0.3 or above. When the second finger arrives, the detector records the starting span between
 * the fingers. Each move compares the new span with the last one, adds or subtracts the relative
 * change, and then notifies the listener. Lifting a finger zeroes the spans and clears a pointer
 * id. setScaleFactor lets a caller seed or reset the running value.
 */
package com.km.cutpaste.gesture;

import android.view.MotionEvent;

public class ScaleGestureDetector {

    /**
     * Carries over across gestures, because finger lifts never reset it.
     */
    private float scaleFactor = 1.f;
    /**
     * minScaleFactor is the lower clamp; the spans are finger distances in event coordinates.
     */
    private float scaleRatio,previousSpan = 0.f,currentSpan = 0.f,minScaleFactor = 0.3f;
    private OnScaleGestureListener listener;
    private int pointerId1,pointerId2;
    private float firstX,firstY,secondX,secondY;
    private int pointerCount = 0;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        this.listener = listener;
        this.pointerId1 = -1;
        this.pointerId2 = -1;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public interface OnScaleGestureListener {
        void onScaleChanged(ScaleGestureDetector detector);
    }

    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerId2 = event.getPointerId(event.getActionIndex());
                if(pointerId1 != -1 && pointerId2!=-1 && pointerCount>1) {
                    // Skips the snapshot if either pointer is missing from this event.
                    if(event.findPointerIndex(pointerId1) !=-1 && event.findPointerIndex(pointerId2) != -1) {
                        firstX = event.getX(event.findPointerIndex(pointerId1));
                        firstY = event.getY(event.findPointerIndex(pointerId1));
                        secondX = event.getX(event.findPointerIndex(pointerId2));
                        secondY = event.getY(event.findPointerIndex(pointerId2));

                        currentSpan = (float)Math.sqrt(Math.pow(Math.abs(firstX - secondX),2)+Math.pow(Math.abs(firstY - secondY),2));
                        // Both spans start equal, so the first move compares against the span at
                        // the moment the finger landed.
                        previousSpan = (float)Math.sqrt(Math.pow(Math.abs(firstX - secondX),2)+Math.pow(Math.abs(firstY - secondY),2));
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(pointerId1 != -1 && pointerId2!=-1 && pointerCount>1) {
                    float firstX1 = event.getX(event.findPointerIndex(pointerId1));
                    float firstY1 = event.getY(event.findPointerIndex(pointerId1));
                    float secondX2 = event.getX(event.findPointerIndex(pointerId2));
                    float secondY2 = event.getY(event.findPointerIndex(pointerId2));

                    currentSpan = (float)Math.sqrt(Math.pow((Math.abs(firstX1 - secondX2)),2)+Math.pow(Math.abs(firstY1 - secondY2),2));
                    // Example: span grows from 100 to 120, so the ratio is 1.2 and a factor of 1.0
                    // becomes 1.2; shrinking back gives the same ratio and subtracts 0.2. Equal
                    // spans change nothing.
                    if(previousSpan<currentSpan) {
                        scaleRatio = currentSpan / previousSpan;
                        scaleFactor+= (scaleRatio-1);
                        previousSpan = currentSpan;
                    }else if(previousSpan>currentSpan) {
                        scaleRatio = previousSpan / currentSpan;
                        scaleFactor-= (scaleRatio-1);
                        previousSpan = currentSpan;
                    }

                    // Clamps the lower end, so 0.25 becomes 0.3.
                    scaleFactor = (scaleFactor >= minScaleFactor) ? scaleFactor : minScaleFactor;

                    if(listener != null) {
                        listener.onScaleChanged(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerId2 = -1;
                // Zeroed here; the next POINTER_DOWN sets them again from the new finger
                // positions.
                previousSpan = 0;
                currentSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
                pointerId1 = -1;
                previousSpan = 0;
                currentSpan = 0;
                break;
        }
        return true;
    }
}
