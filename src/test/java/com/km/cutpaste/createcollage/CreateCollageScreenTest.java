/*
 * Runs the free collage screen end to end under Robolectric and checks what ends up in its saved
 * output. Each test grants storage write permission, calls CutToolRun.prepare, builds
 * CreateCollageScreen and calls CutToolRun.idle. It then clicks one button and answers the
 * activity that click started for a result with a path or path-list extra, and saves through
 * CutToolRun.save. The saved bitmap is sampled on a grid and must hold enough pixels near the
 * added item's colour. Counting hits rather than testing one pixel leaves the item's position and
 * size open.
 */
package com.km.cutpaste.createcollage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.GifEncoder;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.ReplacementServerRule;

/**
 * Free collage from the home screen: a photo opened from the collage's options lands on the
 * texture, and the save holds it; so does a sticker picked from the sticker server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCollageScreenTest {
    /**
     * Shared by all three tests of the class rather than restarted for each.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void openedPhotoIsInTheSavedCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last AI-cut enable date is set to now before MainActivity is built; the other two
        // tests skip the home screen and leave it unset.
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
        CutToolRun.prepare();
        Bitmap magenta = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        // The photo is written to external storage, the location the permission above allows
        // writing to.
        File photo = new File(Environment.getExternalStorageDirectory(), "magenta.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_create_collage).performClick();
        // The intent the home button started is used to build the collage screen, so whatever
        // extras the button puts on it reach the screen.
        Intent collage = shadowOf(home).getNextStartedActivity();
        CreateCollageScreen screen = Robolectric.buildActivity(CreateCollageScreen.class, collage).setup().get();
        CutToolRun.idle();
        // Open image starts an activity for a result; the test answers it with a "path" extra
        // naming the photo, as the picker would.
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

        // Sampling every 4 px each way, each hit stands for about a 4x4 block, so more than 100
        // hits means roughly 1600 or more magenta pixels.
        Bitmap saved = CutToolRun.save(screen);
        int magentaPixels = 0;
        for (int y = 0; y < saved.getHeight(); y += 4) {
            for (int x = 0; x < saved.getWidth(); x += 4) {
                // near is used rather than exact equality, so a saved pixel that differs slightly
                // from pure magenta still counts.
                if (CutToolRun.near(Color.MAGENTA, saved.getPixel(x, y))) {
                    magentaPixels++;
                }
            }
        }
        // The hit count is the failure message, so a failing run shows how many samples matched.
        assertTrue(String.valueOf(magentaPixels), magentaPixels > 100);
    }

    @Test
    public void pickedServerStickerIsInTheSavedCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CutToolRun.prepare();
        // This screen is built with no intent, unlike the first test, which came through the home
        // button.
        CreateCollageScreen screen = Robolectric.buildActivity(CreateCollageScreen.class).setup().get();
        CutToolRun.idle();
        screen.findViewById(R.id.imageViewSticker).performClick();
        ShadowActivity.IntentForResult stickers = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        // The picked sticker is a server URL, not a local file, and returns under the
        // "StickerpathList" key.
        picked.add("https://cdn3.example/stickers/v1/shapes/red_circle.png");
        shadowOf(screen).receiveResult(stickers.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", picked));

        Bitmap saved = CutToolRun.save(screen);
        int redPixels = 0;
        // Sampling every 2 px, more than 10 hits means roughly 40 or more pixels near the
        // sticker's red, rgb(229, 57, 53).
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                if (CutToolRun.near(Color.rgb(229, 57, 53), saved.getPixel(x, y))) {
                    redPixels++;
                }
            }
        }
        assertTrue(String.valueOf(redPixels), redPixels > 10);
    }

    @Test
    public void pickedGifIsInTheSavedCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CutToolRun.prepare();
        // A GIF of two frames, red then blue, as the GIF screens hand back.
        File gif = new File(Environment.getExternalStorageDirectory(), "picked.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // start, each addFrame and finish are all handed the same stream; both frames are
            // 60x60 of a single colour.
            GifEncoder encoder = new GifEncoder();
            encoder.start(out, -1, -1);
            for (int color : new int[]{Color.RED, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                encoder.addFrame(out, frame);
            }
            encoder.finish(out);
        }
        CreateCollageScreen screen = Robolectric.buildActivity(CreateCollageScreen.class).setup().get();
        CutToolRun.idle();
        // The GIF comes back under the "gifPath" key.
        screen.findViewById(R.id.imageViewGif).performClick();
        ShadowActivity.IntentForResult gifs = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gifs.intent, Activity.RESULT_OK, new Intent().putExtra("gifPath", gif.getPath()));

        // The saved GIF starts on the picked one's first frame.
        Bitmap saved = CutToolRun.save(screen);
        // Because the save begins on the first frame, red samples must appear; blue is not looked
        // for.
        int redPixels = 0;
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                if (CutToolRun.near(Color.RED, saved.getPixel(x, y))) {
                    redPixels++;
                }
            }
        }
        assertTrue(String.valueOf(redPixels), redPixels > 10);
    }
}
