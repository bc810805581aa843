package com.km.cutpaste.stickerview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * The box shared by the bitmap stickers (ImageSticker, TextSticker, GifSticker): centre, scales,
 * angle in radians, and the box in screen pixels. setPos refuses a box that would lie wholly
 * within 100 px of an edge or beyond it, so a sticker stays reachable, as CloneStamp and
 * TextSticker2 do. A clone is shallow.
 */
abstract class BoxSticker implements Cloneable {

    /** Size of the unscaled content. */
    int width;
    int height;
    int screenWidth;
    int screenHeight;
    /** Until the first accepted placement, a load places the sticker afresh. */
    boolean firstLoad = true;
    float centerX;
    float centerY;
    float scaleX = 1f;
    float scaleY = 1f;
    float angle;
    float left;
    float top;
    float right;
    float bottom;

    BoxSticker(int width, int height, Resources resources) {
        this.width = width;
        this.height = height;
        updateScreenSize(resources);
    }

    /** The screen size as seen in the current orientation: the limits of setPos. */
    void updateScreenSize(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        screenWidth = landscape ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = landscape ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * First placement: a random centre at least 100 px inside each edge and a random size, the
     * longer side between 0.2 and 0.5 of the screen's longer side. Later calls keep the sticker
     * where it is, pulled back to the 100 px strip if it left it.
     */
    public void load(Resources resources) {
        updateScreenSize(resources);
        if (firstLoad) {
            float x = 100f + (float) (Math.random() * (screenWidth - 200f));
            float y = 100f + (float) (Math.random() * (screenHeight - 200f));
            float scale = (float) (Math.max(screenWidth, screenHeight) / (float) Math.max(width, height)
                    * (Math.random() * 0.3 + 0.2));
            place(x, y, scale, scale, 0f);
        } else {
            reload();
        }
    }

    /** Fits the content, keeping its aspect, centred in rect. */
    public void load(Resources resources, RectF rect) {
        updateScreenSize(resources);
        float scale = Math.min(rect.width() / width, rect.height() / height);
        place(rect.centerX(), rect.centerY(), scale, scale, 0f);
    }

    /** First placement: unscaled, with its top-left corner at topLeft. */
    public void load(Resources resources, int[] topLeft) {
        updateScreenSize(resources);
        if (firstLoad) {
            place(topLeft[0] + width / 2f, topLeft[1] + height / 2f, 1f, 1f, 0f);
        } else {
            reload();
        }
    }

    private void reload() {
        float x = centerX;
        float y = centerY;
        if (right < 100f) {
            x = 100f;
        } else if (left > screenWidth - 100f) {
            x = screenWidth - 100f;
        }
        if (bottom < 100f) {
            y = 100f;
        } else if (top > screenHeight - 100f) {
            y = screenHeight - 100f;
        }
        place(x, y, scaleX, scaleY, angle);
    }

    /**
     * Takes the per-axis scales when the record uses them, else its uniform scale. Returns false,
     * changing nothing, when the box would leave the screen.
     */
    public boolean setPos(ImageSticker.StickerCallback callback) {
        return place(callback.getX(), callback.getY(), callback.stickerScaleX(), callback.stickerScaleY(),
                callback.getAngle());
    }

    boolean place(float x, float y, float sx, float sy, float angle) {
        float halfWidth = width / 2f * sx;
        float halfHeight = height / 2f * sy;
        float l = x - halfWidth;
        float t = y - halfHeight;
        float r = x + halfWidth;
        float b = y + halfHeight;
        if (l > screenWidth - 100f || r < 100f || t > screenHeight - 100f || b < 100f) {
            return false;
        }
        centerX = x;
        centerY = y;
        scaleX = sx;
        scaleY = sy;
        this.angle = angle;
        left = l;
        top = t;
        right = r;
        bottom = b;
        firstLoad = false;
        return true;
    }

    /** The hit test ignores the rotation; edges count as inside. */
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Radians. */
    public float getAngle() {
        return angle;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
