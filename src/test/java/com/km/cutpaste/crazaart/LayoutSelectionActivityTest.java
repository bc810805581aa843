/*
 * Builds the layout screen with an empty session and a 600x300 canvas, taps the square shape,
 * presses done and reads back the result the activity set.
 */
package com.km.cutpaste.crazaart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The layout screen of a collage without a template hands the chosen canvas shape back to the
 * editor as an index: 0 portrait, 1 landscape, 2 square.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutSelectionActivityTest {

    @Test
    public void theTappedShapeGoesBackAsItsIndex() {
        // Template and style are cleared to null so the screen runs as it does for a collage
        // without a template. The 600x300 bounds give the screen a canvas size to start from.
        CollageSession.getInstance().reset();
        CollageSession.getInstance().setCurrentTemplate(null);
        CollageSession.getInstance().setCurrentStyle(null);
        CollageSession.getInstance().setCanvasBounds(new RectF(0, 0, 600, 300));
        ActivityController<LayoutSelectionActivity> controller = Robolectric.buildActivity(
                LayoutSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LayoutSelectionActivity.class)).setup();
        LayoutSelectionActivity activity = controller.get();

        // Square is index 2, so a result of 2 instead of the -1 default shows the tap set the
        // choice, and done returns it with RESULT_OK.
        activity.findViewById(R.id.imageview_square).performClick();
        activity.onClickDone(null);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("layoutsizeselected", -1));
    }
}
