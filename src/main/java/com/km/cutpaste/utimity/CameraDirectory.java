/*
 * Picks a folder of camera photos: DCIM/Camera when it exists, otherwise the DCIM subdirectory
 * with the most entries, otherwise the public Pictures directory.
 */
package com.km.cutpaste.utimity;

import android.os.Environment;

import java.io.File;

public class CameraDirectory {

    public static File getCameraDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File devDir = new File(dcim, "Camera");
        if (devDir.exists() && devDir.isDirectory())
            return devDir;
        File file = null;
        //find the directory that has most files.
        File[] files = dcim.listFiles();
        if (files != null && files.length > 0) {
            int filesNo = 0;
            for (int i = 0; i < files.length; i++) {
                File f = files[i];

                if (f.isDirectory()) {
                    File[] subFiles = f.listFiles();
                    // The count must strictly exceed the best so far, so empty folders are never
                    // chosen and ties keep the first listed; e.g. folders with 3 and 5 entries
                    // pick the 5. Names are compared case-insensitively.
                    if (subFiles != null && subFiles.length > filesNo
                            && !f.getName().equalsIgnoreCase(".thumbnails")
                            && !f.getName().equalsIgnoreCase("Facebook")) {
                        filesNo = subFiles.length;
                        file = f;
                    }
                }
            }
        }
        if (file != null)
            return file;
        else
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }


}
