/*
 * Picks a cache directory, a "LazyList" folder on mounted external storage or else the app cache
 * dir, creates it if missing, and can delete its entries.
 */
package com.km.cutpaste.blend;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        String sdState = android.os.Environment.getExternalStorageState();

        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void clear() {
        // listFiles returns null when the directory is missing or unreadable, so clear does
        // nothing then.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            // Only direct entries are deleted, and a non-empty subdirectory stays because
            // File.delete fails on it.
            f.delete();
        }
    }

}
