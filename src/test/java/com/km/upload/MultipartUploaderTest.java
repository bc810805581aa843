package com.km.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.VolleyError;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServerRule;

/**
 * The face-on-a-meme upload (FaceSwapMemeTask's call): a picture without a face comes back as
 * status 474, the code MemeCreatorActivity answers with its face error screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultipartUploaderTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void pictureWithoutFaceGetsStatus474() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap plain = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final VolleyError[] failure = new VolleyError[1];
        MultipartUploader.uploadFile(app, error -> failure[0] = error, response -> { }, null,
                file.getPath(), 1, "https://work.example/FaceSwapMeme");
        for (int i = 0; i < 600 && failure[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(474, failure[0].networkResponse.statusCode);
    }
}
