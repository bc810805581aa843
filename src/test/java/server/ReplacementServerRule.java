package server;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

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

    /** Starts the server in a JVM of its own, stopped when this one ends. */
    private static Process start() throws IOException {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "server.ReplacementServer")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server/server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        return server;
    }

    @Override
    protected void before() throws Throwable {
        synchronized (System.class) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            // Ready when https answers with this build's certificate. A server of another
            // checkout's parallel test run may hold the ports with its own certificate and data:
            // its run ends within minutes, so wait for the ports rather than take its answers.
            Process server = null;
            int started = 0;
            for (int i = 0; ; i++) {
                try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault()
                        .createSocket(InetAddress.getLoopbackAddress(), 443)) {
                    socket.startHandshake();
                    break;
                } catch (SSLException e) {
                    if (i >= 6000) {
                        throw new IOException("https port held by a server with another certificate", e);
                    }
                } catch (IOException e) {
                    // Nothing listens: start ours, or start it again if it found the ports taken
                    // when it started and so never came up.
                    if (i >= 6000) {
                        throw e;
                    } else if (server == null || i - started > 200) {
                        if (server != null) {
                            server.destroy();
                        }
                        server = start();
                        started = i;
                    }
                }
                Thread.sleep(50);
            }
            System.setProperty(STARTED, "true");
        }
    }
}
