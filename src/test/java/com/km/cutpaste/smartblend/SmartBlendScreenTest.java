/*
 * Robolectric tests of the smart blend screen opened with a 200x100 blue background under "url"
 * and a 40x40 red cut under "cutPath". One test opens the cut list, recreates the screen and
 * checks that onOk still removes the list fragment. The other waits until the cut is on the
 * StickerView, reads the blended centre pixel, then presses Save and polls until the share screen
 * is started. It decodes the file named in that intent's "imageUrl" and checks that the picture is
 * the 2:1 background alone and keeps the same blended centre.
 */
package com.km.cutpaste.smartblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Smart blend as the AI cut screen opens it ("url" background, "cutPath" cut): the cut is laid
 * over the background, and Save writes that picture, trimmed to the background, and opens the
 * share screen with it. The blend's own pixels (opacity) are StickerViewTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartBlendScreenTest {

    /**
     * A blue unlike the red cut, so the blend at the centre differs from both.
     */
    private static final int BACKGROUND = Color.rgb(20, 60, 220);

    private static File png(Application app, String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds in all, then fails if the condition still does not hold.
     */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The AI cut screen's intent: a 2:1 background and a square red cut. */
    private static Intent blendIntent(Application app) throws Exception {
        File background = png(app, "background.png", solid(200, 100, BACKGROUND));
        File cut = png(app, "cut.png", solid(40, 40, Color.RED));
        Intent intent = new Intent(app, SmartBlendScreen.class);
        // The licence extra is present but null.
        intent.putExtra("licence", (String) null);
        intent.putExtra("url", background.getPath());
        intent.putExtra("cutPath", cut.getPath());
        return intent;
    }

    @Test
    public void theCutListStillClosesAfterTheScreenIsRecreated() throws Exception {
        ActivityController<SmartBlendScreen> controller =
                Robolectric.buildActivity(SmartBlendScreen.class, blendIntent(RuntimeEnvironment.getApplication())).setup();
        // Opens the cut list fragment; idling lets its transaction commit.
        controller.get().onPasteClicked();
        shadowOf(Looper.getMainLooper()).idle();
        // A rotation re-creates the screen with the list open.
        controller.recreate();
        SmartBlendScreen screen = controller.get();
        // onOk runs on the recreated screen, which must still find and close the restored list.
        screen.onOk();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_cut_list));
    }

    @Test
    public void theCutIsBlendedAtItsOpacityAndSaveWritesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreTakingRows as the MediaStore provider so the save has a provider to
        // insert into.
        Robolectric.setupContentProvider(MediaStoreTakingRows.class, MediaStore.AUTHORITY);
        // The save needs external storage write permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SmartBlendScreen screen = Robolectric.buildActivity(SmartBlendScreen.class, blendIntent(app)).setup().get();
        final StickerView view = screen.findViewById(R.id.sticker);
        // The cut is loaded off the main thread, so the test waits until the view holds an image.
        runUntil(() -> !view.getImages().isEmpty());

        // The cut is fitted, centred, into the background, which is fitted into the view.
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int blended = shown.getPixel(cx, cy);
        // The 2:1 background fills the width and is centred: with a 320x480 view it is 160 high,
        // with its top at (480 - 160) / 2 = 160.
        int backgroundTop = (view.getHeight() - view.getWidth() / 2) / 2;

        shadowOf(screen).clickMenuItem(R.id.action_save);
        final Intent[] share = new Intent[1];
        // Short-circuit keeps the first started intent once found, since getNextStartedActivity
        // removes it from the queue.
        runUntil(() -> share[0] != null || (share[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertNotNull(saved);
        // The margins around the background are trimmed off: the picture is the 2:1 background.
        assertEquals(view.getWidth(), saved.getWidth(), 2);
        assertEquals(view.getWidth() / 2, saved.getHeight(), 2);
        // The margin above the background was trimmed off, so the same spot sits backgroundTop
        // rows higher in the saved picture.
        int savedBlend = saved.getPixel(cx, cy - backgroundTop);
        // Red and blue must match the on-screen blend within 12 levels; green is not compared.
        assertEquals(Color.red(blended), Color.red(savedBlend), 12);
        assertEquals(Color.blue(blended), Color.blue(savedBlend), 12);
    }
}
