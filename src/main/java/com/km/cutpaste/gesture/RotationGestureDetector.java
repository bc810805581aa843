/*
 * Turns a stream of MotionEvents into a two-finger rotation angle in degrees. onTouchEvent records
 * the first and second pointer ids on down events and takes a snapshot of both positions when the
 * second finger lands. On each move it computes how far the line between the fingers has turned
 * since that snapshot, stores the result in rotation and notifies the listener. Lifting a finger
 * clears a pointer id, which stops updates until a new second finger arrives, so callers must feed
 * every touch event in order.
 */
package com.km.cutpaste.gesture;

import android.util.Log;
import android.view.MotionEvent;

public class RotationGestureDetector
{

    /**
     * The start values are the finger positions when the second pointer went down; rotation is the
     * turn since then, folded into the range -180 to 180 degrees.
     */
    private float rotation,startX1,startX2,startY1,startY2;
    private int pointerId1,pointerId2;
    private int pointerCount = 0;
    private OnRotationListener listener;

    public interface OnRotationListener {
        void onRotationChanged(RotationGestureDetector detector);
    }
    private static final String TAG = "d";
    public RotationGestureDetector(OnRotationListener listener)
    {
        this.listener = listener;
        // -1 marks a pointer slot as empty.
        this.pointerId1 = -1;
        this.pointerId2 = -1;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if(event.getPointerCount()>=2) {
                    pointerId2 = event.getPointerId(event.getActionIndex());
                    if(pointerId1 != -1 && pointerId2!=-1) {
                        try {
                            startX1 = event.getX(event.findPointerIndex(pointerId1));
                            startY1 = event.getY(event.findPointerIndex(pointerId1));
                            startX2 = event.getX(event.findPointerIndex(pointerId2));
                            startY2 = event.getY(event.findPointerIndex(pointerId2));
                        }catch (Exception e) {
                            Log.v(TAG,"Touch failed",e);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Needs both ids and at least two pointers on screen.
                if(pointerId1 != -1 && pointerId2!=-1 && pointerCount>=2) {
                    try {
                        float firstX1 = event.getX(event.findPointerIndex(pointerId1));
                        float firstY1 = event.getY(event.findPointerIndex(pointerId1));
                        float secondX2 = event.getX(event.findPointerIndex(pointerId2));
                        float secondY2 = event.getY(event.findPointerIndex(pointerId2));
                        // Passes the current second point, then the current first point, then the
                        // start points in the same order; the result is the change in the
                        // direction of the line between the fingers.
                        rotation = calculateAngle(secondX2, secondY2, firstX1, firstY1, startX2, startY2,
                                startX1, startY1);
                    }catch (Exception e){
                        Log.v(TAG,"Touch failed",e);
                    }
                    // Called even if reading the positions threw, in which case the listener sees
                    // the previous rotation.
                    if(listener != null) {
                        listener.onRotationChanged(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clears the second id on any finger lift, even when the finger lifted was the
                // first one.
                pointerId2 = -1;
                break;
            case MotionEvent.ACTION_UP:
                pointerId1 = -1;
                break;
        }
        return true;
    }

    private float calculateAngle(float secondX2, float secondY2, float firstX1,
                                   float firstY1, float startX2, float startY2,
                                   float startX1, float startY1) {
        // Example: fingers start level (angle2 is 0) and end vertical (angle1 is pi/2), which
        // gives 90 degrees.
        float angle1 = (float) Math.atan2((secondY2 - firstY1), (secondX2 - firstX1));
        float angle2 = (float) Math.atan2((startY2 - startY1), (startX2 - startX1));

        // Java's % keeps the sign of the left operand, so the value lies between -360 and 360
        // before the folds below; for example -270 becomes 90.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }
}
