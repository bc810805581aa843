package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.CloudConsentDialogs;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServerRule;

/**
 * AI cut from the home screen: the photo picked in the gallery goes to the cut server (the
 * replacement server), and the cut it leaves in the cut folder holds the photo's subject alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutActivityTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void pickedPhotoIsCutByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
        CloudConsentDialogs.CloudConsentPrefs.setUserAgreed(app, true);
        // A free cut is left (the usage counter file outlives a test).
        ImageUtils.writeData("0");
        // Blue, with a red block: the subject the server finds.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(CutToolRun.BLUE);
        for (int y = 20; y < 80; y++) {
            for (int x = 40; x < 80; x++) {
                photo.setPixel(x, y, CutToolRun.RED);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(EditorConfig.cutDir).mkdirs();
        List<String> before = Arrays.asList(new File(EditorConfig.cutDir).list());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_cut_photo_ai).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(AICutActivity.class.getName(), cut.getComponent().getClassName());

        Robolectric.buildActivity(AICutActivity.class, cut).setup();
        // The upload, the server's answer and the cut's save run on threads of their own.
        Bitmap result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (File made : new File(EditorConfig.cutDir).listFiles()) {
                if (!before.contains(made.getName())) {
                    result = BitmapFactory.decodeFile(made.getPath());
                }
            }
        }
        assertNotNull(result);
        int red = 0;
        int blue = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int pixel = result.getPixel(x, y);
                if (Color.alpha(pixel) > 200 && CutToolRun.near(CutToolRun.RED, pixel)) {
                    red++;
                } else if (Color.alpha(pixel) > 200 && CutToolRun.near(CutToolRun.BLUE, pixel)) {
                    blue++;
                }
            }
        }
        assertTrue("red " + red + ", blue " + blue, red > 100 && blue < red / 10);
    }
}
