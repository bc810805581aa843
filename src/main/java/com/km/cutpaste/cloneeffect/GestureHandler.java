package com.km.cutpaste.cloneeffect;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

/**
 * The clone view's touch handler: the shared StickerTouchHandler, speaking the names of the view's
 * GestureCallback, with CloneStamp.Transform as the position record. It adds the long press the
 * clone's handles answer to: a finger held still on the screen for the long-press timeout calls
 * checkLongPress, and the release that follows calls checkLongPressEnd. Either check returning
 * true consumes what would follow it (the end check, then the release report).
 */
public class GestureHandler extends StickerTouchHandler {

    /** Movement in px that still counts as holding still, as CloneStamp's touch slop. */
    private static final float TOUCH_SLOP = 10f;

    /** The engine's touch snapshot under the view's name. */
    public static class EffectItem extends StickerTouchHandler.TouchInfo {
    }

    public interface GestureCallback {
        Object findItemAt(EffectItem item);

        boolean checkLongPress(Object sticker, EffectItem item);

        boolean checkLongPressEnd(Object sticker, EffectItem item);

        /** As StickerTouchHandler's bringToFront: the touched clone on down, null on up. */
        void onItemSelected(Object sticker, EffectItem item);

        void fillTransform(Object sticker, CloneStamp.Transform transform);

        boolean applyDrag(Object sticker, CloneStamp.Transform transform, EffectItem item);

        void onItemPressed(Object sticker, EffectItem item);

        void onItemReleased(Object sticker, EffectItem item);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Adapter adapter;
    private float downX;
    private float downY;

    public GestureHandler(GestureCallback callback) {
        this(new Adapter(callback));
    }

    private GestureHandler(Adapter adapter) {
        super(adapter, new EffectItem(), new ImageSticker.StickerCallback(),
                new ImageSticker.StickerCallback());
        this.adapter = adapter;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                adapter.longPressed = false;
                handler.postDelayed(adapter, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > TOUCH_SLOP || Math.abs(event.getY() - downY) > TOUCH_SLOP) {
                    handler.removeCallbacks(adapter);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(adapter);
                break;
        }
        return onTouchEvent(event);
    }

    /**
     * Turns the engine's calls into the view's, and is also the long-press task posted on down.
     */
    private static class Adapter implements StickerCallbacks, Runnable {
        private final GestureCallback callback;
        private final CloneStamp.Transform transform = new CloneStamp.Transform();
        private Object pressed;
        private EffectItem point;
        boolean longPressed;
        private boolean longPressConsumed;

        Adapter(GestureCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            longPressed = true;
            longPressConsumed = callback.checkLongPress(pressed, point);
        }

        @Override
        public Object findStickerAt(TouchInfo touchInfo) {
            return callback.findItemAt((EffectItem) touchInfo);
        }

        @Override
        public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
            callback.fillTransform(sticker, transform);
            position.set(transform.x, transform.y, transform.uniformScaleEnabled, transform.uniformScale,
                    transform.axisScaleEnabled, transform.scaleX, transform.scaleY,
                    transform.rotationEnabled, transform.rotationValue);
        }

        @Override
        public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position, TouchInfo touchInfo) {
            // The flags stay as fillTransform set them, and the getters apply them on both sides.
            transform.configureBasic(position.getX(), position.getY(), position.getScale(), position.getScaleX(),
                    position.getScaleY(), position.getAngle());
            return callback.applyDrag(sticker, transform, (EffectItem) touchInfo);
        }

        @Override
        public void bringToFront(Object sticker, TouchInfo touchInfo) {
            callback.onItemSelected(sticker, (EffectItem) touchInfo);
        }

        @Override
        public void onItemPressed(Object sticker, TouchInfo touchInfo) {
            pressed = sticker;
            point = (EffectItem) touchInfo;
            callback.onItemPressed(sticker, point);
        }

        @Override
        public void onItemReleased(Object sticker, TouchInfo touchInfo) {
            EffectItem item = (EffectItem) touchInfo;
            if (longPressed && !longPressConsumed && callback.checkLongPressEnd(sticker, item)) {
                return;
            }
            callback.onItemReleased(sticker, item);
        }
    }
}
