/*
 * Draws a photo scaled to fit the view, with an effect bitmap stretched over the cutout's area,
 * and can render that composition into a bitmap. setBitmaps needs the view to be laid out, because
 * it fits the photo to getWidth and getHeight. setImageInfo must come after setBitmaps, because it
 * maps the cutout rectangle through the fitted sourceRect.
 */
package com.km.cutpaste.stonestatue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.cutpaste.utimity.ImageInfo;

public class StoneStatueEffectView extends View {

    private Rect sourceRect;
    private Rect effectRect;
    private Bitmap sourceBitmap;
    private Bitmap effectBitmap, trimmedBitmap;
    private boolean saved;

    private Context context;
    private int alphaValue = 255;

    /**
     * Holds the margins rather than a rectangle: top and bottom both carry the vertical offset,
     * and left and right both carry the horizontal one.
     */
    public RectF imageBounds = new RectF();


    public StoneStatueEffectView(Context context) {
        super(context);
        this.context = context;
    }

    public StoneStatueEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StoneStatueEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null && sourceRect != null)
            canvas.drawBitmap(sourceBitmap, null, sourceRect, null);
        if (effectBitmap != null && effectRect != null)
            canvas.drawBitmap(effectBitmap, null, effectRect, null);
    }


    public void setBitmaps(Bitmap sourceBitmap, Bitmap trimmedBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.trimmedBitmap = trimmedBitmap;
        layoutImage();
    }


    public Bitmap getTrimmedBitmap() {
        return trimmedBitmap;
    }

    public void setEffectBitmap(Bitmap effectBitmap) {
        this.effectBitmap = effectBitmap;
    }


    public void setTrimmedBitmap(Bitmap bitmap) {
        this.trimmedBitmap = bitmap;
    }

    /**
     * Scales each edge by the ratio of fitted size to photo size, then adds the margin. For
     * example, a 2000-pixel-wide photo fitted into 1080 pixels gives a factor of 0.54, so a cutout
     * left edge of 400 maps to 216.
     */
    public void setImageInfo(ImageInfo ii) {


        int left = (int) ((ii.getLeft() * 1.0) * (sourceRect.width() * 1.0f / sourceBitmap.getWidth()) * 1.0) + (int) imageBounds.left;
        int top = (int) ((ii.getTop() * 1.0) * (sourceRect.height() * 1.0f / sourceBitmap.getHeight()) * 1.0) + (int) imageBounds.top;
        int right = (int) ((ii.getRight() * 1.0) * (sourceRect.width() * 1.0f / sourceBitmap.getWidth()) * 1.0) + (int) imageBounds.right;
        int bottom = (int) ((ii.getBottom() * 1.0) * (sourceRect.height() * 1.0f / sourceBitmap.getHeight()) * 1.0) + (int) imageBounds.bottom;

        effectRect = new Rect(left, top, right, bottom);

    }

    public void setAlphaValue(int lightness) {
        this.alphaValue = lightness;
    }


    /**
     * Fits the photo to the view's width and centers it vertically. If the result is too tall, it
     * fits the height and centers horizontally instead. For example, a 2000x1000 photo in a
     * 1080x1920 view gets height 540 and a top margin of 690.
     */
    private void layoutImage() {
        float widthRatio = 1.0f * sourceBitmap.getWidth() / sourceBitmap.getHeight();
        float width = 1 * getWidth();
        float height = width * 1f / widthRatio;

        width = 1.0f * getWidth();
        imageBounds.top = (getHeight() - height) / 2f;
        imageBounds.bottom = (getHeight() - height) / 2f;
        imageBounds.left = 0;
        imageBounds.right = 0;
        if (height > 1.0f * getHeight()) {
            height = (1.0f * getHeight());
            width = height * 1f * widthRatio;
            imageBounds.left = (getWidth() - width) / 2f;
            imageBounds.right = (getWidth() - width) / 2f;
            imageBounds.top = 0;
            imageBounds.bottom = 0;
        }

        sourceRect = new Rect((int) imageBounds.left, (int) imageBounds.top,
                (int) (width + imageBounds.left), (int) (height + imageBounds.top));
    }

    /**
     * The bitmap covers the whole view, margins included.
     */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
