/*
 * Pastes from the home screen. Tapping the paste button starts a gallery request for a result, and
 * the test answers it with the path of a 300x300 green PNG. Home then starts PasteActivity, and
 * the captured intent is built into a separate paste screen. A cut set written by CutToolRun is
 * pasted there, and the save must show red at the centre and green at a corner.
 */
package com.km.cutpaste.paste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Paste from the home screen: the background picked in the gallery opens the paste screen, a cut
 * from its list lands in the middle of the photo, and the save holds both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasteActivityTest {

    @Test
    public void cutPastedOnThePickedBackgroundIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before anything is written or saved.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
        String cut = CutToolRun.writeCutSet();
        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // PNG is lossless, so the background stays pure green; the quality argument of 100 is
        // ignored for PNG.
        File background = new File(Environment.getExternalStorageDirectory(), "background.png");
        try (FileOutputStream out = new FileOutputStream(background)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_paste_photo).performClick();
        // The result goes back to home with the same request intent and RESULT_OK. Its "path"
        // extra names the file written above.
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", background.getPath()));
        Intent paste = shadowOf(home).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());

        // Robolectric records the started intent without launching anything, so the paste screen
        // is built from that intent.
        PasteActivity screen = Robolectric.buildActivity(PasteActivity.class, paste).setup().get();
        CutToolRun.idle();
        screen.onPasteItemSelected(cut);
        Bitmap saved = CutToolRun.save(screen);
        // The centre of the save must be the cut's red, and the corner at (2, 2) must be the green
        // background outside the cut. The near() checks allow a small colour difference.
        assertTrue(CutToolRun.near(CutToolRun.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertTrue(CutToolRun.near(Color.GREEN, saved.getPixel(2, 2)));
    }
}
