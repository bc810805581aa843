/*
 * Draws a horizontal colour bar with a round thumb and turns touches into a colour. onSizeChanged
 * lays out the bar and its gradient from the view size. Each touch maps its x to a position from 0
 * to 255, stores it, redraws and reports colorAt's colour for it. onDraw places the thumb at that
 * stored position and fills it with the same colour.
 */
package com.km.cutpaste.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar (white, the hues from red round to magenta, black) with a round thumb:
 * dragging along it picks the colour under the thumb. The colours are opaque, so the alpha
 * position reported is always the full 255.
 */
public class ColorPaletteSeekBar extends View {

    /** The bar's colours from left to right; the picked colour is interpolated between them. */
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    private static final int MAX_POSITION = 255;

    public interface OnColorChangeListener {
        /**
         * alphaBarPosition is always 255, since the bar has no alpha control.
         */
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Starts at 0, so the thumb sits at the left end (white) until the first touch.
     */
    private int position;
    private OnColorChangeListener listener;

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting the bar by half the view height on each side keeps the thumb circle inside the
        // view at both ends; vertically the bar is the middle third.
        float radius = h / 2f;
        bar.set(radius, h / 3f, w - radius, h * 2f / 3f);
        // With null positions the gradient spaces the eight colours evenly, the same seven equal
        // segments colorAt interpolates over, so the thumb matches the bar beneath it.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        float x = bar.left + bar.width() * position / MAX_POSITION;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3);
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Before layout, or when the view is at most twice as wide as it is tall, the bar
                // has no width; returning here avoids dividing by zero.
                if (bar.width() <= 0) {
                    return true;
                }
                float fraction = Math.max(0f, Math.min(1f, (event.getX() - bar.left) / bar.width()));
                position = Math.round(fraction * MAX_POSITION);
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(position, MAX_POSITION, colorAt(position));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The bar's colour at a position from 0 (left) to 255 (right). */
    private static int colorAt(int position) {
        float scaled = position / (float) MAX_POSITION * (COLORS.length - 1);
        // Capping the index keeps index + 1 in range: position 255 gives scaled 7, index 6, t 1,
        // which is black.
        int index = Math.min((int) scaled, COLORS.length - 2);
        // For example, position 128 gives scaled ≈ 3.51, so index 3 (green) and t ≈ 0.51 towards
        // cyan, which is rgb(0, 255, 131).
        float t = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
