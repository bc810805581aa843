package com.km.cutpaste.colorpop;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.cutpaste.CutToolRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Colour pop, opened from the AI cut result: the photo in black and white with the cut in its own
 * colours over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPopActivityTest {

    @Test
    public void savesGreyPhotoWithTheCutInColour() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPopActivity.class);
        intent.putExtra("editimagepath", CutToolRun.writeCutSet());
        ColorPopActivity activity = Robolectric.buildActivity(ColorPopActivity.class, intent).setup().get();

        Bitmap saved = CutToolRun.save(activity);
        // The block's middle (60, 50 of 200x100) keeps its red; the blue background turns grey.
        int cut = saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() / 2);
        assertTrue(Integer.toHexString(cut), CutToolRun.near(CutToolRun.RED, cut));
        int background = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 4);
        assertTrue(Integer.toHexString(background), Math.abs(Color.red(background) - Color.blue(background)) < 12
                && Math.abs(Color.green(background) - Color.blue(background)) < 12);
    }
}
