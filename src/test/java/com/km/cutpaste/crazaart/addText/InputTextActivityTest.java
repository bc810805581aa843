/*
 * Opens the input screen twice through its intent. The first time it has text, to check that the
 * field is filled and that done finishes with the edited words. The second time it is empty, to
 * check that done keeps the screen open.
 */
package com.km.cutpaste.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Typing a text layer's words: the text screens open it with the current text and read it back. */
@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    /**
     * Puts the text under the content key, the same key the edited words come back under in the
     * result.
     */
    private static InputTextActivity open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputTextActivity.class);
        intent.putExtra("content", content);
        return Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
    }

    @Test
    public void editedTextGoesBackAndEmptyTextIsRefused() {
        InputTextActivity screen = open("Summer!");
        EditText field = screen.findViewById(R.id.edittext_content);
        assertEquals("Summer!", field.getText().toString());

        field.setText("Sunny day");
        screen.onClickDone(null);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Sunny day", shadow.getResultIntent().getStringExtra("content"));

        // With an empty field, done refuses, so the screen is not finishing, and no result is
        // checked for it.
        InputTextActivity empty = open("");
        empty.onClickDone(null);
        assertFalse(empty.isFinishing());
    }
}
