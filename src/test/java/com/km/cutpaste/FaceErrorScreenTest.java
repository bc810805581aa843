/*
 * A Robolectric test of FaceErrorScreen opened with both error flags set. Each change click starts
 * a picker for a result, and the test answers each one with a "path" extra. The screen must stay
 * open after only the face is replaced. It must close once the body is also replaced, returning
 * the new face as "src" and the new body as "dest".
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The face swap's "no face found" screen, as the face swap opens it with both pictures refused:
 * it waits for a new face and a new body, then returns the pair.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceErrorScreenTest {

    @Test
    public void returnsOnceBothPicturesAreReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        // Both flags are true, so both pictures must be replaced before the screen returns.
        Intent intent = new Intent(app, FaceErrorScreen.class)
                .putExtra("extra_src", "/a.png")
                .putExtra("extra_dest", "/b.png")
                .putExtra("extra_faceError", true)
                .putExtra("extra_bodyError", true);
        FaceErrorScreen screen = Robolectric.buildActivity(FaceErrorScreen.class, intent).setup().get();

        screen.onChangeFaceClick(null);
        ShadowActivity.IntentForResult face = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/face.png"));
        // One replaced picture is not enough while the body is still flagged.
        assertFalse(screen.isFinishing());

        screen.onChangeBodyClick(null);
        ShadowActivity.IntentForResult body = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(body.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/body.png"));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The returned paths are the new picks, not the /a.png and /b.png the screen was opened
        // with.
        assertEquals("/face.png", result.getStringExtra("src"));
        assertEquals("/body.png", result.getStringExtra("dest"));
    }
}
