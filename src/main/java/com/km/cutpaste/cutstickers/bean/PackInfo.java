package com.km.cutpaste.cutstickers.bean;

import java.util.List;

/**
 * The whole of contents.json: the store links shared by every pack and the packs themselves.
 */
public class PackInfo {
    public String android_play_store_link;
    public String ios_app_store_link;
    public List<StickerPack> sticker_packs;
}
