/*
 * Robolectric test that opens MemeFaceErrorScreen with a face-error flag and a source path, then
 * calls its change-face handler. It checks that a face-swap gallery picker is started for a
 * result. It then feeds a picked path back and checks that the screen finishes with RESULT_OK and
 * that path under "src".
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The meme's "no face found" screen, as the meme creator opens it: the face picked instead goes
 * back to the meme creator at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MemeFaceErrorScreenTest {

    @Test
    public void newFaceGoesBackToTheMeme() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MemeFaceErrorScreen.class)
                .putExtra("extra_faceError", true)
                .putExtra("extra_src", "/faceless.png");
        MemeFaceErrorScreen screen = Robolectric.buildActivity(MemeFaceErrorScreen.class, intent).setup().get();
        // The handler is called directly with a null View rather than through a layout click, so
        // its path here must not dereference the View argument.
        screen.onChangeFaceClick(null);
        // getNextStartedActivityForResult removes the request from the shadow's queue, and the
        // same request is reused below to route the reply back.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompositeGalleryScreen.FeatureType.FACE_SWAP.toString(), picker.intent.getStringExtra("extra_feature_type"));

        // receiveResult matches the reply to the request through picker.intent. The picked file
        // travels under "path" and has to come out of the screen under "src".
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/face.png"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("/face.png", shadowOf(screen).getResultIntent().getStringExtra("src"));
    }
}
