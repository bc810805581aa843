package com.km.cutpaste.smartblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart blend canvas: the background photo fitted into the view, with the BitmapStickers
 * over it, which the sticker engine moves, scales and turns. A press on a flip icon is reported to
 * the listener, with whether the sticker was already selected, that is showing its icons.
 */
public class StickerView extends View implements StickerTouchHandler.StickerCallbacks {

    /** What SmartBlendFragment hears of the touches. */
    public interface StickerListener {
        /** A press, on sticker or, with null, on no sticker. */
        void onStickerTouch(Object sticker, StickerTouchHandler.TouchInfo touchInfo);

        /** The last finger left the screen. */
        void onStickerDropped(Object sticker, StickerTouchHandler.TouchInfo touchInfo);

        /** A press on the horizontal flip icon, on the right edge. */
        void onRightAction(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean sameSticker);

        /** A press on the vertical flip icon, on the top edge. */
        void onTopAction(Object sticker, StickerTouchHandler.TouchInfo touchInfo, boolean sameSticker);

        /**
         * A free-hand selection on the picture: its bounds, outline and points. This view makes
         * no such selection, so it never calls this.
         */
        void onSelectionChanged(RectF selectionLimit, Path drawingPath, List<Point> points);
    }

    private final ArrayList<Object> images = new ArrayList<>();
    private final StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    private StickerListener listener;
    private Bitmap backgroundImage;
    private boolean saved;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setBackgroundImage(Bitmap image) {
        backgroundImage = image;
        saved = false;
    }

    /**
     * The background's box: as large as fits, keeping its aspect, centred, as the fragment
     * computes it for the stickers' placement.
     */
    private Rect backgroundRect() {
        float scale = Math.min(getWidth() / (float) backgroundImage.getWidth(),
                getHeight() / (float) backgroundImage.getHeight());
        int width = Math.round(backgroundImage.getWidth() * scale);
        int height = Math.round(backgroundImage.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, null, backgroundRect(), null);
        }
        for (Object image : images) {
            if (image instanceof BitmapSticker) {
                ((BitmapSticker) image).draw(canvas);
            }
        }
    }

    public void addSticker(Object sticker) {
        images.add(sticker);
        saved = false;
    }

    /** A null or absent sticker changes nothing. */
    public void removeSticker(Object sticker) {
        if (images.remove(sticker)) {
            saved = false;
        }
    }

    public void clearSelection() {
        for (Object image : images) {
            if (image instanceof BitmapSticker) {
                ((BitmapSticker) image).setSelected(false);
            }
        }
        invalidate();
    }

    /** Places the last sticker added into rect: fitted, or stretched to its width when exact. */
    public void placeSticker(Context context, boolean exact, RectF rect) {
        Object last = images.get(images.size() - 1);
        if (last instanceof BitmapSticker) {
            ((BitmapSticker) last).load(rect, exact);
        }
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    /** Whether there are stickers whose latest state is not saved: the host asks before leaving. */
    public boolean hasStickers() {
        return !images.isEmpty() && !saved;
    }

    /** A picture needs a background and a sticker. */
    public boolean canSave() {
        return backgroundImage != null && !images.isEmpty();
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /** The topmost sticker under the finger, its flip icons included. */
    @Override
    public Object findStickerAt(StickerTouchHandler.TouchInfo touchInfo) {
        float x = touchInfo.getX();
        float y = touchInfo.getY();
        for (int i = images.size() - 1; i >= 0; i--) {
            Object image = images.get(i);
            if (image instanceof BitmapSticker) {
                BitmapSticker sticker = (BitmapSticker) image;
                if (sticker.containsPoint(x, y) || sticker.hitRightIcon(x, y) || sticker.hitTopIcon(x, y)) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /** Centre, one scale and the angle. */
    @Override
    public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
        BitmapSticker s = (BitmapSticker) sticker;
        position.set(s.getCenterX(), s.getCenterY(), true, s.getScale(), false, 1f, 1f, true, s.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position,
                                       StickerTouchHandler.TouchInfo touchInfo) {
        boolean moved = ((BitmapSticker) sticker).setPos(position);
        if (moved) {
            saved = false;
            invalidate();
        }
        return moved;
    }

    /** The touched sticker goes on top, drawn last and hit first. */
    @Override
    public void bringToFront(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
        if (sticker != null) {
            images.remove(sticker);
            images.add(sticker);
            invalidate();
        }
    }

    /** A press on a flip icon goes out before the press itself, which selects the sticker. */
    @Override
    public void onItemPressed(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
        if (listener == null) {
            return;
        }
        if (sticker instanceof BitmapSticker) {
            BitmapSticker s = (BitmapSticker) sticker;
            if (s.hitRightIcon(touchInfo.getX(), touchInfo.getY())) {
                listener.onRightAction(s, touchInfo, s.isSelected());
            } else if (s.hitTopIcon(touchInfo.getX(), touchInfo.getY())) {
                listener.onTopAction(s, touchInfo, s.isSelected());
            }
        }
        listener.onStickerTouch(sticker, touchInfo);
    }

    @Override
    public void onItemReleased(Object sticker, StickerTouchHandler.TouchInfo touchInfo) {
        if (listener != null) {
            listener.onStickerDropped(sticker, touchInfo);
        }
    }
}
