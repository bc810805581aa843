package com.km.cutpaste.cutstickers.listener;

import com.km.cutpaste.utimity.StickerItem;

/**
 * The actions of a pack row in HomeStickerPackAdapter.
 */
public interface StickerPackActionListener {
    void onDelete(StickerItem stickerPack);

    void onShare(StickerItem stickerPack);
}
