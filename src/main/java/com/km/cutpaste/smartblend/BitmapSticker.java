package com.km.cutpaste.smartblend;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * The cut of a smart blend: a bitmap drawn at an opacity over the background, moved, scaled and
 * turned with the sticker engine. While selected it shows a frame in its colour and, when set,
 * the horizontal flip icon on the middle of its right edge and the vertical flip icon on the
 * middle of its top edge.
 */
public class BitmapSticker {

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int screenWidth;
    private final int screenHeight;
    private Bitmap flipVerticalIcon;
    private Bitmap flipHorizontalIcon;
    private boolean selected;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    /** Radians. */
    private float angle;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * metrics.density);
        framePaint.setColor(Color.WHITE);
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setOpacity(int opacity) {
        paint.setAlpha(opacity);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Another bitmap of the same size (a flipped copy) in the same place. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The frame's colour. */
    public void setColor(int color) {
        framePaint.setColor(color);
    }

    public void setFlipVerticalIcon(Bitmap icon) {
        flipVerticalIcon = icon;
    }

    public void setFlipHorizontalIcon(Bitmap icon) {
        flipHorizontalIcon = icon;
    }

    /** Fitted into rect with its aspect kept, or stretched to its width when exact. */
    void load(RectF rect, boolean exact) {
        centerX = rect.centerX();
        centerY = rect.centerY();
        scale = exact ? rect.width() / bitmap.getWidth()
                : Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        angle = 0f;
    }

    /**
     * Takes the engine's centre, scale and angle; refuses, changing nothing, a box that would lie
     * wholly within 100 px of a screen edge, so the sticker stays in reach.
     */
    boolean setPos(ImageSticker.StickerCallback position) {
        float halfWidth = bitmap.getWidth() * position.getScale() / 2f;
        float halfHeight = bitmap.getHeight() * position.getScale() / 2f;
        if (position.getX() - halfWidth > screenWidth - 100f || position.getX() + halfWidth < 100f
                || position.getY() - halfHeight > screenHeight - 100f || position.getY() + halfHeight < 100f) {
            return false;
        }
        centerX = position.getX();
        centerY = position.getY();
        scale = position.getScale();
        angle = position.getAngle();
        return true;
    }

    float getCenterX() {
        return centerX;
    }

    float getCenterY() {
        return centerY;
    }

    float getScale() {
        return scale;
    }

    float getAngle() {
        return angle;
    }

    private RectF getBox() {
        float halfWidth = bitmap.getWidth() * scale / 2f;
        float halfHeight = bitmap.getHeight() * scale / 2f;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    void draw(Canvas canvas) {
        RectF box = getBox();
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
        canvas.drawBitmap(bitmap, null, box, paint);
        if (selected) {
            canvas.drawRect(box, framePaint);
            drawIcon(canvas, flipHorizontalIcon, box.right, centerY);
            drawIcon(canvas, flipVerticalIcon, centerX, box.top);
        }
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
        }
    }

    /** Whether (x, y) falls in the turned box. */
    boolean containsPoint(float x, float y) {
        PointF p = unturn(x, y);
        return getBox().contains(p.x, p.y);
    }

    /** Whether (x, y) falls on the horizontal flip icon (none set: never). */
    boolean hitRightIcon(float x, float y) {
        return hitIcon(flipHorizontalIcon, getBox().right, centerY, x, y);
    }

    /** Whether (x, y) falls on the vertical flip icon (none set: never). */
    boolean hitTopIcon(float x, float y) {
        return hitIcon(flipVerticalIcon, centerX, getBox().top, x, y);
    }

    private boolean hitIcon(Bitmap icon, float iconX, float iconY, float x, float y) {
        if (icon == null) {
            return false;
        }
        PointF p = unturn(x, y);
        return Math.abs(p.x - iconX) <= icon.getWidth() / 2f && Math.abs(p.y - iconY) <= icon.getHeight() / 2f;
    }

    /** (x, y) turned back about the centre by the sticker's angle, into the unturned box's frame. */
    private PointF unturn(float x, float y) {
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        return new PointF((float) (centerX + dx * cos - dy * sin), (float) (centerY + dx * sin + dy * cos));
    }
}
