package com.km.cutpaste.cutstickers.config;

/**
 * How many stickers a pack may hold: the sticker app refuses packs outside 3 to 30.
 */
public class StickerLimits {
    public static int minStickersPerPack = 3;
    public static int maxStickersPerPack = 30;
}
