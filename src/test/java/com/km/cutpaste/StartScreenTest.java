/*
 * Robolectric test of two start screens, with storage write permission granted before each test.
 * The first test calls StartScreen's cut handler, answers the gallery request with a photo path,
 * and checks that AICutActivity starts with that path and that the screen finishes. The second
 * test empties the cut folder and checks that StartScreen2's paste handler starts StartScreen. It
 * also checks that its collage handler starts CreateCollageScreen and finishes the screen.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The screens for a user with no cuts: StartScreen cuts a picked photo with the AI cut and
 * closes; StartScreen2 sends paste without cuts on to StartScreen and opens the collage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The grant is made on the shadow application, so permission checks the screens make for
        // this permission succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cutOpensTheGalleryThenTheAiCutAndCloses() {
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        // The handler is called directly with a null View, as in the other tests.
        screen.onCut(null);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GalleryTabsPagerActivity.class.getName(), gallery.intent.getComponent().getClassName());

        // The gallery reply carries the photo under "path", and it must reach AICutActivity under
        // "url".
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(AICutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/photo.jpg", cut.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pasteWithoutCutsLeadsToStartScreenAndCollageOpens() {
        // listFiles returns null when the folder does not exist, hence the check. Deleting every
        // file gives the paste handler the no-cuts case.
        File[] cuts = new File(EditorConfig.cutDir).listFiles();
        if (cuts != null) {
            for (File cut : cuts) {
                cut.delete();
            }
        }
        StartScreen2 screen = Robolectric.buildActivity(StartScreen2.class).setup().get();
        screen.onPaste(null);
        assertEquals(StartScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.onCreateCollage(null);
        assertEquals(CreateCollageScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The finishing state is checked only after the collage handler; paste alone is not
        // asserted to finish.
        assertTrue(screen.isFinishing());
    }
}
