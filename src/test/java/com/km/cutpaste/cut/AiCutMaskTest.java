package com.km.cutpaste.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.cache.SegmentColors;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.upload.MultipartRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import server.ReplacementServerRule;

/**
 * The AI cut's way from a photo to a cut, step by step as AICutActivity runs it (upload, label
 * map, label filter, mask, clean-up, trim): the cut keeps the photo where the server's mask has the
 * object and is see-through elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutMaskTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void cutFollowsTheServersMask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A white 120x90 photo with a blue 40x30 object at (50, 30).
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(50, 30, 90, 60, blue);
        File upload = new File(app.getCacheDir(), "upload_original.png");
        try (FileOutputStream out = new FileOutputStream(upload)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The same parts and header as LaunchRequestHelper.sendLaunchRequest.
        HashMap<String, File> files = new HashMap<>();
        files.put("file", upload);
        HashMap<String, String> params = new HashMap<>();
        params.put("serverversion", "5");
        params.put("option", "1");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data");
        final byte[][] answer = new byte[1][];
        MultipartRequest request = new MultipartRequest("https://ml.photoapp.example/GrabcutImageMask",
                null, response -> answer[0] = response, null, files, params, headers);
        RequestQueue queue = Volley.newRequestQueue(app);
        queue.add(request);
        for (int i = 0; i < 600 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        queue.stop();
        assertNotNull(answer[0]);

        // decodeImage: the label map at the photo's size, its labels, the best one kept as a mask.
        Bitmap labels = BitmapFactory.decodeByteArray(answer[0], 0, answer[0].length);
        assertFalse(ImageUtils.isTransparent(labels));
        labels = BitmapScaler.scale(labels, photo.getWidth(), photo.getHeight(), BitmapScaler.ScaleMode.CROP);
        boolean[] present = new boolean[SegmentColors.categories.length];
        CutPhotoViewerScreen.findPresentLabels(labels, SegmentColors.categories, present);
        assertTrue(present[0]);
        assertFalse(present[9]);
        Bitmap person = SegmentColors.keepLabel(labels, SegmentColors.categories[0]);
        Bitmap masked = ImageUtils.applyMask(photo, person, photo.getWidth(), photo.getHeight());
        // removeBackground, then the trim the result screen shows and saves.
        int[] pixels = new int[120 * 90];
        masked.getPixels(pixels, 0, 120, 0, 0, 120, 90);
        pixels = AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixels, -1, -1, 120, 90, 15);
        Bitmap cleaned = Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888);
        Bitmap cut = ImageUtils.trimTransparent(cleaned);

        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                int alpha = Color.alpha(cleaned.getPixel(x, y));
                boolean inMask = labels.getPixel(x, y) == SegmentColors.colorOf("person");
                int dx = Math.max(Math.max(50 - x, x - 89), 0);
                int dy = Math.max(Math.max(30 - y, y - 59), 0);
                if (inMask && x > 52 && x < 87 && y > 32 && y < 57) {
                    // The photo's colour, a little see-through near the edge where the mask is
                    // blurred.
                    assertEquals("inside at " + x + "," + y, 0x0000FF, cleaned.getPixel(x, y) & 0xFFFFFF);
                    assertTrue("inside at " + x + "," + y, alpha > 128);
                } else if (!inMask && Math.max(dx, dy) > 16) {
                    assertEquals("outside at " + x + "," + y, 0, alpha);
                }
            }
        }
        // Trimmed to the object and the soft edge that the mask's blur leaves around it.
        assertTrue(cut.getWidth() >= 40 && cut.getWidth() <= 40 + 24);
        assertTrue(cut.getHeight() >= 30 && cut.getHeight() <= 30 + 24);
    }
}
