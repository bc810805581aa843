package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap sticker (a cut, a photo or a sticker pack image) that StickerTouchHandler moves, scales
 * and turns. A clone shares the bitmap.
 */
public class ImageSticker extends BoxSticker {

    /**
     * Position record passed between StickerTouchHandler and the views: centre, one uniform scale,
     * per-axis scales and angle (radians), each with the flag saying whether it is in use. A zero
     * scale becomes 1, so a sticker never collapses.
     */
    public static class StickerCallback {
        float x;
        float y;
        float scale = 1f;
        float scaleX = 1f;
        float scaleY = 1f;
        float angle;
        boolean useScale;
        boolean useXY;
        boolean useAngle;

        public void set(float x, float y, boolean useScale, float scale, boolean useXY, float scaleX,
                        float scaleY, boolean useAngle, float angle) {
            this.x = x;
            this.y = y;
            this.useScale = useScale;
            this.scale = scale == 0f ? 1f : scale;
            this.useXY = useXY;
            this.scaleX = scaleX == 0f ? 1f : scaleX;
            this.scaleY = scaleY == 0f ? 1f : scaleY;
            this.useAngle = useAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return useScale ? scale : 1f;
        }

        public float getScaleX() {
            return useXY ? scaleX : 1f;
        }

        public float getScaleY() {
            return useXY ? scaleY : 1f;
        }

        public float getAngle() {
            return useAngle ? angle : 0f;
        }

        /** The x scale a sticker takes: the per-axis one when in use, else the uniform one. */
        float stickerScaleX() {
            return useXY ? scaleX : getScale();
        }

        float stickerScaleY() {
            return useXY ? scaleY : getScale();
        }
    }

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageSticker(Bitmap bitmap, Resources resources) {
        super(bitmap.getWidth(), bitmap.getHeight(), resources);
        this.bitmap = bitmap;
    }

    /** Draws the bitmap into its box, turned about the box centre. */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), (left + right) / 2f, (top + bottom) / 2f);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), paint);
        canvas.restore();
    }
}
