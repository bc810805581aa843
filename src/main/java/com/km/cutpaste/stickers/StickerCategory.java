package com.km.cutpaste.stickers;

/**
 * One category of the online sticker index: its name, and the icon and sticker-list files, which
 * live under the index's base address.
 */
public class StickerCategory {
    private String name;
    private String icon;
    private String url;
    private String baseUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJsonFileName() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBasePath() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
