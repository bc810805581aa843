/*
 * Robolectric test that fetches the template list from the server rule and takes its first entry.
 * It opens TemplateDownloaderScreen with that entry under "tempInfo". It then polls until the
 * screen starts ImageSelectionScreen with a "template_style" extra and is finishing.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.km.cutpaste.crazaart.ImageSelectionScreen;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;
import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServerRule;

/**
 * A free template from the server's list, tapped in the template home: it downloads and opens the
 * photo choice with its first layout.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDownloaderScreenTest {
    /**
     * As a class rule the server is in place before the test fetches the list from the URL in
     * template_preview_json_url.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void downloadedTemplateOpensThePhotoChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Index 0 is taken, so the test depends on the order of the list the server returns.
        Template beach = TemplateJsonLoader.fetchDownloadableTemplates(app, app.getString(R.string.template_preview_json_url)).get(0);
        Intent intent = new Intent(app, TemplateDownloaderScreen.class).putExtra("tempInfo", beach);
        TemplateDownloaderScreen screen = Robolectric.buildActivity(TemplateDownloaderScreen.class, intent).setup().get();

        Intent next = null;
        // The download completes asynchronously, so each round sleeps 50 ms and idles the main
        // looper, for at most 200 rounds (about ten seconds of sleep). If nothing starts, next
        // stays null and the getComponent call below throws.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ImageSelectionScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("template_style"));
        assertTrue(screen.isFinishing());
    }
}
