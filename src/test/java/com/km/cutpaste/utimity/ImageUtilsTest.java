package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Cuts are trimmed to their visible part by the native library, and saved images go to the folder
 * the user chose or else to the camera folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void trimsTransparentBorder() {
        Bitmap cut = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        for (int y = 3; y < 6; y++) {
            for (int x = 2; x < 6; x++) {
                cut.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap trimmed = ImageUtils.trimTransparent(cut);
        assertEquals(4, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        assertEquals(Color.GREEN, trimmed.getPixel(0, 0));
        assertEquals(Color.GREEN, trimmed.getPixel(3, 2));
    }

    @Test
    public void savesToChosenFolderElseCamera() {
        Context context = RuntimeEnvironment.getApplication();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(dcim, "Camera");
        camera.mkdirs();
        assertEquals(camera, ImageUtils.getSaveDirectory(context));

        File chosen = new File(context.getExternalFilesDir(null), "mine");
        chosen.mkdirs();
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit()
                .putString("save_folder_path", chosen.getPath()).commit();
        assertEquals(chosen, ImageUtils.getSaveDirectory(context));
    }
}
