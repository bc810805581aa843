/*
 * Holds bitmaps in a MemoryCache keyed by URL string; putBitmap, getBitmap, removeBitmap and
 * clearCache each delegate straight to that cache, and clearCache empties only memory, not the
 * CacheDirectory.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.cache2.CacheDirectory;
import com.km.cutpaste.cache2.MemoryCache;
import com.km.cutpaste.utim.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final String TAG = "t";
    MemoryCache memoryCache = new MemoryCache();
    CacheDirectory fileCache;
    /**
     * Weak keys let views be garbage collected without explicit removal, and the synchronized
     * wrapper allows access from several threads.
     */
    private Map<AppCompatImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<AppCompatImageView, String>());
    ExecutorService executorService;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
     * be created on a thread that has one.
     */
    Handler handler = new Handler();

    final int placeholderRes = R.drawable.ic_launcher;

    public ImageLoader(Context context) {
        fileCache = new CacheDirectory(context);
        executorService = Executors.newFixedThreadPool(5);
    }

    public void clearCache() {
        memoryCache.clear();
    }

    public void putBitmap(String url, Bitmap bm) {
        memoryCache.put(url, bm);
    }

    public void removeBitmap(String url) {
        memoryCache.remove(url);
    }

    public Bitmap getBitmap(String url) {
        return memoryCache.get(url);
    }
}
