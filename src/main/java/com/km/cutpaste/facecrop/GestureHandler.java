package com.km.cutpaste.facecrop;

import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

/**
 * The face swap view's touch handler: the shared StickerTouchHandler, speaking the view's names.
 * The view reports where a sticker is but takes no new position (faces are edited through their
 * icons), so the engine's moves are refused and only the touches reach the view.
 */
public class GestureHandler extends StickerTouchHandler {

    /** The engine's touch snapshot under the view's name. */
    public static class TouchState extends StickerTouchHandler.TouchInfo {
    }

    public interface TouchCallback {
        Object findStickerAt(TouchState touchState);

        /** Fills params with the sticker's position, as StickerTouchHandler's getPositionAndScale. */
        void applyTransform(Object sticker, CropSticker.StickerParams params);

        void bringToFront(Object sticker, TouchState touchState);

        /** The first finger went down. */
        void notifySelected(Object sticker, TouchState touchState);

        /** The last finger went up. */
        void handleTap(Object sticker, TouchState touchState);
    }

    public GestureHandler(final TouchCallback callback) {
        super(new StickerCallbacks() {
            private final CropSticker.StickerParams params = new CropSticker.StickerParams();

            @Override
            public Object findStickerAt(TouchInfo touchInfo) {
                return callback.findStickerAt((TouchState) touchInfo);
            }

            @Override
            public void getPositionAndScale(Object sticker, ImageSticker.StickerCallback position) {
                callback.applyTransform(sticker, params);
                position.set(params.posX, params.posY, params.useScale, params.scale, params.useXY,
                        params.scaleX, params.scaleY, params.useAngle, params.angle);
            }

            @Override
            public boolean setPositionAndScale(Object sticker, ImageSticker.StickerCallback position,
                                               TouchInfo touchInfo) {
                return false;
            }

            @Override
            public void bringToFront(Object sticker, TouchInfo touchInfo) {
                callback.bringToFront(sticker, (TouchState) touchInfo);
            }

            @Override
            public void onItemPressed(Object sticker, TouchInfo touchInfo) {
                callback.notifySelected(sticker, (TouchState) touchInfo);
            }

            @Override
            public void onItemReleased(Object sticker, TouchInfo touchInfo) {
                callback.handleTap(sticker, (TouchState) touchInfo);
            }
        }, new TouchState(), new ImageSticker.StickerCallback(), new ImageSticker.StickerCallback());
    }
}
