package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The screens cast Glide's request manager to AppRequestManager and load images through it, as
 * CreateStickerPackActivity does when it turns a picked sticker into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideUtilsTest {
    @Test
    public void requestManagerIsTheAppsAndLoadsAFileAsBitmap() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final AppRequestManager manager = GlideUtils.with(RuntimeEnvironment.getApplication());
        assertTrue(manager.asBitmap() instanceof AppRequestBuilder);
        // Glide refuses blocking loads on the main thread, so the load runs on a worker as in the app.
        Future<Bitmap> loaded = Executors.newSingleThreadExecutor().submit(
                () -> manager.asBitmap().load(file.getAbsolutePath()).submit().get());
        Bitmap bitmap = loaded.get(30, TimeUnit.SECONDS);
        assertEquals(40, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(20, 15));
    }
}
