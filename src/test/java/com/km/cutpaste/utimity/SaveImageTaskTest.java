package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * An editor's save writes the picture as a JPEG to the camera folder, or to the folder the user
 * chose once there is one, and keeps a copy among "your creations" for an unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTaskTest {

    @Test
    public void savesToCameraFolderThenToChosenFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();

        File saved = save(activity);
        assertEquals(camera, saved.getParentFile());
        Bitmap back = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        int pixel = back.getPixel(5, 5);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        assertTrue(new File(EditorConfig.viewCreationDir, saved.getName()).exists());

        File chosen = new File(activity.getExternalFilesDir(null), "mine");
        chosen.mkdirs();
        activity.getSharedPreferences(activity.getString(R.string.app_name), 0).edit()
                .putString("save_folder_path", chosen.getPath()).commit();
        assertEquals(chosen, save(activity).getParentFile());
    }

    /** Runs the task as the editors do and returns the file its listener is handed. */
    private static File save(Activity activity) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File[] saved = new File[1];
        SaveImageTask task = new SaveImageTask(activity, picture, false, file -> saved[0] = file);
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return saved[0];
    }
}
