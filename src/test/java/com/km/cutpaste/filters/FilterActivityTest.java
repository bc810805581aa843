/*
 * Writes a 100 by 100 PNG, grey in its top 30 rows and black below, and opens FilterActivity on it
 * through the "url" extra. It then taps the vertical flip and the sepia buttons and checks the
 * saved picture. CutToolRun prepares the run, idles between steps and performs the save.
 */
package com.km.cutpaste.filters;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photo filters, opened from the tools menu with the picked photo's "url": a flip changes the
 * photo for good, a colour filter is laid over it, and the save holds both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    @Test
    public void savesThePhotoFlippedUpsideDownInSepia() throws Exception {
        CutToolRun.prepare();
        // Grey on top (30 of 100 rows), black below.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 100; x++) {
                photo.setPixel(x, y, Color.GRAY);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        intent.putExtra("url", file.getPath());
        intent.putExtra("licence", "");
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        CutToolRun.idle();
        // The buttons are found by drawable ids used as view ids. The idle after the flip lets the
        // flipped photo be in place before sepia is tapped.
        activity.findViewById(R.drawable.verticalbutton).performClick();
        CutToolRun.idle();
        activity.findViewById(R.drawable.sepiabutton).performClick();

        Bitmap saved = CutToolRun.save(activity);
        int h = saved.getHeight();
        // After the upside-down flip the grey band fills the bottom 30 rows, so row h/10 is black.
        // It stays dark under sepia, with red and blue both below 24.
        int top = saved.getPixel(saved.getWidth() / 2, h / 10);
        assertTrue(Integer.toHexString(top), Color.red(top) < 24 && Color.blue(top) < 24);
        // Row 9h/10 falls in the grey band. Sepia must tint it so that red exceeds green and green
        // exceeds blue, each by more than 10.
        int bottom = saved.getPixel(saved.getWidth() / 2, h * 9 / 10);
        assertTrue(Integer.toHexString(bottom), Color.red(bottom) > Color.green(bottom) + 10
                && Color.green(bottom) > Color.blue(bottom) + 10);
    }
}
