/*
 * Covers the text path in two halves. First, the layer list opens the text screen, the screen's
 * input request is answered with "Summer", and done leaves a single TextSticker2 in the shared
 * session. Then a collage editor view the size of the text screen's area draws the session into a
 * picture. The test looks for pixels in the app's accent colour, taken as the text's colour, and
 * checks where they lie.
 */
package com.km.cutpaste.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Text for a template, from the layer list's text button: the typed words become a text layer in
 * the editor's session, centred and whole in the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextScreenTest {

    @Test
    public void typedTextBecomesATextLayerWhollyInTheSavedPicture() {
        CollageSession session = CollageSession.getInstance();
        session.reset();
        // The template editor's frame, set to the text screen's picture area once it is laid out.
        android.util.DisplayMetrics screenSize = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        RectF frame = new RectF(0, 0, screenSize.widthPixels, screenSize.heightPixels);
        session.setCanvasBounds(frame);
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        layers.openText(null);
        Intent text = shadowOf(layers).getNextStartedActivity();

        EditTextScreen screen = Robolectric.buildActivity(EditTextScreen.class, text).setup().get();
        // Runs the work queued on the main looper during setup before the edit request is made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.onEditText();
        ShadowActivity.IntentForResult typing = shadowOf(screen).getNextStartedActivityForResult();
        // Answering the input screen's request gives the typed words back under the content key,
        // as InputTextActivity does on done.
        shadowOf(screen).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Summer"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.onClickDone(null);

        assertTrue(screen.isFinishing());
        // Exactly one object shows that the text was added once to a session the reset left empty.
        assertEquals(1, session.getObjects().size());
        assertEquals("Summer", ((TextSticker2) session.getObjects().get(0)).getText());

        // The template editor, laid out as the text screen was, saves what is inside its frame.
        View area = screen.findViewById(R.id.sticker);
        int w = area.getWidth();
        int h = area.getHeight();
        // frame is the same RectF given to setCanvasBounds earlier. It now takes the text screen's
        // area size and becomes the editor view's frame.
        frame.set(0, 0, w, h);
        StickerViewEditCollage editor = new StickerViewEditCollage(screen);
        editor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, w, h);
        editor.setFrameRect(frame);
        Bitmap saved = editor.getFinalBitmap();
        int accent = screen.getResources().getColor(R.color.colorAccent);
        // left starts at the right edge and right before the left edge, so if no accent pixel is
        // found, the final check fails.
        int left = w;
        int right = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (saved.getPixel(x, y) == accent) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The text counts as centred and whole when its accent pixels cross the middle column and
        // stop before the last one. For a width of 800, left must be below 400, and right above
        // 400 and below 799.
        assertTrue(left + "-" + right, left < w / 2 && right > w / 2 && right < w - 1);
    }
}
