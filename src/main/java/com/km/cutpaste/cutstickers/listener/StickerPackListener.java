package com.km.cutpaste.cutstickers.listener;

import com.km.cutpaste.utimity.StickerItem;

/**
 * The sticker home screen's names for the row actions: sharing a pack means adding it to the
 * sticker app, and deleting asks for confirmation first.
 */
public interface StickerPackListener extends StickerPackActionListener {
    void enableStickerPack(StickerItem stickerPack);

    void confirmDeletePack(StickerItem stickerPack);

    @Override
    default void onShare(StickerItem stickerPack) {
        enableStickerPack(stickerPack);
    }

    @Override
    default void onDelete(StickerItem stickerPack) {
        confirmDeletePack(stickerPack);
    }
}
