package com.km.cutpaste.blend;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * The background photo of a double exposure: a bitmap the user drags and pinches inside the
 * ExposureView. Its scale never drops below the fit scale, the one at which it covers the whole
 * picture, so no gap opens at an edge of the blend.
 */
public class StickerLayer {

    private final Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float fitScale;

    public StickerLayer(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFitScale(float fitScale) {
        this.fitScale = fitScale;
    }

    /**
     * Centres the layer on rect, at its own scale, or, with cover, at the smallest scale that
     * covers rect.
     */
    void load(RectF rect, boolean cover) {
        centerX = rect.centerX();
        centerY = rect.centerY();
        if (cover) {
            scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        }
    }

    /** Takes the engine's new centre and scale; a smaller scale than the fit scale is raised to it. */
    boolean setPos(ImageSticker.StickerCallback position) {
        centerX = position.getX();
        centerY = position.getY();
        scale = Math.max(position.getScale(), fitScale);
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

    RectF getBounds() {
        float halfWidth = bitmap.getWidth() * scale / 2f;
        float halfHeight = bitmap.getHeight() * scale / 2f;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }
}
