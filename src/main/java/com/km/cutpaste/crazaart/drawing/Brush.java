/*
 * Contract for a stroke that takes touch events, paints itself on a Canvas, and reports its size,
 * color, opacity, hardness and style.
 */
package com.km.cutpaste.crazaart.drawing;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Interface for brush related classes
 */
public interface Brush {

    void draw(Canvas canvas);

    void onTouch(MotionEvent event);

    void setSize(float width);

    void setColor(int color);

    int getSize();

    int getColor();

    int getOpacity();

    float getHardness();

    int getStyle();
}
