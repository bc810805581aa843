/*
 * Callback contract with two no-argument hooks, one for a double tap and one for a single tap.
 */
package com.km.cutpaste.crazaart.layer.listener;

public interface LayerActionListener {
    void onDoubleTap();
    void onSingleTap();
}
