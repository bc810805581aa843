/*
 * Writes a pack folder named "Four" holding four empty .webp files, opens the edit screen on it by
 * that name, and taps the close button on the first grid item twice. One deletion takes the pack
 * from four to three; the second tap must be refused.
 */
package com.km.cutpaste.cutstickers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Editing a sticker pack: a sticker's close button deletes it, but never below the pack's
 * minimum of three stickers.
 */
@RunWith(RobolectricTestRunner.class)
public class EditStickerPackScreenTest {

    @Test
    public void deletesDownToTheMinimumOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CutToolRun.prepare();
        File pack = new File(EditorConfig.stickerPackDir, "Four");
        pack.mkdirs();
        for (int i = 0; i < 4; i++) {
            new File(pack, "sticker" + i + ".webp").createNewFile();
        }
        Intent intent = new Intent(app, EditStickerPackScreen.class).putExtra("extra_sticker_pack_name", "Four");
        EditStickerPackScreen screen = Robolectric.buildActivity(EditStickerPackScreen.class, intent).setup().get();
        CutToolRun.idle();
        RecyclerView grid = screen.findViewById(R.id.list);

        // Grid layout is redone before every tap because a deletion changes the adapter, and the
        // next lookup needs view holders for the new contents.
        for (int tap = 0; tap < 2; tap++) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 2000);
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgClose).performClick();
        }
        // Two accepted deletions would leave 2 files, so 3 shows that the second tap was turned
        // down at the minimum.
        assertEquals(3, pack.list().length);
    }
}
