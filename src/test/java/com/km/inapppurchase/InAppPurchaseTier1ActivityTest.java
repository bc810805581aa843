/*
 * Builds InAppPurchaseTier1Activity directly and presses back twice, at once and after the main
 * looper has advanced three seconds, to check that back is ignored during the countdown and
 * afterwards finishes the screen with the free-trial result.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The tier1 paywall cannot be left for its first three seconds; then back returns the
 * free-trial action.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTier1ActivityTest {

    @Test
    public void backWorksOnlyAfterTheCountdown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                InAppPurchaseTier1Activity.class);
        Activity paywall = Robolectric.buildActivity(InAppPurchaseTier1Activity.class, intent)
                .setup().get();

        // Pressed before any looper time has passed, back must leave the screen open.
        paywall.onBackPressed();
        assertFalse(paywall.isFinishing());

        // idleFor advances Robolectric's clock and runs the tasks due within three seconds, ending
        // the countdown without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        paywall.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        // The result carries "freetrail.show.dialog" under "purcaseType", the same key the options
        // paywall returns its sku in.
        assertEquals("freetrail.show.dialog",
                shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
    }
}
