package server;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Starts the replacement servers of stubs/server for tests that reach the app's URLs (use as a
 * {@code @ClassRule}), once per test JVM, as the README's start command does: in a JVM of its own,
 * since Robolectric puts its own security provider first in the test JVM, which the JDK's TLS
 * server cannot work with. The server stops when the test JVM ends; its log is
 * target/stub-server/server.log.
 */
public class ReplacementServerRule extends ExternalResource {
    /** Set once the server runs; a system property, so that every Robolectric sandbox sees it. */
    private static final String STARTED = "stubs.server.started";

    @Override
    protected void before() throws Throwable {
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                    "server.ReplacementServer")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server/server.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Ready when https answers (a server of another run may already hold the ports).
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
                    break;
                } catch (IOException e) {
                    if (i == 200) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            System.setProperty(STARTED, "true");
        }
    }
}
