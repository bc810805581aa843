package com.km.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServerRule;

/**
 * A face on a meme (MemeCreatorActivity's processFaceImage): FaceSwapMemeTask uploads the photo
 * and hands the server's meme, the template with the photo's face on it, to its listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapMemeTaskTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void faceLandsOnTheTemplate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A white photo with a red face in the middle.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(20, 20, 40, 40, red);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Bitmap[] meme = new Bitmap[1];
        final int[] error = {0};
        new FaceSwapMemeTask(activity, null, new FaceSwapMemeTask.FaceSwapListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                meme[0] = bitmap;
            }

            @Override
            public void onError(int errorCode) {
                error[0] = errorCode;
            }
        }, 1, file.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 600 && meme[0] == null && error[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, error[0]);
        assertNotNull(meme[0]);
        // Template 1 is 400x400 with a yellow disc for a face; the disc is now the photo's red face.
        assertEquals(400, meme[0].getWidth());
        assertEquals(Color.RED, meme[0].getPixel(200, 200));
    }
}
