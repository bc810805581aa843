/*
 * Tests RatingDialog and RatingPrefs on a plain Robolectric activity: it presets the stored launch
 * count, records a launch, expects the alert dialog, clicks its positive button, and checks both
 * the market URI of the started intent and that rating can no longer be shown.
 */
package com.km.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate prompt comes on even launches; "rate now" opens the store page and stops it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void rateNowOpensTheStoreOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storing 1 makes the launch recorded next the second, an even one, so the prompt appears.
        RatingPrefs.setLaunchTimes(activity, 1);
        RatingDialog.recordLaunchAndShow(activity, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(),
                store.getData().toString());
        // After "rate now", canShowRating answers false, so later even launches no longer prompt.
        assertFalse(RatingDialog.canShowRating(activity));
    }
}
