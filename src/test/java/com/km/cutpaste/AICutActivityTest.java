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
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.km.cutpaste.advanceedit.AdvanceEditScreen;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.CloudConsentDialogs;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.cutpaste.view.CheckerBoardView;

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
 * replacement server), and the cut it leaves in the cut folder holds the photo's subject alone;
 * refined in the editor, the cut shows again as saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutActivityTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    /** The cut the AI cut screen left in the cut folder. */
    private File cutFile;

    /** Runs an AI cut from the home screen, of a blue photo with a red block: the subject. */
    private AICutActivity cutFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
        CloudConsentDialogs.CloudConsentPrefs.setUserAgreed(app, true);
        // A free cut is left (the usage counter file outlives a test).
        ImageUtils.writeData("0");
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

        AICutActivity screen = Robolectric.buildActivity(AICutActivity.class, cut).setup().get();
        // The upload, the server's answer and the cut's save run on threads of their own.
        cutFile = null;
        for (int i = 0; i < 200 && cutFile == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (File made : new File(EditorConfig.cutDir).listFiles()) {
                if (!before.contains(made.getName()) && BitmapFactory.decodeFile(made.getPath()) != null) {
                    cutFile = made;
                }
            }
        }
        assertNotNull(cutFile);
        return screen;
    }

    @Test
    public void pickedPhotoIsCutByTheServer() throws Exception {
        cutFromHome();
        Bitmap result = BitmapFactory.decodeFile(cutFile.getPath());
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

    @Test
    public void refinedCutIsShownAfterTheEditorsSave() throws Exception {
        AICutActivity screen = cutFromHome();
        screen.onEditClicked(null);
        // Edit waits for the cut's files to be saved.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        AdvanceEditScreen editor = Robolectric.buildActivity(AdvanceEditScreen.class, edit.intent).setup().get();
        // A stroke across the middle of the cut erases a band.
        View brush = ((FrameLayout) editor.findViewById(R.id.frame_advance_edit)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float y = brush.getHeight() / 2f;
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, brush.getWidth(), y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, brush.getWidth(), y, 0));
        editor.onSaveClicked(null);
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The screen loads the saved cut again, in the background.
        CheckerBoardView shown = screen.findViewById(R.id.iv_response);
        int middle = 255;
        for (int i = 0; i < 100 && middle != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (shown.getDrawable() instanceof BitmapDrawable) {
                Bitmap cut = ((BitmapDrawable) shown.getDrawable()).getBitmap();
                middle = Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
            }
        }
        assertEquals(0, middle);
    }
}
