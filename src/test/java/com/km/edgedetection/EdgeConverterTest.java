package com.km.edgedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utimity.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The manual cut's smart mode: the highlighter traced loosely around an object becomes a cut whose
 * edge is the object's edge, saved trimmed as the cut screen saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdgeConverterTest {

    private static int alphaAt(Bitmap bitmap, int radius) {
        // Along the row through the centre, right of it.
        return Color.alpha(bitmap.getPixel(100 + radius, 100));
    }

    @Test
    public void smartCutFollowsTheObjectNotTheStroke() throws Exception {
        // A white photo with a dark disc of radius 50 at its centre.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(Color.rgb(30, 30, 90));
        new Canvas(photo).drawCircle(100, 100, 50, dark);
        // The highlighter (as wide as EditorConfig.thresholdPx) goes round at radius 62, so its
        // band covers the disc's edge.
        Path stroke = new Path();
        stroke.addCircle(100, 100, 62, Path.Direction.CW);
        EditorConfig.thresholdPx = 30;

        Bitmap cut = EdgeConverter.convertImage(photo, stroke, new Rect(0, 0, 200, 200));

        assertTrue(alphaAt(cut, 0) > 250);
        assertTrue(alphaAt(cut, 42) > 200);
        // Outside the disc but inside the stroke the photo is dropped, apart from the soft edge.
        assertTrue("alpha " + alphaAt(cut, 60), alphaAt(cut, 60) < 32);
        assertEquals(0, alphaAt(cut, 90));
        assertEquals(0x1E1E5A, cut.getPixel(100, 100) & 0xFFFFFF);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1_trimmed.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageUtils.trimTransparent(cut).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The disc and its soft edge (the mask's blur adds up to 16 px a side); the area the
        // stroke encloses would give 124 px and the same edge.
        assertTrue("width " + saved.getWidth(), saved.getWidth() >= 100 && saved.getWidth() <= 132);
        assertTrue("height " + saved.getHeight(), saved.getHeight() >= 100 && saved.getHeight() <= 132);
        assertTrue(Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 250);
    }
}
