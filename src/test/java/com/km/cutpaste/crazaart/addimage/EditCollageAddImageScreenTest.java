/*
 * Writes a 400x200 yellow PNG to a temporary folder, resets the shared CollageSession singleton,
 * gives it a 200x300 canvas, then starts EditCollageAddImageScreen with the file path in the
 * "image_path" extra. The assertions read the session afterwards: one keep-ratio ImageElement with
 * fitted bounds and a locked session, then an empty object list once onBackPressed has run. The
 * reset has to come before the screen starts, because getInstance hands back one session object
 * that earlier code may already have filled.
 */
package com.km.cutpaste.crazaart.addimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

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

/**
 * An image added to the template collage keeps its shape, shrunk into the canvas and centred;
 * backing out takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCollageAddImageScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageIsFittedIntoTheCanvasAndBackRemovesIt() throws Exception {
        // Wider than tall (2:1), so in a 200 wide, 300 tall canvas the width is the side that
        // limits the fit.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollageSession.getInstance().reset();
        // These bounds are the area the screen fits the added image into.
        CollageSession.getInstance().setCanvasBounds(new RectF(0, 0, 200, 300));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageAddImageScreen.class);
        intent.putExtra("image_path", file.getPath());
        EditCollageAddImageScreen screen =
                Robolectric.buildActivity(EditCollageAddImageScreen.class, intent).setup().get();

        assertEquals(1, CollageSession.getInstance().getObjects().size());
        ImageElement added = (ImageElement) CollageSession.getInstance().getObjects().get(0);
        assertTrue(added.isKeepRatio());
        // 400x200 in a 200x300 canvas: 200x100, centred at 150.
        assertEquals(0, added.getLeft(), 1);
        assertEquals(200, added.getRight(), 1);
        // Scale is 200 / 400 = 0.5, so the height becomes 100; centred at 150, the top is 150 - 50
        // = 100 and the bottom 150 + 50 = 200, each within a delta of 1 for rounding.
        assertEquals(100, added.getTop(), 1);
        assertEquals(200, added.getBottom(), 1);
        // The locked state is checked while the screen is still open, before backing out.
        assertTrue(CollageSession.getInstance().isLocked());

        // Backing out must remove the element this screen added, leaving the list empty as the
        // reset left it.
        screen.onBackPressed();
        assertEquals(0, CollageSession.getInstance().getObjects().size());
    }
}
