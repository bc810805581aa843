/*
 * Robolectric tests that drive CropperLibMainActivity with a generated three-stripe PNG and then
 * read the static CropFragment.croppedBitmap after done or back is tapped. knownPicture writes the
 * picture to the app cache and returns a file Uri to put on the intent. cropAndFinish builds the
 * screen, taps done and checks that the screen is closing. Because croppedBitmap is static and
 * shared, each test reads it straight after its own crop, and the back test seeds it beforehand so
 * that a null can only come from the back tap.
 */
package com.km.cropperlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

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
 * The collage screens crop a picked photo to their frame's aspect and read the crop from
 * CropFragment.croppedBitmap once the cropper returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperLibMainActivityTest {

    /** A 300x100 picture: red left third, green middle, blue right third. */
    private Uri knownPicture() throws Exception {
        // 300x100 picture, so the full width holds three bands of 100 pixels each.
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                // x / 100 picks the band by integer division: x = 0..99 gives index 0 (red),
                // 100..199 gives green, 200..299 gives blue; for example x = 150 gives 1, green.
                bitmap.setPixel(x, y, colors[x / 100]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "known.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact-colour assertions below can compare with ==, with no
            // tolerance.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, set as the intent's data, is the only way the picture reaches the cropper.
        return Uri.fromFile(file);
    }

    private Activity cropAndFinish(Intent intent) {
        // setup() runs create, start and resume, so the done button exists and is laid out before
        // it is clicked.
        Activity activity = Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_done).performClick();
        // A finishing screen shows that done both stored the crop and closed.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void cropsToTheCallersAspect() throws Exception {
        // As BackgroundFragment asks: a 2:1 frame and a rectangle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class)
                .setData(knownPicture())
                .putExtra("ASPECT_WIDTH", 2)
                .putExtra("ASPECT_HEIGHT", 1)
                .putExtra("extra_cropper_rect", true);
        Activity activity = cropAndFinish(intent);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap crop = CropFragment.croppedBitmap;
        // The largest centred 2:1 window: x 50..250 of the picture.
        assertEquals(200, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // Crop x 10 is picture x 60, which is in the red band; crop x 100 is picture x 150 (green)
        // and crop x 190 is picture x 240 (blue). So the window is centred, not anchored at the
        // left.
        assertEquals(Color.RED, crop.getPixel(10, 50));
        assertEquals(Color.GREEN, crop.getPixel(100, 50));
        assertEquals(Color.BLUE, crop.getPixel(190, 50));
    }

    @Test
    public void ovalCropLeavesCornersTransparent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class)
                .setData(knownPicture())
                .putExtra("extra_cropper_oval", true);
        // No aspect extras are given, so the crop keeps the full 300 pixel width.
        cropAndFinish(intent);

        Bitmap crop = CropFragment.croppedBitmap;
        assertEquals(300, crop.getWidth());
        // Pixel (0,0) lies outside the oval, so its alpha must be 0; the centre (150,50) lies
        // inside it, in the green band.
        assertEquals(0, Color.alpha(crop.getPixel(0, 0)));
        assertEquals(Color.GREEN, crop.getPixel(150, 50));
    }

    @Test
    public void backLeavesNoCrop() throws Exception {
        CropFragment.croppedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperLibMainActivity.class)
                .setData(knownPicture());
        Activity activity = Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_back).performClick();
        assertNull(CropFragment.croppedBitmap);
    }
}
