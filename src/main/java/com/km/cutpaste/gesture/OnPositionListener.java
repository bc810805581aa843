/*
 * Single-method callback interface that passes an integer position to the implementer.
 */
package com.km.cutpaste.gesture;

public interface OnPositionListener {
    void onPositionChanged(int position);
}
