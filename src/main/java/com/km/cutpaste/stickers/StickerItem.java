package com.km.cutpaste.stickers;

/**
 * One sticker of an online category: the full address of its image.
 */
public class StickerItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
