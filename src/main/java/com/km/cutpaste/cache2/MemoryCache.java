package com.km.cutpaste.cache2;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap store keyed by path, bounded to an eighth of the heap; the least recently used
 * bitmaps go first when it is full.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
