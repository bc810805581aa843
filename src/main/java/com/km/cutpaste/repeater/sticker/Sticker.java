package com.km.cutpaste.repeater.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One copy of the cut on the mirror view: a bitmap drawn into a movable, scalable box. While
 * selected it shows a border in the accent colour and a close button on its top-right corner that
 * removes it.
 */
public class Sticker {

    private final Bitmap bitmap;
    private final RectF bounds = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap closeButton;
    private boolean selected;

    public Sticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setCloseButton(Bitmap closeButton) {
        this.closeButton = closeButton;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    /** True when (x, y) hits the close button, which only a selected sticker shows. */
    public boolean isOnCloseButton(float x, float y) {
        if (!selected || closeButton == null) {
            return false;
        }
        float half = closeButton.getWidth() / 2f;
        return Math.abs(x - bounds.right) <= half && Math.abs(y - bounds.top) <= half;
    }

    /** Moves the box by (dx, dy) and scales it by factor around its centre. */
    public void transform(float dx, float dy, float factor) {
        float cx = bounds.centerX() + dx;
        float cy = bounds.centerY() + dy;
        float halfW = bounds.width() * factor / 2f;
        float halfH = bounds.height() * factor / 2f;
        bounds.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    public void draw(Canvas canvas, boolean showControls) {
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
        if (selected && showControls) {
            canvas.drawRect(bounds, borderPaint);
            if (closeButton != null) {
                canvas.drawBitmap(closeButton, bounds.right - closeButton.getWidth() / 2f,
                        bounds.top - closeButton.getHeight() / 2f, null);
            }
        }
    }
}
