/*
 * A single freehand stroke: a round-capped, anti-aliased Path built from touch points and drawn
 * with one Paint. Down starts a fresh path, each move adds a quadratic curve, and up adds a
 * closing line.
 */
package com.km.cutpaste.crazaart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Class to manage pen brush type
 */
public class PenBrush implements Brush {
    /**
     * Paint object to hold stroke property
     */
    private Paint paint = new Paint();
    /**
     * Path to determine path of stroke
     */
    private Path path = new Path();
    /**
     * Color of stroke
     */
    private int color;
    /**
     * Base width of stroke
     */
    private int baseWidth;
    /**
     * stroke width
     */
    private int strokeWidth;
    /**
     * Last move point, used as the curve control point and as the line end on lift.
     */
    private float lastX;
    private float lastY;
    /**
     * Nothing in this class assigns opacity, hardness or style, so their getters return 0.
     */
    private int opacity;
    private int hardness;
    private int style;

    public PenBrush() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveToPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                quadToPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                lineToPoint(x, y);
                break;
        }
    }

    private void lineToPoint(float x, float y) {
        // Lines to the last move point, not the lift coordinates, joining the curve's midpoint end
        // to that point.
        path.lineTo(lastX, lastY);

    }

    private void quadToPoint(float x, float y) {
        // Curves through the previous point to the midpoint: last (0,0) and new (10,20) give
        // quadTo(0,0, 5,10), then (10,20) is kept.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    private void moveToPoint(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }


    @Override
    public void setSize(float width) {
        // The cast truncates: 20.7 becomes base 20 and stroke width 23; getSize returns the base,
        // so a layer copying it does not add 3 twice.
        baseWidth = (int) width;
        // The stroke is drawn 3px wider than the base width
        strokeWidth = baseWidth + 3;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public int getSize() {
        return baseWidth;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getOpacity() {
        return opacity;
    }

    @Override
    public float getHardness() {
        return hardness;
    }

    @Override
    public int getStyle() {
        return style;
    }
}
