package com.km.cutpaste.utimity;

/**
 * A tile of the sticker screens: a sticker file or a pack folder (name and image path), whether
 * it is selected, and for a pack the number of files in it.
 */
public class StickerItem {
    private String name;
    private String path;
    private boolean selected;
    private int stickerCount;

    public StickerItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public int getCount() {
        return stickerCount;
    }
}
