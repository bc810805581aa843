/*
 * Steps FaceImageSelectionScreen through its two picks. The swap button stays disabled until both
 * slots hold a path, and a click on it then starts FaceSwapScreen with the two paths. pick taps a
 * slot's button, checks that CompositeGalleryScreen was started for a result, and answers it with
 * the path.
 */
package com.km.cutpaste.facecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Face swap's first screen, as the home screen opens it: a face and a picture picked through the
 * gallery screen, then the swap screen gets both.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceImageSelectionScreenTest {

    @Test
    public void bothPicksGoToTheSwapScreen() {
        FaceImageSelectionScreen screen = Robolectric.buildActivity(FaceImageSelectionScreen.class).setup().get();
        // Disabled at the start, and checked again after only the face is picked.
        assertFalse(screen.findViewById(R.id.btn_swap).isEnabled());

        pick(screen, R.id.button_add_text_1, "/sdcard/face.png");
        assertFalse(screen.findViewById(R.id.btn_swap).isEnabled());
        pick(screen, R.id.button_add_text_2, "/sdcard/body.png");
        assertTrue(screen.findViewById(R.id.btn_swap).isEnabled());

        screen.findViewById(R.id.btn_swap).performClick();
        Intent swap = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaceSwapScreen.class.getName(), swap.getComponent().getClassName());
        // The first slot's path goes out as "src" and the second slot's as "destination".
        assertEquals("/sdcard/face.png", swap.getStringExtra("src"));
        assertEquals("/sdcard/body.png", swap.getStringExtra("destination"));
    }

    /** Taps a slot's button and answers the gallery screen it opens with path. */
    private static void pick(FaceImageSelectionScreen screen, int button, String path) {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Also takes the gallery start off the plain started-activity queue. The later
        // getNextStartedActivity call then sees the swap screen and not an earlier gallery start.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(CompositeGalleryScreen.class.getName(), gallery.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
    }
}
