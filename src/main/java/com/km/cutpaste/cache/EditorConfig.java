/*
 * Static, process-wide configuration and shared state for the editor: storage directory paths,
 * drawable id arrays, filename suffixes, and mutable holders for bitmaps, paste items and sticker
 * data. Every field is static, so all screens that read or write one share the same value for the
 * life of the process. The path strings are built once at class load from
 * Environment.getExternalStorageDirectory().
 */
package com.km.cutpaste.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.cutpaste.paste.PasteItem;
import com.km.cutpaste.stickers.StickerCategory;
import com.km.cutpaste.stickers.StickerItem;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EditorConfig {

    /**
     * Shared ArrayList with no synchronization, so any access from several threads needs outside
     * coordination.
     */
    public static ArrayList<PasteItem> pasteItems = new ArrayList<>();
    public static int cropLimit = 111;
    public static int thresholdPx = 30;
    /**
     * CutPhotoListViewerScreen lists the PNG files in this folder.
     */
    public static final String cutDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + "Cut";
    public static final String cutFaceDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + "CutFace";
    public static final String advanceCutDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";
    /**
     * Folder names starting with a dot follow the Unix convention for entries hidden from ordinary
     * listings.
     */
    public static final String stickerPackDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".StickerPack";

    public static final String contentFileDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".ContentFile";
    public static final String outputDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".Output";
    public static final String viewCreationDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".ViewCreation";
    public static final String stickersPathDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".Stickers_Path";
    public static final String faceCutDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".FaceCut";
    public static final String backgroundDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".background";
    public static final String faceSearchDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste" + File.separator + ".face_search";
    public static final String gifDir = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "PhotoCutPaste"+File.separator+".gif";

    /**
     * Parallel to filterNames: index i of one matches index i of the other, e.g. index 2 pairs
     * blackwhitebutton with "Black and White"; both hold six entries.
     */
    public static final int[] flipIcons = {R.drawable.verticalbutton, R.drawable.horizontalbutton, R.drawable.blackwhitebutton, R.drawable.oldphotobutton, R.drawable.sepiabutton, R.drawable.originalbutton};
    public static String[] filterNames = {"Flip Vertical", "Flip Horizontal", "Black and White", "Old Photo", "Sepia", "Original"};

    /**
     * Null until some screen sets it; a bitmap held here stays reachable until the field is
     * overwritten or cleared.
     */
    public static Bitmap workingBitmap = null;


    /**
     * Also null until assigned, and shared by every screen in the same way.
     */
    public static Bitmap backupBitmap = null;


    /**
     * Suffixes joined to file names to tell derived files apart from the source.
     */
    public static String cropSuffix = "_cropped";
    public static String trimSuffix = "_trimmed";
    public static String originalSuffix = "_original";
    public static String maskSuffix = "_mask";


    public static ArrayList<StickerCategory> stickerCategories = new ArrayList<StickerCategory>();
    /**
     * Each list entry maps a string key to its sticker items.
     */
    public static ArrayList<HashMap<String, ArrayList<StickerItem>>> stickerGroups = new ArrayList<HashMap<String, ArrayList<StickerItem>>>();

    /**
     * Ten texture drawables, numbered 1 through 10 in order.
     */
    public static int[] textureIds = {R.drawable.texture_1,R.drawable.texture_2,R.drawable.texture_3,R.drawable.texture_4,R.drawable.texture_5,R.drawable.texture_6,
    R.drawable.texture_7,R.drawable.texture_8,R.drawable.texture_9,R.drawable.texture_10};
    /**
     * Entry 0 is 0, which Android never assigns as a resource id, so callers must treat index 0
     * apart from the seven drawables.
     */
    public static int[] exposureBgIds = {0 ,R.drawable.exposure_bg_1 ,R.drawable.exposure_bg_2 ,R.drawable.exposure_bg_3 ,R.drawable.exposure_bg_4 ,R.drawable.exposure_bg_5 ,R.drawable.exposure_bg_6 ,R.drawable.exposure_bg_7 };
}
