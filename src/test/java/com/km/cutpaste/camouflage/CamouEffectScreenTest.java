package com.km.cutpaste.camouflage;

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

/**
 * Camouflage as the AI cut screen opens it (just the cut's "imgPath"): the cut is hidden in the
 * bundled ground, and Save writes that picture, trimmed to the ground, and opens the share screen
 * with it. The blend's own pixels (alpha, OVERLAY) are CamouEffectViewBlendTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamouEffectScreenTest {

    /** The camouflagebackground placeholder's colour. */
    private static final int GROUND = Color.rgb(0x6B, 0x8E, 0x23);
    private static final int CUT = Color.rgb(200, 150, 40);

    private static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void theCutHidesInTheGroundAndSaveWritesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreTakingRows.class, MediaStore.AUTHORITY);
        // A cut: an opaque block in a transparent border, as the AI cut saves it.
        Bitmap cut = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 50; y++) {
            for (int x = 10; x < 50; x++) {
                cut.setPixel(x, y, CUT);
            }
        }
        File cutFile = new File(app.getFilesDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(cutFile)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, CamouEffectScreen.class);
        intent.putExtra("imgPath", cutFile.getPath());
        final CamouEffectScreen screen = Robolectric.buildActivity(CamouEffectScreen.class, intent).setup().get();
        final CamouEffectView view = screen.findViewById(R.id.sticker);
        runUntil(() -> view.getBitmap() != null);

        // The cut stands on the ground's bottom edge, centred, half the ground wide.
        Rect ground = view.getBackgroundDest();
        int cutX = view.getWidth() / 2;
        int cutY = ground.bottom - ground.width() / 4;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int hidden = shown.getPixel(cutX, cutY);
        assertEquals(GROUND, shown.getPixel(ground.left + 2, ground.top + 2));
        assertNotEquals(GROUND, hidden);

        shadowOf(screen).clickMenuItem(R.id.action_save);
        final Intent[] share = new Intent[1];
        runUntil(() -> share[0] != null || (share[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageUrl"));
        assertNotNull(saved);
        // The transparent margins around the ground are trimmed off: the picture is the ground.
        assertEquals(ground.width(), saved.getWidth(), 2);
        int savedCut = saved.getPixel(cutX - ground.left, cutY - ground.top);
        assertEquals(Color.red(hidden), Color.red(savedCut), 12);
        assertEquals(Color.green(hidden), Color.green(savedCut), 12);
        assertEquals(Color.blue(hidden), Color.blue(savedCut), 12);
    }
}
