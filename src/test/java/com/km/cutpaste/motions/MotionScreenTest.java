package com.km.cutpaste.motions;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Motion, opened from the AI cut result with "editimagepath": copies of the cut trail off both
 * sides of it (the centre mode it opens in), fading with distance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionScreenTest {

    @Test
    public void savesFadingCopiesOnBothSidesOfTheCut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionScreen.class);
        intent.putExtra("editimagepath", CutToolRun.writeCutSet());
        MotionScreen activity = Robolectric.buildActivity(MotionScreen.class, intent).setup().get();

        Bitmap saved = CutToolRun.save(activity);
        int w = saved.getWidth();
        int y = saved.getHeight() / 2;
        // The cut spans 40 to 80 of the photo's 200 columns; its nearest copies (20 to the left
        // and right of it) are opaque, farther ones fainter, and past them the photo's blue.
        int nearRight = Color.red(saved.getPixel(w * 45 / 100, y));
        int right = Color.red(saved.getPixel(w * 55 / 100, y));
        int farRight = Color.red(saved.getPixel(w * 75 / 100, y));
        int left = Color.red(saved.getPixel(w * 5 / 100, y));
        int blue = Color.red(CutToolRun.BLUE);
        assertTrue(CutToolRun.near(CutToolRun.RED, saved.getPixel(w * 15 / 100, y)));
        assertTrue(nearRight > right + 30 && right > farRight + 30 && farRight > blue + 20);
        assertTrue(left > blue + 20 && left < Color.red(CutToolRun.RED) - 20);
        assertTrue(CutToolRun.near(CutToolRun.BLUE, saved.getPixel(w * 90 / 100, y)));
    }

    @Test
    public void photoLoadedBeforeTheFirstLayoutIsStillShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotionScreen.class);
        intent.putExtra("editimagepath", CutToolRun.writeCutSet());
        ActivityController<MotionScreen> screen = Robolectric.buildActivity(MotionScreen.class, intent).create();
        // The load's result is delivered before the screen is first laid out.
        CutToolRun.idle();
        screen.start().resume().visible();

        Bitmap saved = CutToolRun.save(screen.get());
        assertTrue(CutToolRun.near(CutToolRun.RED, saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() / 2)));
    }
}
