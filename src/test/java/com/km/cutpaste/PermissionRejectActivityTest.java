/*
 * Robolectric test that opens PermissionRejectActivity with a feature code extra, as its caller
 * would. It then clicks either the enable button or the decline text and checks the result code.
 * On the enable path it also checks that the same feature code comes back in the result intent.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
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
 * After a refused storage permission, "allow" hands the feature back so MainActivity retries
 * it, and "no thanks" cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRejectActivityTest {

    private Activity open() {
        // As MainActivity.showPermissionReject builds it, here for the AI cut (165).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRejectActivity.class);
        // The code 165 must be echoed back unchanged. The default of 0 in the read below makes a
        // missing extra fail the equality check instead of passing by accident.
        intent.putExtra("permission_request_for_feature", 165);
        return Robolectric.buildActivity(PermissionRejectActivity.class, intent).setup().get();
    }

    @Test
    public void allowReturnsTheFeature() {
        Activity activity = open();
        activity.findViewById(R.id.button_enable_permission).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(165, shadowOf(activity).getResultIntent()
                .getIntExtra("permission_request_for_feature", 0));
    }

    @Test
    public void noThanksCancels() {
        Activity activity = open();
        // text_view_4 is the decline view. Only the RESULT_CANCELED code is checked; no result
        // intent is expected.
        activity.findViewById(R.id.text_view_4).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
