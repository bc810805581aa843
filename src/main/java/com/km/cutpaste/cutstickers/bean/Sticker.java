package com.km.cutpaste.cutstickers.bean;

import java.util.List;

/**
 * One sticker of a pack as contents.json lists it: its file name inside the pack folder and the
 * emojis it stands for. Field names are the JSON keys.
 */
public class Sticker {
    public String image_file;
    public List<String> emojis;
    /** Byte size of the file, measured when the pack is read back; not part of the JSON. */
    private transient long size;

    public Sticker(String imageFile, List<String> emojis) {
        this.image_file = imageFile;
        this.emojis = emojis;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
