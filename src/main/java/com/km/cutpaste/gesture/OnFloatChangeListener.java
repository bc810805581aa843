package com.km.cutpaste.gesture;

/**
 * Receives the index of the frame being saved together with the frame count.
 */
public interface OnFloatChangeListener {
    void onFloatChanged(int frameIndex,float frameCount);
}
