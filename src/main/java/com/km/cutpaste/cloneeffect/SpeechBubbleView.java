package com.km.cutpaste.cloneeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

/**
 * The speech-bubble screen's canvas: the clone view's backdrop, stamps and gestures, with the
 * bubble screen's names for them and its own touch callbacks. A bubble is a CloneStamp whose
 * right handle deletes it.
 */
public class SpeechBubbleView extends CloneEffectView {
    private float touchStartX;
    private float touchStartY;
    private float lastLongPressX;
    private float lastLongPressY;

    public SpeechBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImage(CloneStamp stamp) {
        addSticker(stamp);
    }

    /** Positions the newest bubble at location (its top-left corner) with the given scale. */
    public void placeImage(Context context, boolean isNew, int[] location, float scaleFactor) {
        applyToSticker(context, isNew, location, scaleFactor);
    }

    /** A long press on a bubble's right (delete) handle removes that bubble. */
    public void handleLongPress(CloneStamp stamp) {
        if (stamp.isRightHandleTouched(lastLongPressX, lastLongPressY)) {
            removeSticker(stamp);
        }
    }

    /**
     * Routes the clone view's touch callbacks to the bubble screen: a press is a touch, the
     * release selects (or, on empty space, deselects) and counts as a click when the finger
     * stayed within the touch slop, and a long press on a right handle is reported as a long
     * press while moving.
     */
    public void setOnLongClickListener(final BubbleTouchListener listener) {
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnLongClickListener(new OnImageTouchListener() {
            @Override
            public void onEmptyTouch() {
            }

            @Override
            public void onTouchStart(Object sticker, GestureHandler.EffectItem point) {
                touchStartX = point.getX();
                touchStartY = point.getY();
                listener.onItemTouched(sticker, point);
            }

            @Override
            public void onItemLongPress(Object sticker, GestureHandler.EffectItem point, boolean operationMode) {
                lastLongPressX = point.getX();
                lastLongPressY = point.getY();
                listener.onItemLongPressed(sticker, point, operationMode);
            }

            @Override
            public void onItemTouchEnd(Object sticker, GestureHandler.EffectItem point) {
                boolean isClick = Math.abs(point.getX() - touchStartX) <= touchSlop
                        && Math.abs(point.getY() - touchStartY) <= touchSlop;
                listener.onSelectionChanged(sticker, point);
                listener.onItemReleased(sticker, point, isClick);
            }

            @Override
            public void onItemLongPressEnd(Object sticker, GestureHandler.EffectItem point, boolean operationMode) {
            }
        });
    }

    public interface BubbleTouchListener {
        void onItemTouched(Object item, GestureHandler.EffectItem actionItem);

        void onSelectionChanged(Object item, GestureHandler.EffectItem actionItem);

        void onItemReleased(Object item, GestureHandler.EffectItem actionItem, boolean isClick);

        void onTouchCancelled();

        void onItemLongPressed(Object item, GestureHandler.EffectItem actionItem, boolean isMoving);
    }
}
