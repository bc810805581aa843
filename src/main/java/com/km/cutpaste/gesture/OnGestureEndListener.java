/*
 * Single callback interface, with no arguments, that signals the end of a gesture.
 */
package com.km.cutpaste.gesture;

public interface OnGestureEndListener {
    void onGestureEnd();
}
