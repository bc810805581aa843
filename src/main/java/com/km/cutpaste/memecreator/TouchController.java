package com.km.cutpaste.memecreator;

import com.km.cutpaste.crazaart.addText.touch.TextRenderer;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerTouchHandler;

/**
 * The meme editor's touch handler: the shared StickerTouchHandler, speaking the names of the
 * view's TouchTarget, with the text editors' TextRenderer as the position record.
 */
public class TouchController extends StickerTouchHandler {

    /** The engine's touch snapshot under the view's name. */
    public static class TouchPoint extends StickerTouchHandler.TouchInfo {
    }

    public interface TouchTarget {
        Object findItemAt(TouchPoint touchPoint);

        /** As StickerTouchHandler's bringToFront: the touched item on down, null on up. */
        void selectItem(Object item, TouchPoint touchPoint);

        void getItemTransform(Object item, TextRenderer renderer);

        boolean setItemTransform(Object item, TextRenderer renderer, TouchPoint touchPoint);

        /** The first finger went down. */
        void onItemTapped(Object item, TouchPoint touchPoint);

        /** The last finger went up. */
        void onTapped(Object item, TouchPoint touchPoint);
    }

    public TouchController(final TouchTarget target) {
        super(new StickerCallbacks() {
            @Override
            public Object findStickerAt(TouchInfo touchInfo) {
                return target.findItemAt((TouchPoint) touchInfo);
            }

            @Override
            public void getPositionAndScale(Object item, ImageSticker.StickerCallback position) {
                target.getItemTransform(item, (TextRenderer) position);
            }

            @Override
            public boolean setPositionAndScale(Object item, ImageSticker.StickerCallback position,
                                               TouchInfo touchInfo) {
                return target.setItemTransform(item, (TextRenderer) position, (TouchPoint) touchInfo);
            }

            @Override
            public void bringToFront(Object item, TouchInfo touchInfo) {
                target.selectItem(item, (TouchPoint) touchInfo);
            }

            @Override
            public void onItemPressed(Object item, TouchInfo touchInfo) {
                target.onItemTapped(item, (TouchPoint) touchInfo);
            }

            @Override
            public void onItemReleased(Object item, TouchInfo touchInfo) {
                target.onTapped(item, (TouchPoint) touchInfo);
            }
        }, new TouchPoint(), new TextRenderer(), new TextRenderer());
    }
}
