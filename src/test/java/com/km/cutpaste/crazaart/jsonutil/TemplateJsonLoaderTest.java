/*
 * Exercises TemplateJsonLoader against the bundled asset template, the template list from the
 * server that ReplacementServerRule starts, the installed-templates folder and a real
 * TemplateDownloadTask. The list URL comes from a string resource, so the test reaches the server
 * through the same lookup the home screen uses. Installed state lives in the folder from
 * TemplateDownloadTask.getTemplatesRoot. What a download writes there changes later results: after
 * the download, listInstalledTemplates shows Beach and the next fetch no longer offers it.
 */
package com.km.cutpaste.crazaart.jsonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.km.cutpaste.crazaart.cache.DownloadExpiry;
import com.km.cutpaste.crazaart.callback.TemplateView;
import com.km.cutpaste.crazaart.download.TemplateDownloadTask;
import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ReplacementServerRule;

/**
 * Template list, bundled template, download and unzip, read back through TemplateJsonLoader. The
 * server side is the replacement cdn.example server (stubs/server/www/cdn.example), which zips a
 * template folder when its ".zip" is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateJsonLoaderTest {
    /**
     * As a ClassRule, one server is started for the whole class and shared by all four tests.
     */
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    /**
     * This path is relative to the working directory the tests run in; the fixture JSON is read
     * straight from this file tree.
     */
    private static final File WWW = new File("stubs/server/www/cdn.example");

    /**
     * The context is set when the instance is built, before listUrl, whose initializer below uses
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** The template list the home screen asks for, on the replacement cdn.example server. */
    private final String listUrl = context.getString(R.string.template_preview_json_url);

    @Test
    public void bundledTemplateKeepsItsThreeLayoutsAndItsPhotoSlot() throws Exception {
        List<Template> templates = TemplateJsonLoader.getAssetTemplates(context);

        // The assets hold exactly one template, so index 0 is the only one to check.
        assertEquals(1, templates.size());
        Template sunny = templates.get(0);
        assertEquals("Sunny", sunny.getName());
        assertTrue(sunny.isSelected());
        assertTrue(sunny.isFree());
        // portrait, landscape, square: the layout screen reads styles 0, 1 and 2
        assertEquals(3, sunny.getStyles().size());
        // Style 1, the landscape one, is 1920 wide; style 2, the square one, is 1080 high.
        assertEquals(1920, sunny.getStyles().get(1).getWidth());
        assertEquals(1080, sunny.getStyles().get(2).getHeight());
        // Element 1 of the portrait style is the selectable photo slot; 840 and 1320 are its right
        // and bottom edges in template pixels, not screen pixels.
        ImageObjectTemplate slot = sunny.getStyles().get(0).getElements().get(1);
        assertTrue(slot.isSelectable());
        assertEquals(840f, slot.getRight(), 0f);
        assertEquals(1320f, slot.getBottom(), 0f);
        // ImageSelectionScreen opens a bundled image from the assets by this path
        assertNotNull(context.getAssets().open(slot.getImagePath()));
    }

    @Test
    public void serverListGivesUrlsBesideTheListAndIsRebuiltFromTheCache() {
        // The list is fetched from the server, not read from assets or cache.
        List<Template> online = TemplateJsonLoader.fetchDownloadableTemplates(context,
                listUrl);

        assertEquals(2, online.size());
        // Zip and thumbnail URLs are built beside the list's location, under templates/ and
        // templates/thumbs/, from each entry's name.
        assertEquals("https://cdn.example/templates/beach.zip", online.get(0).getZipUrl());
        assertEquals("https://cdn.example/templates/thumbs/beach.png", online.get(0).getUrl());
        // Entry 0 is still offered for download, while entry 1 already counts as downloaded and is
        // not free.
        assertFalse(online.get(0).isDownloaded());
        assertTrue(online.get(1).isDownloaded());
        assertFalse(online.get(1).isFree());
        // Right after a fetch, the download expiry check must report not expired.
        assertFalse(DownloadExpiry.isDownloadExpired(context));

        // Offline, the saved list is rebuilt around the folder of the list's own URL.
        List<Template> cached = TemplateJsonLoader.loadCachedTemplates(context, listUrl);
        // The cached list comes back with the same two entries, and the second entry's thumbnail
        // URL is rebuilt as well.
        assertEquals(2, cached.size());
        assertEquals("https://cdn.example/templates/thumbs/party.png", cached.get(1).getUrl());
    }

    @Test
    public void installedTemplateMissingARequiredKeyIsLeftOut() throws Exception {
        // Both folders go under the root that listInstalledTemplates scans.
        File root = TemplateDownloadTask.getTemplatesRoot(context);
        File good = new File(root, "beach");
        File broken = new File(root, "broken");
        good.mkdirs();
        broken.mkdirs();
        String json = new String(Files.readAllBytes(
                new File(WWW, "templates/beach/template.txt").toPath()), "UTF-8");
        Files.write(new File(good, "template.txt").toPath(), json.getBytes("UTF-8"));
        // Replacing the text "category" (with its quotes) by "name" leaves the broken copy without
        // a category key; apart from that, both folders hold the same fixture.
        Files.write(new File(broken, "template.txt").toPath(),
                json.replace("\"category\"", "\"name\"").getBytes("UTF-8"));

        List<Template> installed = TemplateJsonLoader.listInstalledTemplates(context);

        // Only the good folder is listed; the broken one is dropped instead of failing the whole
        // listing.
        assertEquals(1, installed.size());
        assertEquals("Beach", installed.get(0).getName());
        // Read on its own, the broken folder gives null rather than a partial template.
        assertEquals(null, TemplateJsonLoader.readTemplateFolder(context, broken));
    }

    @Test
    public void downloadUnzipsIntoTheFolderListedAsInstalled() throws Exception {
        // Entry 0 is the Beach template, whose zip URL the task downloads.
        Template beach = TemplateJsonLoader.fetchDownloadableTemplates(context,
                listUrl).get(0);
        // A one-slot array lets the anonymous callback pass the displayed template back out to the
        // test.
        final Template[] shown = new Template[1];
        TemplateDownloadTask task = new TemplateDownloadTask(beach, context,
                beach.getZipUrl(), new TemplateView() {
                    @Override
                    public void display(Template template) {
                        shown[0] = template;
                    }

                    @Override
                    public void clear() {
                    }
                });

        // get blocks for up to 10 seconds for the task's result, which has to be true.
        assertTrue(task.execute().get(10, TimeUnit.SECONDS));
        // Idling the main looper runs what the task left queued there, so the callback has run
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Template.DownloadStatus.COMPLETE, beach.getDownloadState());
        assertTrue(shown[0].isFree());
        String background = shown[0].getStyles().get(0).getElements().get(0).getImagePath();
        assertTrue(new File(background.replace("file://", "")).isFile());
        List<Template> installed = TemplateJsonLoader.listInstalledTemplates(context);
        assertEquals(1, installed.size());
        assertEquals("Beach", installed.get(0).getName());
        // the server list no longer offers what is installed
        List<Template> offered = TemplateJsonLoader.fetchDownloadableTemplates(context,
                listUrl);
        // With Beach now installed, the same fetch offers only Party.
        assertEquals(1, offered.size());
        assertEquals("Party", offered.get(0).getName());
    }
}
