/*
 * Tests PreferenceHelper on Robolectric's application context: the launch counter starts at zero
 * and each increment returns the new total, and shouldShowPurchase answers from the upgrade launch
 * numbers stored through setUpgradeNew and setForcedUpgradeNew.
 */
package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each start counts one launch, which the splash reads to tell first runs from returning users,
 * and the launch info decides from which launch the paywall shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void countsLaunches() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has empty preferences, so the count reads 0 before any
        // increment.
        assertEquals(0, PreferenceHelper.getAppLaunchCount(context));
        assertEquals(1, PreferenceHelper.incrementAppLaunchCount(context));
        assertEquals(2, PreferenceHelper.incrementAppLaunchCount(context));
        assertEquals(2, PreferenceHelper.getAppLaunchCount(context));
    }

    @Test
    public void paywallFromServerLaunch() {
        Context context = RuntimeEnvironment.getApplication();
        // With no upgrade launch stored, launch 1 shows no paywall; after setUpgradeNew(3), launch
        // 2 still does not and launch 3 does, and a forced upgrade from launch 1 makes
        // shouldShowPurchase true for launch 1 as well.
        assertFalse(PreferenceHelper.shouldShowPurchase(context, 1));
        PreferenceHelper.setUpgradeNew(context, 3);
        assertFalse(PreferenceHelper.shouldShowPurchase(context, 2));
        assertTrue(PreferenceHelper.shouldShowPurchase(context, 3));
        PreferenceHelper.setForcedUpgradeNew(context, 1);
        assertTrue(PreferenceHelper.shouldShowPurchase(context, 1));
    }
}
