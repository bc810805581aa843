package com.km.cutpaste.utimity;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.cache.EditorConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectFileStore {
    private static final String TAG = "r";
    public static String collectionsFile = "collections.data";
    public static String faceSwapFile = "face_swap.data";
    public static String adsInfoFile = "ads_info.data";
    public static String popularFaceInfoFile = "popular_face_info.data";

    /**
     * Writes the given serializable to a private app file to be read later.
     *
     * @param ctx  App context
     * @param obj  Serializable that you want to save
     * @param path where the file will be stored
     */
    public static <T extends Serializable> void saveSerializable(Context ctx, T obj, String path) {
        try {
            try (FileOutputStream fileOut = ctx.openFileOutput(path, Context.MODE_PRIVATE);
                 ObjectOutputStream outStream = new ObjectOutputStream(fileOut)) {
                outStream.writeObject(obj);
                outStream.close();
                fileOut.close();
            }
        } catch (IOException ex) {
            Log.v(TAG, "saveSerializable failed", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Reads the object in the private app file at the given path. Returns null if
     * unable to load the object.
     *
     * @param ctx  application context
     * @param path to the file to load
     * @return the read object or null.
     */
    public static <T extends Serializable> T readSerializable(Context ctx, String path) {
        T list = null;
        try {
            try (FileInputStream fis = ctx.openFileInput(path);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                list = (T) ois.readObject();
                ois.close();
                fis.close();
            }
        } catch (IOException | ClassNotFoundException ex) {
            Log.v(TAG, "readSerializable failed", ex);
            Crashlytics.logException(ex);
        }
        return list;
    }

    /**
     * Writes the given serializable to a file in the output directory to be read later.
     *
     * @param ctx      App context
     * @param obj      that you want to save
     * @param fileName where the file will be stored
     */
    public static <T extends Serializable> void saveSerializableExternal(Context ctx, T obj, String fileName) {
        try {
            File tempDir = new File(EditorConfig.outputDir);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            File file = new File(tempDir, fileName);
            try (FileOutputStream fileOut = new FileOutputStream(file);
                 ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                out.writeObject(obj);
                out.close();
                fileOut.close();
            }
        } catch (IOException ex) {
            Log.v(TAG, "saveSerializableInExternal failed", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Reads the object in the given file of the output directory. Returns null if
     * unable to load the object.
     *
     * @param ctx      application context
     * @param fileName of the file to load
     * @return the read object or null.
     */
    public static <T extends Serializable> T readSerializableExternal(Context ctx, String fileName) {
        T list = null;
        try {
            File tempDir = new File(EditorConfig.outputDir);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            File file = new File(tempDir, fileName);

            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                list = (T) ois.readObject();
                ois.close();
                fis.close();
            }
        } catch (IOException | ClassNotFoundException ex) {
            Log.v(TAG, "readSerializableInExternal failed", ex);
            Crashlytics.logException(ex);
        }
        return list;
    }

}
