package com.km.cutpaste;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * When a restore finds nothing, this screen hands the next step back to the caller the way the
 * paywall does.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseActivityTest {

    private Activity open() {
        // As MainActivity, MoreToolsActivity and CrazaartHomeActivity start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestorePurchaseActivity.class);
        return Robolectric.buildActivity(RestorePurchaseActivity.class, intent).setup().get();
    }

    @Test
    public void freeTrialIsReturnedAsThePurchaseType() {
        Activity activity = open();
        clickButton(activity, R.string.txt_start_free_trial);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("cutpaste.freetrail", shadow.getResultIntent().getStringExtra("purcaseType"));
    }

    @Test
    public void closeCancels() {
        Activity activity = open();
        clickButton(activity, R.string.txt_close);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Clicks the button showing the given word, as a user would pick it. */
    private static void clickButton(Activity activity, int textId) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(textId), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
