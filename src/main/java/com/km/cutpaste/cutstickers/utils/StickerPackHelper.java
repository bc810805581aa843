package com.km.cutpaste.cutstickers.utils;

import com.google.gson.Gson;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.cutstickers.bean.Sticker;
import com.km.cutpaste.cutstickers.bean.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds contents.json from the pack folders SaveStickerTask writes, which is what the sticker
 * provider serves.
 */
public class StickerPackHelper {

    /** Publisher shown by the sticker app; it has no Context here, so the app name is fixed. */
    private static final String PUBLISHER = "Photo Cutout Editor";
    /** The sticker app wants one to three emojis per sticker; the user picks none, so one is given. */
    private static final String DEFAULT_EMOJI = "😀";

    /**
     * One pack per non-empty folder of EditorConfig.stickerPackDir, identified and named by the
     * folder name, because the provider opens stickerPackDir/identifier/file and the add intent
     * sends the folder name as the id. Its stickers are the folder's .webp files and its tray the
     * tray_&lt;name&gt;.png that SaveStickerTask writes.
     */
    public static PackInfo getPackInfo() {
        PackInfo packInfo = new PackInfo();
        packInfo.android_play_store_link = "";
        packInfo.ios_app_store_link = "";
        packInfo.sticker_packs = new ArrayList<>();

        File[] packDirs = new File(EditorConfig.stickerPackDir).listFiles();
        if (packDirs == null) {
            return packInfo;
        }
        Arrays.sort(packDirs);
        for (File packDir : packDirs) {
            String[] files = packDir.list();
            if (packDir.getName().endsWith(".nomedia") || files == null || files.length == 0) {
                continue;
            }
            Arrays.sort(files);
            String name = packDir.getName();
            StickerPack pack = new StickerPack(name, name, PUBLISHER, "tray_" + name + ".png", "", "", "", "");
            List<Sticker> stickers = new ArrayList<>();
            for (String file : files) {
                if (file.toLowerCase().endsWith(".webp")) {
                    stickers.add(new Sticker(file, Collections.singletonList(DEFAULT_EMOJI)));
                }
            }
            pack.setStickers(stickers);
            packInfo.sticker_packs.add(pack);
        }
        return packInfo;
    }

    public static String toJson(PackInfo packInfo) {
        return new Gson().toJson(packInfo);
    }
}
