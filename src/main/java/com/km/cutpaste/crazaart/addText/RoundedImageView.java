/*
 * Draws a circle filled with the set color in place of any image drawable, sized from the view's
 * width, with a black ring when the view is marked selected. The circle is rendered into a new
 * transparent bitmap on every draw and copied onto the canvas.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    private int color;
    /**
     * Own flag behind the overridden isSelected and setSelected; neither setter here requests a
     * redraw, so callers must invalidate after changing the color or selection.
     */
    private boolean selected;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Skips super, so any image drawable is never drawn; the bitmap side is the width only, so a
     * view taller than wide shows the circle at its top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing to draw until the view has been measured.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Bitmap b = createCircleBitmap(this.getWidth(),color);
        canvas.drawBitmap(b,0,0,null);
    }

    public void setColor(int color) {
        this.color = color;
    }
    @Override
    public boolean isSelected()
    {
        return selected;
    }
    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    private Bitmap createCircleBitmap(int pixels, int color)
    {
        final int target = pixels;

        // A fully transparent ARGB_8888 square that is width pixels on each side.
        Bitmap output = Bitmap.createBitmap(target, target, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, target, target);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // Integer division sets center and radius; for example a width of 101 gives center (50,
        // 50) and radius 50.
        canvas.drawCircle(target / 2, target / 2, target / 2, paint);
        // SRC_IN keeps the new color only where circle pixels already exist, so the rectangle fill
        // leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(rect, paint);
        if(selected) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(5f);
            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            // The ring radius is 95 percent of half the width; at width 100 it is 47.5, and with a
            // stroke of 5 its outer edge reaches exactly 50, inside the bitmap.
            canvas.drawCircle(target / 2, target / 2, 0.95f*(target / 2), strokePaint);
        }
        return output;
    }
}
