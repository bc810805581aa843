/*
 * Single-method callback that hands the implementer an android.graphics.Shader instance.
 */
package com.km.cutpaste.gesture;

import android.graphics.Shader;

public interface OnShaderChangeListener {
    void onShaderChanged(Shader shader);
}
