/*
 * Runs the pro template screen twice on the same intent, first as a free user and then after the
 * purchase is marked. The template is the first of the downloadable list fetched from the app's
 * preview URL while the class rule's replacement server runs. The paid run then polls until the
 * download opens the next screen.
 */
package com.km.cutpaste.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServerRule;

/**
 * A pro template: its download button does nothing for a free user, and for a paid one it
 * downloads the template and opens the photo choice.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateProDownloaderScreenTest {
    /**
     * A class rule is in force for every test in the class, so the template list and the download
     * below are both fetched while it runs.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void onlyAPaidUserDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Template template = TemplateJsonLoader.fetchDownloadableTemplates(app, app.getString(R.string.template_preview_json_url)).get(0);
        Intent intent = new Intent(app, TemplateProDownloaderScreen.class).putExtra("tempInfo", template);

        TemplateProDownloaderScreen free = Robolectric.buildActivity(TemplateProDownloaderScreen.class, intent).setup().get();
        free.findViewById(R.id.imgStartDownloading).performClick();
        assertEquals(View.VISIBLE, free.findViewById(R.id.imgStartDownloading).getVisibility());
        assertNull(shadowOf(free).getNextStartedActivity());

        // The purchase flag is set before the second screen is built, so that screen starts as a
        // paid one.
        InAppPurchaseHelper.setPurchased(app, true);
        TemplateProDownloaderScreen paid = Robolectric.buildActivity(TemplateProDownloaderScreen.class, intent).setup().get();
        paid.findViewById(R.id.imgStartDownloading).performClick();
        Intent next = null;
        // The download finishes off the main thread. Each pass sleeps 50 ms, runs the main
        // looper's queue and checks for a started activity, for up to 200 passes, about ten
        // seconds. If nothing starts, next stays null and the check below throws a
        // NullPointerException.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(paid).getNextStartedActivity();
        }
        assertEquals(ImageSelectionScreen.class.getName(), next.getComponent().getClassName());
    }
}
