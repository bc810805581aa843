package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the cut tools' screen tests share: the cut set the AI cut screen leaves for a photo, and a
 * save run up to the picture ShareActivity is handed.
 */
public final class CutToolRun {

    /** The made photo: blue, with a red block (the cut's subject) in its left half. */
    public static final int BLUE = Color.rgb(30, 60, 200);
    public static final int RED = Color.rgb(220, 30, 30);
    private static final int W = 200;
    private static final int H = 100;
    /** The red block, in photo pixels: left, top, right, bottom. */
    private static final int[] BLOCK = {40, 20, 80, 80};

    private CutToolRun() {
    }

    /** The AsyncTasks of a run work on a thread of their own, one at a time. */
    public static void prepare() {
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread thread = new Thread(r);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Writes Cut/t_trimmed.png, AdvanceCut/t_cropped.png (the photo's size, clear outside the
     * block) and AdvanceCut/t_original.jpg, and returns the trimmed path the tools are opened with.
     */
    public static String writeCutSet() throws IOException {
        prepare();
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Bitmap cropped = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = BLOCK[1]; y < BLOCK[3]; y++) {
            for (int x = BLOCK[0]; x < BLOCK[2]; x++) {
                photo.setPixel(x, y, RED);
                cropped.setPixel(x, y, RED);
            }
        }
        Bitmap trimmed = Bitmap.createBitmap(cropped, BLOCK[0], BLOCK[1], BLOCK[2] - BLOCK[0], BLOCK[3] - BLOCK[1]);
        new File(EditorConfig.cutDir).mkdirs();
        new File(EditorConfig.advanceCutDir).mkdirs();
        String trimmedPath = EditorConfig.cutDir + "/t" + EditorConfig.trimSuffix + ".png";
        write(trimmed, trimmedPath, Bitmap.CompressFormat.PNG);
        write(cropped, EditorConfig.advanceCutDir + "/t" + EditorConfig.cropSuffix + ".png", Bitmap.CompressFormat.PNG);
        write(photo, EditorConfig.advanceCutDir + "/t" + EditorConfig.originalSuffix + ".jpg", Bitmap.CompressFormat.JPEG);
        return trimmedPath;
    }

    private static void write(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        }
    }

    /** Runs what the screen has posted (loads, effects) until nothing is left. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's save, and returns the saved picture that ShareActivity is opened with. */
    public static Bitmap save(Activity activity) {
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));
        assertTrue(saved != null);
        return saved;
    }

    /** Whether two colours match within JPEG's error. */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}
