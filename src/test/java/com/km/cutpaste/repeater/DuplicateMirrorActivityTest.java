/*
 * Robolectric tests for the landscape replicate screen. The first test writes a two-colour trimmed
 * cut into EditorConfig.cutDir and opens the screen with its path. It saves through
 * CutToolRun.save and scans one row to check the outermost coloured pixel on each side is red,
 * which holds only if the right-hand copy is mirrored. The other two match the portrait tests: an
 * undecodable "image_path" closes the screen with a toast, and a task held back by the overridden
 * AsyncTask executor still fills the view after destroy.
 */
package com.km.cutpaste.repeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replicate, opened from the cut list with the cut's "path" in landscape: copies of the cut in
 * rows on the first background, the left-hand ones as cut and the right-hand ones mirrored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class DuplicateMirrorActivityTest {

    @Test
    public void savesCopiesMirroredOnTheRight() throws Exception {
        // Runs before EditorConfig.cutDir is read below.
        CutToolRun.prepare();
        // A trimmed cut: red on its left half, yellow on its right.
        Bitmap cut = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 40; x++) {
                // Columns 0 to 19 are red and 20 to 39 yellow, so the cut has no left-right
                // symmetry and a mirrored copy is distinguishable.
                cut.setPixel(x, y, x < 20 ? Color.RED : Color.YELLOW);
            }
        }
        // Ensures the cut folder exists before the PNG is written into it.
        new File(EditorConfig.cutDir).mkdirs();
        // The file name joins the cut folder, "m" and trimSuffix, as the name of a trimmed cut.
        String path = EditorConfig.cutDir + "/m" + EditorConfig.trimSuffix + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivity.class);
        intent.putExtra("path", path);
        DuplicateMirrorActivity activity = Robolectric.buildActivity(DuplicateMirrorActivity.class, intent).setup().get();

        // The saved picture comes back as a bitmap for pixel checks.
        Bitmap saved = CutToolRun.save(activity);
        // Along a row through the copies the outermost colour on each side is red: the left copy
        // as cut (red, yellow), the right one mirrored (yellow, red).
        int y = saved.getHeight() * 6 / 10;
        // -1 means no match yet; first keeps the first red or yellow pixel, and last is
        // overwritten by every match, so it ends as the rightmost.
        int first = -1;
        int last = -1;
        for (int x = 0; x < saved.getWidth(); x++) {
            int p = saved.getPixel(x, y);
            if (CutToolRun.near(Color.RED, p) || CutToolRun.near(Color.YELLOW, p)) {
                last = p;
                // Set only on the first match and left alone afterwards.
                first = first == -1 ? p : first;
            }
        }
        // The colour is printed in hex if the check fails.
        assertTrue(Integer.toHexString(first), CutToolRun.near(Color.RED, first));
        assertTrue(Integer.toHexString(last), CutToolRun.near(Color.RED, last));
    }

    @Test
    public void unreadableGalleryPhotoClosesTheScreenWithAMessage() throws Exception {
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "notes-land.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a picture".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivity.class)
                .putExtra("path", CutToolRun.writeCutSet())
                .putExtra("isFromResource", false)
                .putExtra("image_path", notAPhoto.getPath());
        // Setup alone starts loading the background from "image_path".
        DuplicateMirrorActivity screen = Robolectric.buildActivity(DuplicateMirrorActivity.class, intent).setup().get();
        CutToolRun.idle();
        // After idling, the failed load has finished the screen and shown the "unable to load
        // photo" toast.
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheCopiesAreMadeLetsThemFinish() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivity.class)
                .putExtra("path", CutToolRun.writeCutSet());
        List<Runnable> pending = new ArrayList<>();
        // The runnables queue up in pending instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<DuplicateMirrorActivity> screen = Robolectric.buildActivity(DuplicateMirrorActivity.class, intent).setup();
        // The screen is torn down while its compose task is still queued.
        screen.pause().stop().destroy();
        // The compose started at the first layout runs only now; it still has its background.
        pending.get(0).run();
        // Delivers the task's results posted to the main looper.
        CutToolRun.idle();

        // The view is drawn at its laid-out size to check that the copies reached it after
        // destroy.
        View mirror = screen.get().findViewById(R.id.duplicate_mirror_view);
        Bitmap shown = Bitmap.createBitmap(mirror.getWidth(), mirror.getHeight(), Bitmap.Config.ARGB_8888);
        mirror.draw(new Canvas(shown));
        int cutPixels = 0;
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                cutPixels += CutToolRun.near(CutToolRun.RED, shown.getPixel(x, y)) ? 1 : 0;
            }
        }
        // At least 21 of the sampled pixels must be near the cut's red.
        assertTrue(String.valueOf(cutPixels), cutPixels > 20);
    }
}
