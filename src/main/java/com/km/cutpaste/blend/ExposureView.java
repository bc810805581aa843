package com.km.cutpaste.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

import java.util.ArrayList;

/**
 * The double exposure canvas. The view is filled with the colour; the cut photos are drawn fitted
 * into the view at the foreground alpha, and the background photo (a StickerLayer) is drawn over
 * them in SRC_ATOP mode at the background alpha, so it shows only inside the cuts' shapes. The
 * background photo is dragged and pinched with the sticker engine.
 */
public class ExposureView extends View implements StickerTouchHandler.StickerCallbacks {

    private final ArrayList<Bitmap> images = new ArrayList<>();
    private final ArrayList<StickerLayer> layers = new ArrayList<>();
    private final Paint foregroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    /** Black, as ExposureFragment's colour before one is picked. */
    private int color = Color.BLACK;
    /** 144 each, the values ExposureFragment's Cancel returns to before the first OK. */
    private int aplhaForeGround = 144;
    private int aplhaBackground = 144;
    private boolean saved;
    /** The layer the current gesture moves. */
    private StickerLayer dragged;

    public ExposureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
        // An offscreen layer, so SRC_ATOP keeps the background to the cuts and not to the colour.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        foregroundPaint.setAlpha(aplhaForeGround);
        for (Bitmap image : images) {
            canvas.drawBitmap(image, null, fitRect(image), foregroundPaint);
        }
        backgroundPaint.setAlpha(aplhaBackground);
        for (StickerLayer layer : layers) {
            layer.draw(canvas, backgroundPaint);
        }
        canvas.restoreToCount(count);
    }

    /** The view's box for image: as large as fits, keeping its aspect, centred. */
    private Rect fitRect(Bitmap image) {
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /** Where the first cut photo is drawn, or the whole view before there is one. */
    public Rect getDestRect() {
        if (images.isEmpty()) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        return fitRect(images.get(0));
    }

    public void addImage(Bitmap image) {
        images.add(image);
        saved = false;
    }

    public boolean hasStickers() {
        return !images.isEmpty();
    }

    public void addLayer(StickerLayer layer) {
        layers.add(layer);
        saved = false;
    }

    public void removeLayer(StickerLayer layer) {
        layers.remove(layer);
    }

    /** Before a new background: the one being dragged is let go and the picture is unsaved. */
    public void reset() {
        dragged = null;
        saved = false;
    }

    /** Centres the last layer added on rect, at its own scale or, with cover, covering rect. */
    public void loadBackground(Context context, boolean cover, RectF rect) {
        if (!layers.isEmpty()) {
            layers.get(layers.size() - 1).load(rect, cover);
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getAplhaForeGround() {
        return aplhaForeGround;
    }

    public void setAplhaForeGround(int aplhaForeGround) {
        this.aplhaForeGround = aplhaForeGround;
        saved = false;
    }

    public int getAplhaBackground() {
        return aplhaBackground;
    }

    public void setAplhaBackground(int aplhaBackground) {
        this.aplhaBackground = aplhaBackground;
        saved = false;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /** The topmost background layer under the finger. */
    @Override
    public Object findStickerAt(StickerTouchHandler.TouchInfo touchInfo) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).getBounds().contains(touchInfo.getX(), touchInfo.getY())) {
                return layers.get(i);
            }
        }
        return null;
    }

    /** Centre and one scale; the background does not turn. */
    @Override
    public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
        StickerLayer layer = (StickerLayer) sticker;
        position.set(layer.getCenterX(), layer.getCenterY(), true, layer.getScale(), false, 1f, 1f, false, 0f);
    }

    @Override
    public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position,
                                       StickerTouchHandler.TouchInfo touchInfo) {
        if (sticker != dragged) {
            return false;
        }
        saved = false;
        boolean moved = dragged.setPos(position);
        invalidate();
        return moved;
    }

    @Override
    public void bringToFront(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
        dragged = (StickerLayer) sticker;
    }

    /** Nothing shows a press: the background simply follows the fingers. */
    @Override
    public void onItemPressed(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
    }

    @Override
    public void onItemReleased(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
    }
}
