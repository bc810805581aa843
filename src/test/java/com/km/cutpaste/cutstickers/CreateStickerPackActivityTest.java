/*
 * Empties the cut folder and fills it with three solid red, green and blue 60x40 PNG cuts,
 * registers the sticker provider, then walks home screen, create screen and save screen by
 * building each next activity from the intent the previous one started. The checks cover both
 * hand-offs: the create screen passes three paths to the save screen, and the save writes the pack
 * folder with three .webp stickers at 512x512 before the save screen finishes.
 */
package com.km.cutpaste.cutstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A sticker pack from the sticker home: three cuts ticked in the grid go to the save screen, and
 * the named pack is written as 512x512 stickers with its tray icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateStickerPackActivityTest {

    @Test
    public void threeTickedCutsBecomeANamedPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CutToolRun.prepare();
        File cuts = new File(EditorConfig.cutDir);
        cuts.mkdirs();
        // Leftover files are removed so the grid lists only the three cuts written below, which
        // puts them at adapter positions 1 to 3.
        for (File left : cuts.listFiles()) {
            left.delete();
        }
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            Bitmap cut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            cut.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(cuts, "cut" + i + ".png"))) {
                cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // The app's start creates the provider the messaging app reads the packs from.
        Robolectric.setupContentProvider(StickerContentProvides.class, "com.km.cutpaste.cutstickers.provider.StickerContentProvides");
        StickerHomeScreen home = Robolectric.buildActivity(StickerHomeScreen.class).setup().get();
        home.findViewById(R.id.fabHome).performClick();
        // The fab only starts the create screen, so its intent is taken from the shadow and built
        // here, keeping whatever extras the home screen put on it.
        Intent create = shadowOf(home).getNextStartedActivity();
        CreateStickerPackActivity screen = Robolectric.buildActivity(CreateStickerPackActivity.class, create).setup().get();
        CutToolRun.idle();
        RecyclerView grid = screen.findViewById(R.id.list);
        // Robolectric runs no layout pass of its own; without this measure and layout the grid has
        // no view holders, and findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Position 0 is the "add stickers" tile.
        for (int i = 1; i <= 3; i++) {
            // Tapping each cut's photo ticks it, giving three ticked cuts.
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_photo).performClick();
        }
        screen.findViewById(R.id.btnDone).performClick();
        Intent save = shadowOf(screen).getNextStartedActivity();
        // The done button hands the ticked paths on under "extra_sticker_pack", one entry per
        // tick.
        assertEquals(3, save.getStringArrayListExtra("extra_sticker_pack").size());

        StickerSavepackScreen saveScreen = Robolectric.buildActivity(StickerSavepackScreen.class, save).setup().get();
        ((EditText) saveScreen.findViewById(R.id.edtStickerPack)).setText("Party");
        saveScreen.findViewById(R.id.btn_save).performClick();
        CutToolRun.idle();

        // The pack's folder takes the name typed into the save screen.
        File pack = new File(EditorConfig.stickerPackDir, "Party");
        int stickers = 0;
        for (File file : pack.listFiles()) {
            // Only .webp files are counted, so other files written into the pack folder do not
            // change the total.
            if (file.getName().endsWith(".webp")) {
                stickers++;
                Bitmap sticker = BitmapFactory.decodeFile(file.getPath());
                // Each sticker comes out 512x512 even though its source cut was 60x40.
                assertEquals(512, sticker.getWidth());
                assertEquals(512, sticker.getHeight());
            }
        }
        assertEquals(3, stickers);
        assertTrue(saveScreen.isFinishing());
    }
}
