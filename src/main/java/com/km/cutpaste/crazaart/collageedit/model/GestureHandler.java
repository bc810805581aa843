package com.km.cutpaste.crazaart.collageedit.model;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

/**
 * The template editor's touch handler (collage, layers, added images, stickers): the shared
 * StickerTouchHandler, speaking the names of the views' GestureCallback, with
 * CollageDrawable.Transform (a StickerCallback) as the position record.
 */
public class GestureHandler extends StickerTouchHandler {

    /** The engine's touch snapshot under the views' name. */
    public static class TouchInfo extends StickerTouchHandler.TouchInfo {
    }

    public interface GestureCallback {
        Object findItemAt(TouchInfo touchInfo);

        void fillTransform(Object item, CollageDrawable.Transform transform);

        boolean applyTransform(Object item, CollageDrawable.Transform transform, TouchInfo touchInfo);

        /** As StickerTouchHandler's bringToFront: the touched item on down, null on up. */
        void onItemMoved(Object item, TouchInfo touchInfo);

        /** The first finger went down. */
        void onItemSelected(Object item, TouchInfo touchInfo);

        /** The last finger went up. */
        void onItemReleased(Object item, TouchInfo touchInfo);
    }

    public GestureHandler(final GestureCallback callback) {
        super(new StickerCallbacks() {
            @Override
            public Object findStickerAt(StickerTouchHandler.TouchInfo touchInfo) {
                return callback.findItemAt((TouchInfo) touchInfo);
            }

            @Override
            public void getPositionAndScale(Object item, ImageSticker.StickerCallback position) {
                callback.fillTransform(item, (CollageDrawable.Transform) position);
            }

            @Override
            public boolean setPositionAndScale(Object item, ImageSticker.StickerCallback position,
                                               StickerTouchHandler.TouchInfo touchInfo) {
                return callback.applyTransform(item, (CollageDrawable.Transform) position, (TouchInfo) touchInfo);
            }

            @Override
            public void bringToFront(Object item, StickerTouchHandler.TouchInfo touchInfo) {
                callback.onItemMoved(item, (TouchInfo) touchInfo);
            }

            @Override
            public void onItemPressed(Object item, StickerTouchHandler.TouchInfo touchInfo) {
                callback.onItemSelected(item, (TouchInfo) touchInfo);
            }

            @Override
            public void onItemReleased(Object item, StickerTouchHandler.TouchInfo touchInfo) {
                callback.onItemReleased(item, (TouchInfo) touchInfo);
            }
        }, new TouchInfo(), new CollageDrawable.Transform(), new CollageDrawable.Transform());
    }
}
