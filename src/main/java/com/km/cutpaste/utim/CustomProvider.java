package com.km.cutpaste.utim;

import android.net.Uri;

import java.io.File;

/**
 * Uri of a saved image, for the change notification the save tasks send after adding it to the
 * media store so open galleries refresh.
 */
public class CustomProvider {

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }
}
