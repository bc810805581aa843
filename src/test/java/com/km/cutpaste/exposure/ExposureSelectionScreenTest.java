/*
 * Opens ExposureSelectionScreen without extras and checks both ways it returns a background.
 * Tapping a bundled background cell finishes with RESULT_OK and that background's drawable id
 * under "exposurebg". The gallery button starts GalleryTabsPagerActivity for a result. The "path"
 * that comes back is passed on as "exposurebgGallery".
 */
package com.km.cutpaste.exposure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The double exposure's background choice, opened with no extras as ExposureFragment opens it:
 * a bundled background comes back as its drawable id, a gallery photo as its path.
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureSelectionScreenTest {

    @Test
    public void aBundledBackgroundReturnsItsId() {
        ExposureSelectionScreen screen = Robolectric.buildActivity(ExposureSelectionScreen.class).setup().get();
        ViewGroup backgrounds = screen.findViewById(R.id.layout_backgrounds);
        // There is one cell fewer than there are entries in exposureBgIds.
        assertEquals(EditorConfig.exposureBgIds.length - 1, backgrounds.getChildCount());

        // The cell at child index 2 must answer with exposureBgIds[3], one place further on in the
        // array.
        backgrounds.getChildAt(2).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(EditorConfig.exposureBgIds[3], shadowOf(screen).getResultIntent().getIntExtra("exposurebg", 0));
    }

    @Test
    public void aGalleryPhotoReturnsItsPath() {
        ActivityController<ExposureSelectionScreen> controller =
                Robolectric.buildActivity(ExposureSelectionScreen.class).setup();
        ExposureSelectionScreen screen = controller.get();
        screen.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryTabsPagerActivity.class.getName(), gallery.getComponent().getClassName());

        Intent picked = new Intent().putExtra("path", "/sdcard/DCIM/beach.jpg");
        // receiveResult delivers the picked path as if the gallery screen had finished with it.
        // The screen must then finish with its own result.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, picked);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("/sdcard/DCIM/beach.jpg", shadowOf(screen).getResultIntent().getStringExtra("exposurebgGallery"));
    }
}
