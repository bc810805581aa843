/*
 * Robolectric tests of AddTextActivity. The first test chains PasteActivity, then AddTextActivity,
 * then InputTextActivity, building each screen from the intent its caller recorded and handing
 * results back manually. It then saves through CutToolRun.save and counts the pixels in the accent
 * colour. The second test sets the static AddTextActivity.sharedBitmap, recreates the screen and
 * checks what the picture view draws. CutToolRun.prepare makes every AsyncTask run to completion
 * on a joined thread, and CutToolRun.idle drains the main looper, so loads finish before anything
 * is checked.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.km.cutpaste.crazaart.addText.InputTextActivity;
import com.km.cutpaste.paste.PasteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Text on a pasted picture: the text screen takes the words typed in, and its done puts the text
 * on the picture, which the save then holds in the text's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextActivityTest {

    @Test
    public void typedTextIsOnTheSavedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CutToolRun.prepare();
        Bitmap white = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // A plain white 300x300 background, so that any accent-coloured pixel in the save can only
        // come from the text.
        File background = new File(Environment.getExternalStorageDirectory(), "white.png");
        try (FileOutputStream out = new FileOutputStream(background)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, PasteActivity.class).putExtra("url", background.getPath());
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        // Drains the background's posted load before the text tool is opened.
        CutToolRun.idle();
        paste.onClickText(null);
        // The recorded intent is reused to build AddTextActivity, so the text screen gets exactly
        // the extras that paste sends.
        ShadowActivity.IntentForResult text = shadowOf(paste).getNextStartedActivityForResult();

        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, text.intent).setup().get();
        CutToolRun.idle();
        screen.onEditText();
        ShadowActivity.IntentForResult typing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InputTextActivity.class.getName(), typing.intent.getComponent().getClassName());
        // The result stands in for InputTextActivity: the typed words go in the "content" extra.
        shadowOf(screen).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Hello there"));
        screen.onClickDone(null);
        assertTrue(screen.isFinishing());
        shadowOf(paste).receiveResult(text.intent, Activity.RESULT_CANCELED, null);

        Bitmap saved = CutToolRun.save(paste);
        // The text is expected to be drawn in the app's accent colour, so pixels matching it mark
        // the text.
        int accent = app.getResources().getColor(com.km.cutpaste.utim.R.color.colorAccent);
        int textPixels = 0;
        // Stepping by 2 in both directions checks a quarter of the pixels, so the threshold of 20
        // counts sampled pixels only.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                // near allows a difference of under 24 in each channel, which absorbs antialiasing
                // and compression.
                if (CutToolRun.near(accent, saved.getPixel(x, y))) {
                    textPixels++;
                }
            }
        }
        assertTrue(String.valueOf(textPixels), textPixels > 20);
    }

    @Test
    public void thePictureStaysWhenTheScreenIsRecreated() {
        CutToolRun.prepare();
        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // sharedBitmap is static, so it must be set before the screen is built for the screen to
        // pick it up.
        AddTextActivity.sharedBitmap = green;
        ActivityController<AddTextActivity> screen = Robolectric.buildActivity(AddTextActivity.class).setup();
        CutToolRun.idle();
        // recreate() destroys the screen and creates a new instance, so the picture must survive
        // that change of configuration.
        screen.recreate();
        CutToolRun.idle();

        View picture = screen.get().findViewById(com.km.cutpaste.utim.R.id.sticker_view_add_text);
        // Drawing the view into a bitmap of its own size shows what the user would see, not just
        // what the screen holds.
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shown));
        // x = 5 at mid-height, near the left edge, must still be green; this shows the picture
        // fills the view across that point.
        assertEquals(Color.GREEN, shown.getPixel(5, shown.getHeight() / 2));
    }
}
