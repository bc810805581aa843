package com.km.cutpaste.paste;

/**
 * A saved cut offered for pasting: its file path and when it was last modified, so the list can
 * show the newest cuts first.
 */
public class PasteItem {
    private String path;
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
