/*
 * Opens the bubble screen on the cut path from CutToolRun.writeCutSet, passed as "editimagepath",
 * and then adds the words "Hi!" through the text dialog. It saves through the options menu and
 * reads the returned "path". Every second pixel of that file is sampled: pixels near
 * CutToolRun.RED count as cut and pixels near white count as bubble. Both counts must pass their
 * thresholds, and the top corners must be see-through.
 */
package com.km.cutpaste.cutstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A speech bubble on a cut, as the AI cut's sticker actions open it: the typed words make a
 * bubble, and the save returns a picture holding the cut and the bubble, clear around them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechBubbleScreenTest {

    @Test
    public void typedBubbleIsSavedWithTheCut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cut = CutToolRun.writeCutSet();
        Intent intent = new Intent(app, SpeechBubbleScreen.class).putExtra("editimagepath", cut);
        SpeechBubbleScreen screen = Robolectric.buildActivity(SpeechBubbleScreen.class, intent).setup().get();
        CutToolRun.idle();

        // The handler is called directly with null as the clicked view, and it opens the text
        // dialog.
        screen.onClickText(null);
        // The latest dialog is the text dialog just opened by onClickText.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextText)).setText("Hi!");
        dialog.findViewById(R.id.btnYes).performClick();
        CutToolRun.idle();
        // Save runs as a menu item click through the shadow, as a toolbar tap would.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        CutToolRun.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("saved_bubble", false));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("path"));
        int cutPixels = 0;
        int bubblePixels = 0;
        // Stepping by 2 in both directions samples about a quarter of the pixels, so the
        // thresholds of 20 and 50 stand for roughly 80 and 200 real pixels.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int pixel = saved.getPixel(x, y);
                // The red test comes first, so a pixel near both colours counts only as cut.
                if (CutToolRun.near(CutToolRun.RED, pixel)) {
                    cutPixels++;
                } else if (CutToolRun.near(Color.WHITE, pixel)) {
                    bubblePixels++;
                }
            }
        }
        assertTrue("cut " + cutPixels + ", bubble " + bubblePixels, cutPixels > 20 && bubblePixels > 50);
        // A sticker: see-through where neither the cut nor the bubble is (its top corners here).
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
        // The last column is width - 1, which makes this the top-right corner.
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() - 1, 0)));
    }
}
