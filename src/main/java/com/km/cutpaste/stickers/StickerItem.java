package com.km.cutpaste.stickers;

/**
 * One online sticker: the full URL of its image.
 */
public class StickerItem {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
