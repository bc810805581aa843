package com.km.cutpaste.memecreator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServerRule;

/**
 * The meme template list MemeCreatorActivityOld shows: read from the template server, then kept,
 * so that without a network the kept copy still gives the templates.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateLoaderTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    private static final String URL = "https://work.example/memes/templates.json";

    @Test
    public void downloadedListIsKeptForUseOffline() {
        Application app = RuntimeEnvironment.getApplication();
        ServerResponse online = new TemplateLoader(app, null).loadTemplates(URL);
        // The list itself, read online, is MemeCreatorActivityOldTest's.
        assertNotNull(online);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServerResponse offline = new TemplateLoader(app, null).loadTemplates(URL);
        assertNotNull(offline);
        assertEquals(online.getTemplates().size(), offline.getTemplates().size());
    }
}
