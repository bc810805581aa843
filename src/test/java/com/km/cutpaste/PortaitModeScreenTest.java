package com.km.cutpaste;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Portrait mode, opened from the AI cut result with "editimagepath": the photo blurred behind
 * the cut, which stays sharp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortaitModeScreenTest {

    @Test
    public void savesTheCutSharpOverItsBlurredPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortaitModeScreen.class);
        intent.putExtra("editimagepath", CutToolRun.writeCutSet());
        PortaitModeScreen activity = Robolectric.buildActivity(PortaitModeScreen.class, intent).setup().get();

        Bitmap saved = CutToolRun.save(activity);
        // The block ends at x 80 of 200: just inside it the cut is still plain red, just outside
        // it the blurred photo mixes the block's red into the blue; far from it only blue.
        assertTrue(CutToolRun.near(CutToolRun.RED, saved.getPixel(78, 50)));
        int outside = saved.getPixel(82, 50);
        assertTrue(Integer.toHexString(outside), Color.red(outside) > Color.red(CutToolRun.BLUE) + 30);
        assertTrue(CutToolRun.near(CutToolRun.BLUE, saved.getPixel(150, 30)));
    }
}
