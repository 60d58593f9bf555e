/*
 * Tests SettingsController against a real HTTP server, which is started once on a free local port
 * and whose address goes into the tafad.apiUrl system property before any test runs. Each test
 * puts an answer in the shared sBody and asks for the settings. It then blocks on a latch until
 * the callback runs, and checks the success flag, the parsed settings and the request headers the
 * server recorded. A null sBody makes the server drop the connection.
 */
package com.privenex.tafad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ad settings fetched from a local server that the AdServer setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    /**
     * Shared by all tests; it is created in startServer and stopped in stopServer.
     */
    static HttpServer sServer;
    /**
     * Written on the test thread and read on the server's handler thread, hence volatile.
     */
    static volatile String sBody;
    /**
     * Headers of the most recent request, saved by the handler before it answers and read by a
     * test once its latch has opened.
     */
    static volatile Headers sRequestHeaders;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/api/settings", exchange -> {
            sRequestHeaders = exchange.getRequestHeaders();
            if (sBody == null) {
                // A failed request: the connection is dropped without an answer.
                exchange.close();
                return;
            }
            byte[] body = sBody.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so the Content-Length
            // stays right for non-ASCII text as well.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sServer.start();
        // The URL is built from the port actually bound and ends in /api, so a request to its
        // settings path reaches the /api/settings context above.
        System.setProperty("tafad.apiUrl", "http://127.0.0.1:" + sServer.getAddress().getPort() + "/api");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    /**
     * Returns {success flag, settings} as passed to the callback of a new controller built with
     * the key "key-1".
     */
    static Object[] getSettings() throws Exception {
        // A one-element holder per value, because the lambda can only capture effectively final
        // locals.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        new SettingsController(RuntimeEnvironment.getApplication(), new HttpClient(RuntimeEnvironment.getApplication(), "key-1"))
                .getSettings((success, settings) -> {
                    result[0] = success;
                    result[1] = settings;
                    done.countDown();
                });
        // await gives false after 10 seconds without a callback, which fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void settingsAndProvidersAreParsed() throws Exception {
        // The unknown field must be ignored. Providers come in priority order 2, 1, and the
        // asserts below expect net1 still first.
        sBody = "{\"adsCacheTimeout\": 60, \"settingsCacheTimeout\": 3600, \"unknown\": 1,"
                + " \"enabledProviders\": [{\"key\": \"net1\", \"priority\": 2}, {\"key\": \"net2\", \"priority\": 1}]}";
        Object[] result = getSettings();

        assertTrue((Boolean) result[0]);
        SettingsRessource settings = (SettingsRessource) result[1];
        assertEquals(60, settings.getAdsCacheTimeout());
        assertEquals(3600, settings.getSettingsCacheTimeout());
        assertEquals(2, settings.getEnabledProviders().size());
        assertEquals("net1", settings.getEnabledProviders().get(0).getKey());
        assertEquals(1, settings.getEnabledProviders().get(1).getPriority());
        assertEquals("Android", sRequestHeaders.getFirst("X-Client-Type"));
        assertEquals("com.privenex.boostify", sRequestHeaders.getFirst("X-Client-App"));
        assertEquals("key-1", sRequestHeaders.getFirst("X-Authorization-Key"));
    }

    @Test
    public void aFailedRequestIsReported() throws Exception {
        sBody = null;
        Object[] result = getSettings();
        assertFalse((Boolean) result[0]);
        assertNull(result[1]);
    }

    @Test
    public void aBodyThatIsNotJsonIsReportedAsFailure() throws Exception {
        // A 200 answer that is not JSON must give false and null, like a dropped connection.
        sBody = "<html>maintenance</html>";
        Object[] result = getSettings();
        assertFalse((Boolean) result[0]);
        assertNull(result[1]);
    }
}
