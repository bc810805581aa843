/*
 * Checks InAppPurchaseWithRewardActivity when no video has been watched: clicking the reward video
 * button must neither finish the screen nor set RESULT_OK.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pro by video: without a watched video nothing is granted, so the screen stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseWithRewardActivityTest {

    @Test
    public void noVideoGrantsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                InAppPurchaseWithRewardActivity.class);
        Activity activity = Robolectric.buildActivity(InAppPurchaseWithRewardActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.buttonrewardvideo).performClick();
        assertFalse(activity.isFinishing());
        // Any result other than RESULT_OK passes, so an untouched default result code counts as
        // nothing granted.
        assertFalse(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }
}
