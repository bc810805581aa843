/*
 * Single-method callback that passes an implementer the int index of a layer to move up.
 */
package com.km.cutpaste.crazaart.layer.listener;

public interface OnLayerMoveUpListener {
    void onMoveLayerUp(int index);
}
