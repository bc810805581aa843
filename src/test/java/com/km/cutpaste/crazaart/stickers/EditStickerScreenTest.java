package com.km.cutpaste.crazaart.stickers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Stickers picked from the layer list come into the template collage at 400 px, shrunk into
 * the canvas and centred; backing out takes them out again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStickerScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedStickerIsCentredInTheCanvasAndBackRemovesIt() throws Exception {
        Bitmap sticker = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.BLUE);
        File file = folder.newFile("sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollageSession.getInstance().reset();
        CollageSession.getInstance().setCanvasBounds(new RectF(0, 0, 200, 300));

        // As LayerListActivity forwards the sticker picker's result.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStickerScreen.class);
        intent.putExtra("stickerPath", paths);
        EditStickerScreen screen =
                Robolectric.buildActivity(EditStickerScreen.class, intent).setup().get();
        // The stickers load on a worker and are added on the main thread.
        for (int i = 0; i < 300 && CollageSession.getInstance().getObjects().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, CollageSession.getInstance().getObjects().size());
        ImageElement added = (ImageElement) CollageSession.getInstance().getObjects().get(0);
        // 400x400 in a 200x300 canvas: 200x200, centred at 150.
        assertEquals(0, added.getLeft(), 1);
        assertEquals(200, added.getRight(), 1);
        assertEquals(50, added.getTop(), 1);
        assertEquals(250, added.getBottom(), 1);

        screen.onBackPressed();
        assertEquals(0, CollageSession.getInstance().getObjects().size());
    }
}
