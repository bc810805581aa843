package com.km.cutpaste.gesture;

/**
 * Receives a color value together with a float size.
 */
public interface OnFloatChangeListener {
    void onFloatChanged(int color,float size);
}
