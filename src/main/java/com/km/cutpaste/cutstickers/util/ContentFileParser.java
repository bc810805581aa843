package com.km.cutpaste.cutstickers.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.cutstickers.bean.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads contents.json, as StickerPackHelper.toJson writes it, back into packs.
 */
public class ContentFileParser {

    /**
     * Each pack gets the file's top-level store links, because the provider serves them per pack.
     * A file that is not such JSON throws IllegalStateException; the stream is closed either way.
     */
    public static List<StickerPack> parseStickerPackList(InputStream contentsInputStream) throws IOException, IllegalStateException {
        try (Reader reader = new InputStreamReader(contentsInputStream, StandardCharsets.UTF_8)) {
            PackInfo packInfo;
            try {
                packInfo = new Gson().fromJson(reader, PackInfo.class);
            } catch (JsonParseException e) {
                throw new IllegalStateException("contents.json is not valid", e);
            }
            if (packInfo == null || packInfo.sticker_packs == null) {
                throw new IllegalStateException("contents.json lists no sticker_packs");
            }
            for (StickerPack pack : packInfo.sticker_packs) {
                pack.setAndroidPlayStoreLink(packInfo.android_play_store_link);
                pack.setIosAppStoreLink(packInfo.ios_app_store_link);
                if (pack.getStickers() == null) {
                    pack.setStickers(new ArrayList<>());
                }
            }
            return packInfo.sticker_packs;
        }
    }
}
