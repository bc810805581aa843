package com.km.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import server.ReplacementServerRule;

/**
 * The AI cut's upload: the multipart POST that LaunchRequestHelper builds goes through Volley to
 * the AI-cut URL, and its answer, a label map, arrives as the bytes the cut decodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultipartRequestTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void aiCutUploadReturnsLabelMapOfThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 60x40 white picture with a red 20x10 object at (10, 5).
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Bitmap object = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        object.eraseColor(Color.RED);
        new Canvas(picture).drawBitmap(object, 10, 5, null);
        File file = new File(app.getCacheDir(), "mask.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same parts and header as LaunchRequestHelper.sendLaunchRequest.
        HashMap<String, File> files = new HashMap<>();
        files.put("file", file);
        Map<String, String> params = new HashMap<>();
        params.put("serverversion", "5");
        params.put("option", "1");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data");
        final byte[][] answer = new byte[1][];
        final Exception[] failure = new Exception[1];
        MultipartRequest request = new MultipartRequest("https://ml.photoapp.example/GrabcutImageMask",
                error -> failure[0] = error, response -> answer[0] = response, null, files, params, headers);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestQueue queue = Volley.newRequestQueue(app);
        queue.add(request);
        for (int i = 0; i < 600 && answer[0] == null && failure[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        queue.stop();
        assertEquals(null, failure[0]);
        assertNotNull(answer[0]);

        // AICutActivity.decodeImage reads the answer this way; the object has SegmentColors'
        // person colour, the rest is empty.
        Bitmap mask = BitmapFactory.decodeByteArray(answer[0], 0, answer[0].length);
        assertEquals(60, mask.getWidth());
        assertEquals(40, mask.getHeight());
        assertEquals(Color.rgb(192, 128, 128), mask.getPixel(15, 10));
        assertEquals(0, mask.getPixel(5, 5));
    }
}
