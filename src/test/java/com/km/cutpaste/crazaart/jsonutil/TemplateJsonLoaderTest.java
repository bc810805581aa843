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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Template list, bundled template, download and unzip, read back through TemplateJsonLoader. The
 * server side is the replacement server's folder stubs/server/www/cdn.example, served here by a
 * small HTTP server on 127.0.0.1 that, like the replacement server, zips a template folder when
 * its ".zip" is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateJsonLoaderTest {

    private static final File WWW = new File("stubs/server/www/cdn.example");

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(WWW, exchange.getRequestURI().getPath());
            File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath())
                    : folder.isDirectory() ? zip(folder) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Entries start with the folder's name, as the download task's unzip needs. */
    private static byte[] zip(File folder) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void bundledTemplateKeepsItsThreeLayoutsAndItsPhotoSlot() throws Exception {
        List<Template> templates = TemplateJsonLoader.getAssetTemplates(context);

        assertEquals(1, templates.size());
        Template sunny = templates.get(0);
        assertEquals("Sunny", sunny.getName());
        assertTrue(sunny.isSelected());
        assertTrue(sunny.isFree());
        // portrait, landscape, square: the layout screen reads styles 0, 1 and 2
        assertEquals(3, sunny.getStyles().size());
        assertEquals(1920, sunny.getStyles().get(1).getWidth());
        assertEquals(1080, sunny.getStyles().get(2).getHeight());
        ImageObjectTemplate slot = sunny.getStyles().get(0).getElements().get(1);
        assertTrue(slot.isSelectable());
        assertEquals(840f, slot.getRight(), 0f);
        assertEquals(1320f, slot.getBottom(), 0f);
        // ImageSelectionScreen opens a bundled image from the assets by this path
        assertNotNull(context.getAssets().open(slot.getImagePath()));
    }

    @Test
    public void serverListGivesUrlsBesideTheListAndIsRebuiltFromTheCache() {
        List<Template> online = TemplateJsonLoader.fetchDownloadableTemplates(context,
                base + "/templates/templates.json");

        assertEquals(2, online.size());
        assertEquals("https://cdn.example/templates/beach.zip", online.get(0).getZipUrl());
        assertEquals("https://cdn.example/templates/thumbs/beach.png", online.get(0).getUrl());
        assertFalse(online.get(0).isDownloaded());
        assertTrue(online.get(1).isDownloaded());
        assertFalse(online.get(1).isFree());
        assertFalse(DownloadExpiry.isDownloadExpired(context));

        // Offline, the saved list is rebuilt around the folder of the list's own URL.
        List<Template> cached = TemplateJsonLoader.loadCachedTemplates(context,
                "https://cdn.example/templates/templates.json");
        assertEquals(2, cached.size());
        assertEquals("https://cdn.example/templates/thumbs/party.png", cached.get(1).getUrl());
    }

    @Test
    public void installedTemplateMissingARequiredKeyIsLeftOut() throws Exception {
        File root = TemplateDownloadTask.getTemplatesRoot(context);
        File good = new File(root, "beach");
        File broken = new File(root, "broken");
        good.mkdirs();
        broken.mkdirs();
        String json = new String(Files.readAllBytes(
                new File(WWW, "templates/beach/template.txt").toPath()), "UTF-8");
        Files.write(new File(good, "template.txt").toPath(), json.getBytes("UTF-8"));
        Files.write(new File(broken, "template.txt").toPath(),
                json.replace("\"category\"", "\"name\"").getBytes("UTF-8"));

        List<Template> installed = TemplateJsonLoader.listInstalledTemplates(context);

        assertEquals(1, installed.size());
        assertEquals("Beach", installed.get(0).getName());
        assertEquals(null, TemplateJsonLoader.readTemplateFolder(context, broken));
    }

    @Test
    public void downloadUnzipsIntoTheFolderListedAsInstalled() throws Exception {
        Template beach = TemplateJsonLoader.fetchDownloadableTemplates(context,
                base + "/templates/templates.json").get(0);
        final Template[] shown = new Template[1];
        TemplateDownloadTask task = new TemplateDownloadTask(beach, context,
                base + "/templates/beach.zip", new TemplateView() {
                    @Override
                    public void display(Template template) {
                        shown[0] = template;
                    }

                    @Override
                    public void clear() {
                    }
                });

        assertTrue(task.execute().get(10, TimeUnit.SECONDS));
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
                base + "/templates/templates.json");
        assertEquals(1, offered.size());
        assertEquals("Party", offered.get(0).getName());
    }
}
