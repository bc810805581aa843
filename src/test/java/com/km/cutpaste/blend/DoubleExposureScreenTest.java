/*
 * Writes a cut PNG to app storage and opens the screen on it. It waits on the main looper until
 * the view holds the cut, then renders the view to compare a border pixel with a centre pixel. It
 * then clicks Save, waits for the started share intent, and decodes that intent's file to check it
 * against the rendered pixels. Loading and saving both finish through the main looper, so each
 * wait polls through runUntil.
 */
package com.km.cutpaste.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.MediaStoreTakingRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Double exposure as the cut list opens it ("imgPath"): the default background shows inside the
 * cut, and Save writes that picture and opens the share screen with it. The blend's own pixels
 * (alphas, colour) are ExposureViewTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleExposureScreenTest {

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms between tries, which
     * gives posted work about five seconds. The final assert fails the test if the condition is
     * still false.
     */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void theBackgroundFillsTheCutAndSaveWritesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreTakingRows under the MediaStore authority, so the save's MediaStore
        // calls resolve to it inside the test.
        Robolectric.setupContentProvider(MediaStoreTakingRows.class, MediaStore.AUTHORITY);
        // A cut: a red block in a transparent border.
        Bitmap cut = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 50; y++) {
            for (int x = 10; x < 50; x++) {
                cut.setPixel(x, y, Color.RED);
            }
        }
        File cutFile = new File(app.getFilesDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(cutFile)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, DoubleExposureScreen.class);
        intent.putExtra("imgPath", cutFile.getPath());
        final DoubleExposureScreen screen = Robolectric.buildActivity(DoubleExposureScreen.class, intent)
                .setup().get();
        final ExposureView view = screen.findViewById(R.id.sticker);
        runUntil(() -> view.hasStickers());

        Rect dest = view.getDestRect();
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int inside = shown.getPixel(dest.centerX(), dest.centerY());
        // The cut's transparent border shows the starting colour only, the cut something else.
        assertEquals(Color.BLACK, shown.getPixel(dest.left + 2, dest.top + 2));
        assertNotEquals(Color.BLACK, inside);

        shadowOf(screen).clickMenuItem(R.id.action_save);
        final Intent[] share = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue. Without the
        // share[0] != null short-circuit, runUntil's closing call would read null after the intent
        // had been taken.
        runUntil(() -> share[0] != null || (share[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertNotNull(saved);
        assertEquals(view.getWidth(), saved.getWidth());
        int savedInside = saved.getPixel(dest.centerX(), dest.centerY());
        // A 12-unit tolerance on red and blue absorbs small differences between the on-screen draw
        // and the re-decoded PNG; green is not compared.
        assertEquals(Color.red(inside), Color.red(savedInside), 12);
        assertEquals(Color.blue(inside), Color.blue(savedInside), 12);
        assertTrue(view.isSaved());
    }
}
