/*
 * Single-method callback that reports a changed selection as an integer position.
 */
package com.km.cutpaste.gesture;

public interface OnSelectionListener {
    void onSelectionChanged(int position);
}
