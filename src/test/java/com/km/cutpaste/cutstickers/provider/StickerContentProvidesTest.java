/*
 * Builds sticker packs from generated cut images with SaveStickerTask and reads them back through
 * StickerContentProvides and StickerPackLoader. setUp registers the provider once and builds an
 * AppCompatActivity that savePack hands to the task. savePack writes PNG cuts into
 * EditorConfig.cutDir and runs the task to completion. Its listener rebuilds the provider's URI
 * matcher, so later queries see the new pack. The tests cover the pack listing, sticker files and
 * pixels, the minimum sticker count, accumulation across repeated saves, and queries after the
 * contents file is removed.
 */
package com.km.cutpaste.cutstickers.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.StickerPackLoader;
import com.km.cutpaste.utimity.SaveStickerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A pack saved from cut images is what the messaging app reads back through the provider: the
 * pack in the metadata, its stickers, and each sticker file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerContentProvidesTest {
    /**
     * Has to equal the authority the provider is registered under in setUp, because the URIs built
     * by hand below start with it.
     */
    private static final String AUTHORITY = "com.km.cutpaste.cutstickers.provider.StickerContentProvides";
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // On a device the system creates the manifest's provider at start; here it is set up once.
        Robolectric.setupContentProvider(StickerContentProvides.class, AUTHORITY);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void savedPackIsListedAndItsStickersOpen() throws Exception {
        savePack("Cats", 3);

        ContentResolver resolver = app.getContentResolver();
        // The top-level content URI lists one row per pack, so a single saved pack gives a count
        // of 1.
        Cursor packs = resolver.query(StickerContentProvides.contentUri, null, null, null, null);
        assertEquals(1, packs.getCount());
        packs.moveToFirst();
        assertEquals("Cats", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
        // The tray icon name is the pack name with a "tray_" prefix and ".png" suffix: Cats gives
        // tray_Cats.png.
        assertEquals("tray_Cats.png", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));

        // The stickers/<pack> path lists one row per sticker, so savePack("Cats", 3) should give 3
        // rows.
        Cursor stickers = resolver.query(Uri.parse("content://" + AUTHORITY + "/stickers/Cats"), null, null, null, null);
        assertEquals(3, stickers.getCount());
        stickers.moveToFirst();
        String file = stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name"));
        // Opens the first listed sticker through the asset URI built from the pack name and that
        // row's file name.
        try (InputStream in = resolver.openInputStream(StickerPackLoader.stickerAssetUri("Cats", file))) {
            Bitmap sticker = BitmapFactory.decodeStream(in);
            // The 300 by 400 cut comes out 512 pixels wide.
            assertEquals(512, sticker.getWidth());
            // The cut's subject sits in the middle of the sticker, on a transparent background
            // (WEBP is lossy, so the red is only close).
            int middle = sticker.getPixel(256, 256);
            assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16);
            // Pixel 2,2 lies outside the red disc, so it must stay fully transparent.
            assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        }
        // The app's own loader reads the same URIs and checks the pack against the import rules.
        assertEquals(3, StickerPackLoader.loadStickerPacks(app).get(0).getStickers().size());
    }

    @Test
    public void packBelowTheMinimumFailsValidation() throws Exception {
        savePack("Dogs", 2);
        try {
            StickerPackLoader.loadStickerPacks(app);
            fail("a pack of two stickers passed");
        } catch (IllegalStateException e) {
            // Only a substring of the message is checked, so any wording that contains "sticker
            // count" passes.
            assertTrue(e.getMessage(), e.getMessage().contains("sticker count"));
        }
    }

    @Test
    public void stickersAddedToAPackAgainKeepTheEarlierOnes() throws Exception {
        for (int round = 0; round < 3; round++) {
            // Saves under the same pack name three times, with three cuts each round.
            savePack("Again", 3);
        }
        String[] files = new File(EditorConfig.stickerPackDir, "Again").list();
        int stickers = 0;
        for (String file : files) {
            if (file.endsWith(".webp")) {
                stickers++;
            }
        }
        // 3 rounds of 3 cuts give 9 webp files. The suffix filter ignores any other file in the
        // pack directory.
        assertEquals(9, stickers);
    }

    @Test
    public void withNoContentsFileAPackQueryIsEmpty() {
        // Removing the contents file and rebuilding the matcher leaves the provider with no pack
        // data. Both the metadata and the sticker queries for a known name must then return empty
        // cursors.
        new File(EditorConfig.contentFileDir, "contents.json").delete();
        StickerContentProvides.getInstance().rebuildUriMatcher();
        ContentResolver resolver = app.getContentResolver();
        assertEquals(0, resolver.query(Uri.parse("content://" + AUTHORITY + "/metadata/Cats"), null, null, null, null).getCount());
        assertEquals(0, resolver.query(Uri.parse("content://" + AUTHORITY + "/stickers/Cats"), null, null, null, null).getCount());
    }

    /** Makes cut images (a red disc on transparency) and saves them as a pack, as StickerSavepackScreen does. */
    private void savePack(String name, int count) throws Exception {
        File cutDir = new File(EditorConfig.cutDir);
        cutDir.mkdirs();
        ArrayList<String> cuts = new ArrayList<>();
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        for (int i = 0; i < count; i++) {
            Bitmap cut = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            // A disc of radius 120 centred at 150,200 leaves the corners of the 300 by 400 image
            // transparent.
            new Canvas(cut).drawCircle(150, 200, 120, paint);
            File file = new File(cutDir, name + "_cut" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            cuts.add(file.getAbsolutePath());
        }
        // The listener rebuilds the URI matcher for each saved file, so the new pack can be
        // queried once the task is done.
        SaveStickerTask task = new SaveStickerTask(activity, new SaveStickerTask.OnStickerSavedListener() {
            @Override
            public void onFileSaved(File file) {
                StickerContentProvides.getInstance().rebuildUriMatcher();
            }
        }, cuts, name, cuts.get(0));
        // execute starts the AsyncTask and get blocks until its background work ends. Idling the
        // main looper then runs what the task posts back there, including its post-execute step.
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
