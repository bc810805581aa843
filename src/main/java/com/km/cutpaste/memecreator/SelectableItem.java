package com.km.cutpaste.memecreator;

/**
 * Marks a meme item that reports a tap to the view's StickerActionListener (onItemTap). The
 * captions and image stickers are not selectable: they are moved, and edited through the
 * caption fields.
 */
public interface SelectableItem {
}
