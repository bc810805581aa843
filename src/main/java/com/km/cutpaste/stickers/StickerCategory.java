package com.km.cutpaste.stickers;

/**
 * A category of the online sticker index: its name, icon file and sticker list file, both
 * relative to the index's base URL.
 */
public class StickerCategory {
    private String icon;
    private String name;
    private String url;
    private String baseUrl;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getName() {
        return name;
    }

    /** The base URL the icon and list file names are appended to; it ends with a slash. */
    public String getBasePath() {
        return baseUrl;
    }

    public String getJsonFileName() {
        return url;
    }

    public String getIconFileName() {
        return icon;
    }
}
