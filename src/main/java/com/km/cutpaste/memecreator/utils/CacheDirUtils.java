/*
 * Resolves a named file inside a jsondir folder under the app's private files directory, creating
 * that folder when it is absent.
 */
package com.km.cutpaste.memecreator.utils;

import android.content.Context;

import java.io.File;

public class CacheDirUtils {

    public static File getJsonFile(Context context, String filename) {
        File dir = new File(context.getFilesDir() + "/jsondir");
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, filename);
    }
}
