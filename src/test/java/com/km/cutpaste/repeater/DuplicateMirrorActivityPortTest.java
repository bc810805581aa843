/*
 * Robolectric tests for the portrait replicate screen, run in landscape unless a test overrides
 * the qualifiers. The first test picks a tall PNG through the landscape screen's gallery flow and
 * checks that the result starts DuplicateMirrorActivityPort. It then switches to portrait, builds
 * that screen from the captured intent and checks the saved picture for both the green photo and
 * the red cut. The other two tests build the portrait screen directly: one gives it a file that
 * cannot be decoded and expects it to finish with a toast, and one destroys it before its queued
 * background task has run.
 */
package com.km.cutpaste.repeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replicate on an own photo: a portrait photo picked as the background reopens the screen in its
 * portrait variant, which saves the copies on that photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class DuplicateMirrorActivityPortTest {

    @Test
    public void portraitBackgroundOpensThePortraitScreen() throws Exception {
        String cut = CutToolRun.writeCutSet();
        // 100 wide by 200 high, so the picked photo is taller than wide; that is the case that
        // sends the landscape screen to its portrait variant.
        Bitmap green = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Written to external storage so the path handed back in the fake gallery reply names a
        // real, decodable file.
        File photo = new File(Environment.getExternalStorageDirectory(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivity.class).putExtra("path", cut);
        DuplicateMirrorActivity landscape = Robolectric.buildActivity(DuplicateMirrorActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper before the gallery is opened.
        CutToolRun.idle();
        landscape.openGallery();
        // openGallery must have started an activity for result; its intent is passed back to
        // receiveResult so the reply reaches that request.
        ShadowActivity.IntentForResult gallery = shadowOf(landscape).getNextStartedActivityForResult();
        // The fake gallery reply carries the photo's file path under "path".
        shadowOf(landscape).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        CutToolRun.idle();
        // The reply should start the portrait screen rather than load the photo in place; the
        // started intent is kept so the portrait screen gets the same extras.
        Intent portrait = shadowOf(landscape).getNextStartedActivity();
        assertEquals(DuplicateMirrorActivityPort.class.getName(), portrait.getComponent().getClassName());

        // The portrait screen is locked to portrait.
        RuntimeEnvironment.setQualifiers("port");
        // Built only after the qualifiers switch, so the screen and its resources resolve as
        // portrait.
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, portrait).setup().get();
        Bitmap saved = CutToolRun.save(screen);
        assertTrue(saved.getHeight() > saved.getWidth());
        int greenPixels = 0;
        int cutPixels = 0;
        // Every second pixel in each direction is sampled and only counted against low thresholds,
        // so exact copy positions and sizes do not matter.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int p = saved.getPixel(x, y);
                // Green is tested first, so a pixel near both colours counts once, as green.
                if (CutToolRun.near(Color.GREEN, p)) {
                    greenPixels++;
                } else if (CutToolRun.near(CutToolRun.RED, p)) {
                    cutPixels++;
                }
            }
        }
        // The failure message reports both counts.
        assertTrue("green " + greenPixels + ", cut " + cutPixels, greenPixels > 100 && cutPixels > 20);
    }

    @Test
    @Config(qualifiers = "port")
    public void unreadableGalleryPhotoClosesTheScreenWithAMessage() throws Exception {
        // The file has a .jpg name but holds plain text, so it cannot be decoded as an image.
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a picture".getBytes());
        }
        // The screen is opened as for a file background, with the undecodable file as
        // "image_path".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", CutToolRun.writeCutSet())
                .putExtra("isFromResource", false)
                .putExtra("image_path", notAPhoto.getPath());
        DuplicateMirrorActivityPort screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent).setup().get();
        CutToolRun.idle();
        // After the looper has run, the failed load must have finished the screen and shown the
        // "unable to load photo" string as the latest toast.
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_unable_to_load_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "port")
    public void leavingWhileTheCopiesAreMadeLetsThemFinish() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateMirrorActivityPort.class)
                .putExtra("path", CutToolRun.writeCutSet());
        List<Runnable> pending = new ArrayList<>();
        // Each AsyncTask runnable is collected in pending instead of running, so the task started
        // during setup can be run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<DuplicateMirrorActivityPort> screen = Robolectric.buildActivity(DuplicateMirrorActivityPort.class, intent).setup();
        // The whole teardown happens while the task is still held back.
        screen.pause().stop().destroy();
        // The compose started at the first layout runs only now; it still has its background.
        pending.get(0).run();
        // Delivers whatever the task posted back to the main thread.
        CutToolRun.idle();

        // The destroyed screen's view is still laid out; drawing it into a bitmap of its own size
        // shows whether the copies reached it.
        View mirror = screen.get().findViewById(R.id.duplicate_mirror_view);
        Bitmap shown = Bitmap.createBitmap(mirror.getWidth(), mirror.getHeight(), Bitmap.Config.ARGB_8888);
        mirror.draw(new Canvas(shown));
        int cutPixels = 0;
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                cutPixels += CutToolRun.near(CutToolRun.RED, shown.getPixel(x, y)) ? 1 : 0;
            }
        }
        // The failure message is the count itself.
        assertTrue(String.valueOf(cutPixels), cutPixels > 20);
    }
}
