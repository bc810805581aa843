package com.km.cutpaste.utim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launcher: a first launch holds the splash until its timer (or the launch info) ends it and
 * then opens the home screen, which counts the launch; a later launch goes straight on. The
 * launch info's path runs in the start command (start.StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void firstLaunchOpensHomeWhenTheSplashEnds() {
        Context context = RuntimeEnvironment.getApplication();
        // Launch info fetched just now: no request, so the 5-second timer alone ends the splash.
        PreferenceHelper.setLastAiCutEnableDate(context, System.currentTimeMillis());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceHelper.isFirstTimeLaunch(context));

        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(1, PreferenceHelper.getAppLaunchCount(context));
    }

    @Test
    public void laterLaunchGoesStraightOn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.incrementAppLaunchCount(context);
        PreferenceHelper.setFirstTimeLaunch(context, false);

        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No ad consent: interstitials 45 s apart.
        assertEquals(45 * 1000, AdManager.interval);
    }
}
