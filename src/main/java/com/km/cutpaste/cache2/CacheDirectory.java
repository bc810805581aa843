/*
 * Resolves one storage directory when constructed and makes sure it exists on disk, keeping the
 * result in a private field.
 */
package com.km.cutpaste.cache2;

import android.content.Context;

import java.io.File;

public class CacheDirectory {

    private File directory;

    public CacheDirectory(Context context)
    {
        // Use external storage when mounted, otherwise the app cache dir
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            directory = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            directory = context.getCacheDir();

        // mkdirs also creates any missing parent folders.
        if (!directory.exists())
            directory.mkdirs();
    }

}
