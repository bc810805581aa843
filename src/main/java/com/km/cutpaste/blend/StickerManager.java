package com.km.cutpaste.blend;

import android.app.Activity;

import com.km.cutpaste.cache2.MemoryCache;

/**
 * The thumbnail memory cache of a blend screen (double exposure and smart blend): thumbnails of
 * the given size, kept while the screen lives. release() frees them when the screen is
 * destroyed.
 */
public class StickerManager {

    private final Activity activity;
    private final int thumbWidth;
    private final int thumbHeight;
    private final MemoryCache cache = new MemoryCache();

    public StickerManager(Activity activity, int thumbWidth, int thumbHeight) {
        this.activity = activity;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public void release() {
        cache.clear();
    }
}
