package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap sticker with a selection frame, four control icons (delete, edit, rotate, flip) drawn
 * at the frame's corners while selected, an alpha, and a background mode: the editor's photo
 * itself, which stays at the bottom of the stack and clips the picture.
 */
public class TextSticker extends BoxSticker {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** Half the side of an icon, in px. */
    private final float iconRadius;
    private boolean selected;
    private boolean background;
    /**
     * Screen boxes of the icons after the sticker's rotation, set by a draw while selected; null
     * until then, so an unselected sticker's icons never take a touch.
     */
    private RectF deleteRect;
    private RectF editRect;
    private RectF rotateRect;
    private RectF flipRect;

    public TextSticker(Bitmap bitmap, Resources resources) {
        super(bitmap.getWidth(), bitmap.getHeight(), resources);
        this.bitmap = bitmap;
        this.iconRadius = 12 * resources.getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    /**
     * Places the bitmap into rect: exactly, stretched to it, when exact is true (the caller has
     * already sized the bitmap to rect), otherwise fitted with its aspect kept.
     */
    public void load(Resources resources, RectF rect, boolean exact) {
        if (!exact) {
            load(resources, rect);
            return;
        }
        updateScreenSize(resources);
        place(rect.centerX(), rect.centerY(), rect.width() / width, rect.height() / height, 0f);
    }

    public void draw(Canvas canvas) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float degrees = (float) Math.toDegrees(angle);
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), paint);
        if (selected) {
            canvas.drawRect(left, top, right, bottom, framePaint);
            // The same turn as the canvas, to map the icon boxes to the screen for the hit tests.
            matrix.setRotate(degrees, cx, cy);
            deleteRect = drawIcon(canvas, left, top, Color.RED);
            editRect = drawIcon(canvas, right, top, Color.BLUE);
            rotateRect = drawIcon(canvas, right, bottom, Color.GREEN);
            flipRect = drawIcon(canvas, left, bottom, 0xFFFF9800);
        }
        canvas.restore();
    }

    private RectF drawIcon(Canvas canvas, float x, float y, int color) {
        iconPaint.setColor(color);
        canvas.drawCircle(x, y, iconRadius, iconPaint);
        RectF rect = new RectF(x - iconRadius, y - iconRadius, x + iconRadius, y + iconRadius);
        matrix.mapRect(rect);
        return rect;
    }

    public boolean hitDelete(float x, float y) {
        return deleteRect != null && deleteRect.contains(x, y);
    }

    public boolean hitEdit(float x, float y) {
        return editRect != null && editRect.contains(x, y);
    }

    public boolean hitRotate(float x, float y) {
        return rotateRect != null && rotateRect.contains(x, y);
    }

    public boolean hitFlip(float x, float y) {
        return flipRect != null && flipRect.contains(x, y);
    }

    public boolean isSelected() {
        return selected;
    }

    /** Deselecting also drops the icon boxes, so hidden icons take no touch. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (!selected) {
            deleteRect = editRect = rotateRect = flipRect = null;
        }
    }

    /** With true, the next load places the sticker afresh. */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public boolean isBackground() {
        return background;
    }

    /** Marks this sticker as the editor's background photo. */
    public void setBackground(boolean background) {
        this.background = background;
    }

    /** True when the box lies wholly off the screen, where it cannot be seen or touched. */
    public boolean isOutOfBounds() {
        return right < 0 || bottom < 0 || left > screenWidth || top > screenHeight;
    }

    /** The current box, which clips the picture when this is the background. */
    public RectF getClipRect() {
        return new RectF(left, top, right, bottom);
    }
}
