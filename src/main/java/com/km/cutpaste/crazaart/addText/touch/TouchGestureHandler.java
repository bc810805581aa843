/*
 * Gives the text editors the shared sticker touch engine. An adapter forwards each of the engine's
 * six callbacks to one TouchListener method, casting the engine's snapshot and position types to
 * this package's TouchState and TextRenderer. These casts hold only because the constructor itself
 * supplies the engine with a TouchState and two TextRenderer records. All gesture behaviour lives
 * in the listener, since the adapter adds no logic.
 */
package com.km.cutpaste.crazaart.addText.touch;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

/**
 * The text editor's touch handler: the shared StickerTouchHandler, speaking the names of the
 * view's TouchListener, with TextRenderer as the position record.
 */
public class TouchGestureHandler extends StickerTouchHandler {

    /** The engine's touch snapshot under the view's name. */
    public static class TouchState extends StickerTouchHandler.TouchInfo {
    }

    /**
     * Implemented by the text view. Each method here answers exactly one engine callback, so the
     * view sees the engine's protocol under its own names.
     */
    public interface TouchListener {
        /**
         * Answers the engine's findStickerAt. The returned object is handed back as the sticker
         * argument of the other methods.
         */
        Object getDraggableObjectAtPoint(TouchState touchState);

        /**
         * Fills the given record with the sticker's current centre, scales and angle before a
         * gesture changes them.
         */
        void getPositionAndScale(Object sticker, TextRenderer renderer);

        /**
         * Applies the record to the sticker. The boolean goes back to the engine unchanged as
         * setPositionAndScale's result.
         */
        boolean setPositionAndScale(Object sticker, TextRenderer renderer, TouchState touchState);

        /** As StickerTouchHandler's bringToFront: the touched sticker on down, null on up. */
        void selectObject(Object sticker, TouchState touchState);

        void onTouchStarted(Object sticker, TouchState touchState);

        void onTouchEnded(Object sticker, TouchState touchState);
    }

    public TouchGestureHandler(final TouchListener listener) {
        // Pure forwarding with down-casts. Renaming a TouchListener method means changing only the
        // matching line here.
        super(new StickerCallbacks() {
            @Override
            public Object findStickerAt(TouchInfo touchInfo) {
                // A ClassCastException here would mean the engine was handed a snapshot that is
                // not a TouchState.
                return listener.getDraggableObjectAtPoint((TouchState) touchInfo);
            }

            @Override
            public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
                listener.getPositionAndScale(sticker, (TextRenderer) position);
            }

            @Override
            public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position,
                                               TouchInfo touchInfo) {
                return listener.setPositionAndScale(sticker, (TextRenderer) position, (TouchState) touchInfo);
            }

            @Override
            public void bringToFront(Object sticker, TouchInfo touchInfo) {
                listener.selectObject(sticker, (TouchState) touchInfo);
            }

            @Override
            public void onItemPressed(Object sticker, TouchInfo touchInfo) {
                listener.onTouchStarted(sticker, (TouchState) touchInfo);
            }

            @Override
            public void onItemReleased(Object sticker, TouchInfo touchInfo) {
                listener.onTouchEnded(sticker, (TouchState) touchInfo);
            }
        }, new TouchState(), new TextRenderer(), new TextRenderer());
    }
}
