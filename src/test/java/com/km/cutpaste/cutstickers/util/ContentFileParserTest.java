package com.km.cutpaste.cutstickers.util;

import static org.junit.Assert.assertEquals;

import com.km.cutpaste.cutstickers.bean.StickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The provider serves the store links per pack, though contents.json holds them once at the top.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFileParserTest {
    @Test
    public void copiesTopLevelStoreLinksIntoEachPack() throws Exception {
        String json = "{\"android_play_store_link\":\"https://play.example/app\",\"ios_app_store_link\":\"\","
                + "\"sticker_packs\":[{\"identifier\":\"Cats\",\"name\":\"Cats\",\"publisher\":\"p\","
                + "\"tray_image_file\":\"tray_Cats.png\",\"stickers\":[{\"image_file\":\"Cats0.webp\",\"emojis\":[\"a\"]}]}]}";
        List<StickerPack> packs = ContentFileParser.parseStickerPackList(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, packs.size());
        assertEquals("https://play.example/app", packs.get(0).androidPlayStoreLink);
        assertEquals("Cats0.webp", packs.get(0).getStickers().get(0).image_file);
    }

    @Test(expected = IllegalStateException.class)
    public void fileWithoutPacksIsRejected() throws Exception {
        ContentFileParser.parseStickerPackList(new ByteArrayInputStream("{\"sticker_packs\":".getBytes(StandardCharsets.UTF_8)));
    }
}
