package com.km.cutpaste.cloneeffect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.km.cutpaste.CutToolRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Clone, opened from the AI cut result with "imgPath": the screen opens with one copy of the cut
 * stamped beside it on its photo, and the save holds both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloneEffectActivityTest {

    @Test
    public void savesThePhotoWithASameSizeCopyRightOfTheCut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloneEffectActivity.class);
        intent.putExtra("imgPath", CutToolRun.writeCutSet());
        CloneEffectActivity activity = Robolectric.buildActivity(CloneEffectActivity.class, intent).setup().get();

        Bitmap saved = CutToolRun.save(activity);
        // Along the middle row: the cut's red block, then blue, then its copy, as wide.
        List<int[]> runs = new ArrayList<>();
        int y = saved.getHeight() / 2;
        for (int x = 0; x < saved.getWidth(); x++) {
            boolean red = CutToolRun.near(CutToolRun.RED, saved.getPixel(x, y));
            if (red && (runs.isEmpty() || runs.get(runs.size() - 1)[1] != x - 1)) {
                runs.add(new int[]{x, x});
            } else if (red) {
                runs.get(runs.size() - 1)[1] = x;
            }
        }
        assertEquals(2, runs.size());
        assertEquals(saved.getWidth() / 5, runs.get(0)[0], 3);
        assertEquals(runs.get(0)[1] - runs.get(0)[0], runs.get(1)[1] - runs.get(1)[0], 3);
    }
}
