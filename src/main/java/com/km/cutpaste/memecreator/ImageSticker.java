package com.km.cutpaste.memecreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.crazaart.addText.touch.TextRenderer;

/**
 * A picture placed on a meme, moved, scaled and turned by the touch controller about its centre.
 * A tap on its top-right corner asks to edit it, on its top-left corner to remove it.
 */
public class ImageSticker {

    /** Side in px of the corner squares that take the edit and remove taps. */
    private static final float CORNER_SIZE = 60f;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float posX;
    private float posY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;

    /** Unscaled, centred at (posX, posY). */
    public ImageSticker(Bitmap bitmap, float posX, float posY) {
        this.bitmap = bitmap;
        this.posX = posX;
        this.posY = posY;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(posX, posY);
        canvas.rotate((float) Math.toDegrees(rotation));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /** (x, y) in the sticker's own unscaled, unturned frame, origin at its centre. */
    private float[] toLocal(float x, float y) {
        double dx = x - posX;
        double dy = y - posY;
        double cos = Math.cos(-rotation);
        double sin = Math.sin(-rotation);
        return new float[]{(float) ((dx * cos - dy * sin) / scaleX), (float) ((dx * sin + dy * cos) / scaleY)};
    }

    public boolean containsPoint(float x, float y) {
        float[] p = toLocal(x, y);
        return Math.abs(p[0]) <= bitmap.getWidth() / 2f && Math.abs(p[1]) <= bitmap.getHeight() / 2f;
    }

    /** Whether (x, y) is within the corner square at local corner (cx, cy), in screen px. */
    private boolean isNearCorner(float x, float y, float cx, float cy) {
        float[] p = toLocal(x, y);
        return Math.abs((p[0] - cx) * scaleX) <= CORNER_SIZE / 2f && Math.abs((p[1] - cy) * scaleY) <= CORNER_SIZE / 2f;
    }

    public boolean isInEditArea(float x, float y) {
        return isNearCorner(x, y, bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
    }

    public boolean isInRemoveArea(float x, float y) {
        return isNearCorner(x, y, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
    }

    /** As TextSticker.applySource: one of the two scales is in use, the other reads 1. */
    public boolean applySource(TextRenderer renderer) {
        posX = renderer.getX();
        posY = renderer.getY();
        scaleX = renderer.getScale() * renderer.getScaleX();
        scaleY = renderer.getScale() * renderer.getScaleY();
        rotation = renderer.getAngle();
        return true;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
