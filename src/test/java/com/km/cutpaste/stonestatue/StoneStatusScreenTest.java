package com.km.cutpaste.stonestatue;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Switch;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stone statue, opened from the AI cut result with "imgPath": the cut turned to stone (or,
 * switched, gold) over its photo, in the cut's own shape, so the photo still shows around it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoneStatusScreenTest {

    @Test
    public void savesStoneThenGoldInTheCutsShapeOverThePhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoneStatusScreen.class);
        intent.putExtra("imgPath", CutToolRun.writeCutSet());
        StoneStatusScreen activity = Robolectric.buildActivity(StoneStatusScreen.class, intent).setup().get();

        Bitmap stone = CutToolRun.save(activity);
        int w = stone.getWidth();
        int h = stone.getHeight();
        // The block's middle (60, 50 of 200x100) is stone grey; beside it (100, 50) the photo.
        int p = stone.getPixel(w * 3 / 10, h / 2);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.blue(p)) < 24);
        assertTrue(CutToolRun.near(CutToolRun.BLUE, stone.getPixel(w / 2, h / 2)));

        ((Switch) activity.findViewById(R.id.switch_effects)).setChecked(true);
        Bitmap gold = CutToolRun.save(activity);
        int g = gold.getPixel(w * 3 / 10, h / 2);
        assertTrue(Integer.toHexString(g), Color.red(g) > Color.green(g) && Color.green(g) > Color.blue(g) + 20);
        assertTrue(CutToolRun.near(CutToolRun.BLUE, gold.getPixel(w / 2, h / 2)));
    }

    @Test
    public void photoLoadedBeforeTheFirstLayoutIsStillShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoneStatusScreen.class);
        intent.putExtra("imgPath", CutToolRun.writeCutSet());
        ActivityController<StoneStatusScreen> screen = Robolectric.buildActivity(StoneStatusScreen.class, intent).create();
        // The load's result is delivered before the screen is first laid out.
        CutToolRun.idle();
        screen.start().resume().visible();

        Bitmap saved = CutToolRun.save(screen.get());
        assertTrue(CutToolRun.near(CutToolRun.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
    }
}
