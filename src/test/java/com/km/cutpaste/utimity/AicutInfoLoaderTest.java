/*
 * Runs AicutInfoLoader once against a local HTTP server and once against a port with no server. An
 * inline executor performs the background step at once, and idling the main looper then delivers
 * the result to the listener. The success test checks the delivered UserData, the tier, IAP tier
 * and AI cut count in preferences, two object files and the last-load time. The offline test
 * checks that nothing is delivered and that the last-load time is still over three days old.
 */
package com.km.cutpaste.utimity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.km.userdata.UserData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

/**
 * The launch info is fetched at most every three days: a load stores it and closes the three-day
 * gate, while a failed load leaves the gate open for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AicutInfoLoaderTest {
    /**
     * That is 259,200,000 ms.
     */
    private static final long THREE_DAYS = 3L * 24 * 60 * 60 * 1000;
    /**
     * With this executor, executeOnExecutor finishes the background step before it returns,
     * leaving only the main-thread delivery queued for the looper idle.
     */
    private static final Executor NOW = new Executor() {
        @Override public void execute(Runnable command) {
            command.run();
        }
    };
    /**
     * A one-element array lets the anonymous listener record its result. The element stays null if
     * onInfoLoaded never runs.
     */
    private final UserData[] loaded = new UserData[1];
    private final AicutInfoLoader.AicutInfoListener listener = new AicutInfoLoader.AicutInfoListener() {
        @Override public void onInfoLoaded(UserData userData) {
            loaded[0] = userData;
        }
    };

    @Test
    public void storesInfoAndClosesGate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/launch", exchange -> {
            // Each field here is checked below: tier and iap in preferences, aicutleft as the
            // total AI cut count, facecopyrealfree in the face-swap file, and the face list in the
            // popular-face file.
            byte[] body = "{\"tier\":\"tier1\",\"iap\":\"tier1\",\"aicut\":true,\"aicutleft\":5,\"facecopyrealfree\":2,\"popularFaceList\":[{\"name\":\"a\",\"url\":\"u\"}]}".getBytes("UTF-8");
            // The length is sent as exactly the body's byte count, so the response needs no
            // chunking.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            new AicutInfoLoader(context, listener).executeOnExecutor(NOW, "http://127.0.0.1:" + server.getAddress().getPort() + "/launch");
            // Runs the result delivery queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping in finally frees the port even if the load or the idle throws.
            server.stop(0);
        }
        assertEquals("tier1", loaded[0].getTier());
        assertEquals("tier1", PreferenceHelper.getTier(context));
        assertEquals("tier1", PreferenceHelper.getIapTier(context));
        assertEquals(5, PreferenceHelper.getTotalAiCut(context));
        UserData stored = ObjectFileStore.readSerializableExternal(context, ObjectFileStore.faceSwapFile);
        assertEquals(2, stored.getFaceCopyRealFree());
        UserData faces = ObjectFileStore.readSerializableExternal(context, ObjectFileStore.popularFaceInfoFile);
        assertEquals("a", faces.getPopularFaceList().get(0).getName());
        // A successful load stores the current time, so less than three days have passed since it.
        assertTrue(System.currentTimeMillis() - PreferenceHelper.getLastAiCutEnableDate(context) < THREE_DAYS);
    }

    @Test
    public void offlineLeavesGateOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // The URL points at port 1 on loopback, where the test expects no server to answer.
        new AicutInfoLoader(context, listener).executeOnExecutor(NOW, "http://127.0.0.1:1/launch");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loaded[0]);
        // The stored time must still be more than three days back, so a failed load must not
        // update it.
        assertTrue(System.currentTimeMillis() - PreferenceHelper.getLastAiCutEnableDate(context) > THREE_DAYS);
    }
}
