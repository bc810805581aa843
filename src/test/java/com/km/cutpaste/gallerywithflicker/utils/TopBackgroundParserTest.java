package com.km.cutpaste.gallerywithflicker.utils;

import static org.junit.Assert.assertEquals;

import com.km.cutpaste.gallerywithflicker.bean.TopBackground;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import server.ReplacementServerRule;

/**
 * The top backgrounds list: ServiceHandler's GET of the URL TopBackgroundsFragment names reaches
 * the CDN, and the list is read by type, as the four background tabs ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBackgroundParserTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void fetchesTheListByType() {
        HashMap<String, ArrayList<TopBackground>> backgrounds = TopBackgroundParser.fetchTopBackgrounds(
                "https://cdn.example/backgrounds/topbackgrounds/topbackground.json");
        assertEquals(4, backgrounds.size());
        TopBackground forest = backgrounds.get("Forest").get(0);
        assertEquals("https://cdn.example/backgrounds/topbackgrounds/", forest.baseUrl);
        assertEquals("forest/image1.png", forest.images.get(0).image);
    }
}
