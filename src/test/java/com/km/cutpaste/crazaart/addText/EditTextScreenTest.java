package com.km.cutpaste.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.layer.LayerListActivity;
import com.km.cutpaste.stickerview.TextSticker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Text for a template, from the layer list's text button: the typed words become a text layer in
 * the editor's session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextScreenTest {

    @Test
    public void typedTextBecomesATextLayer() {
        CollageSession session = CollageSession.getInstance();
        session.reset();
        session.setCanvasBounds(new RectF(0, 0, 600, 900));
        LayerListActivity layers = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        layers.openText(null);
        Intent text = shadowOf(layers).getNextStartedActivity();

        EditTextScreen screen = Robolectric.buildActivity(EditTextScreen.class, text).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.onEditText();
        ShadowActivity.IntentForResult typing = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Summer"));
        screen.onClickDone(null);

        assertTrue(screen.isFinishing());
        assertEquals(1, session.getObjects().size());
        assertEquals("Summer", ((TextSticker2) session.getObjects().get(0)).getText());
    }
}
