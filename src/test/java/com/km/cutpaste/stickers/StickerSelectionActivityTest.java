/*
 * A Robolectric test of the sticker picker. It writes a category list of three stickers with a
 * file URL base into the cache folder, opens StickerSelectionActivity with that list's URL and
 * polls until the grid has an adapter. It then picks the first and third items, presses Done and
 * checks that the result is OK and that "StickerpathList" holds the two full URLs, base joined to
 * each file name.
 */
package com.km.cutpaste.stickers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A category's stickers are listed from its JSON, and the picked ones go back as
 * "StickerpathList", full URLs made of the list's base and each sticker's file.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSelectionActivityTest {
    @Test
    public void pickedStickersAreReturnedAsFullUrls() throws Exception {
        // The loader reads any URL; a file URL keeps the test off the network.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A directory's file URI ends with a slash, so base + "a.png" is already a full URL.
        String base = dir.toURI().toString();
        File list = new File(dir, "shapes.json");
        try (FileOutputStream out = new FileOutputStream(list)) {
            // The list gives the base once and each sticker's file name relative to it.
            out.write(("{\"base\":\"" + base + "\",\"stickers\":[{\"url\":\"a.png\"},{\"url\":\"b.png\"},{\"url\":\"c.png\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // As StickerCategoryActivity starts it for a tapped category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerSelectionActivity.class);
        intent.putExtra("filename", "Shapes");
        // The list's URL is the base plus its file name, read like any other URL.
        intent.putExtra("jsonPath", base + "shapes.json");
        ActivityController<StickerSelectionActivity> controller = Robolectric.buildActivity(StickerSelectionActivity.class, intent).setup();
        StickerSelectionActivity activity = controller.get();

        GridView grid = activity.findViewById(R.id.gridStickers);
        // The list loads off the main thread; polls up to 100 times, 50 ms apart, before giving
        // up.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 0 and 2 pick a.png and c.png, leaving b.png unpicked.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> urls = shadowOf(activity).getResultIntent().getStringArrayListExtra("StickerpathList");
        // Only the two picked stickers come back, a.png before c.png.
        assertEquals(2, urls.size());
        assertEquals(base + "a.png", urls.get(0));
        assertEquals(base + "c.png", urls.get(1));
    }
}
