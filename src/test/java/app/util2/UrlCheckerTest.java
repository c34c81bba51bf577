/*
 * Starts a local HttpServer for each test, with three paths: an mp4 response, an HTML page, and a
 * 302 redirect to the mp4. The check helper turns UrlChecker.check's callback into a blocking
 * boolean. The test then expects the redirect to pass and the page to fail. It also checks the
 * static block-list filter and the private-address helper.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A movie URL entered for the cinema is accepted only when it answers with a media stream
 * (after redirects); a page is refused; blocked hosts fail the block filter.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckerTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system choose a free port, which is read back into base once the server
        // starts; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", ex -> {
            ex.getResponseHeaders().add("Content-Type", "video/mp4");
            // The declared length 4 matches the four bytes written next, so the body is complete
            // when the exchange closes.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write(new byte[]{0, 0, 0, 24});
            ex.close();
        });
        server.createContext("/page.html", ex -> {
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("hi".getBytes());
            ex.close();
        });
        server.createContext("/go", ex -> {
            ex.getResponseHeaders().add("Location", "/movie.mp4");
            // Length -1 sends no body; the Location is relative, so the redirect must be resolved
            // against the server's base URL to reach the mp4.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private boolean check(String url) throws InterruptedException {
        // The callback may arrive on another thread; the latch lets the test wait for it, and the
        // AtomicBoolean carries its result back.
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean result = new AtomicBoolean();
        UrlChecker.check(url, (ok, obj) -> {
            result.set(ok);
            done.countDown();
        });
        // Fails with the URL in the message if no answer arrives within 10 seconds, instead of
        // blocking forever.
        assertTrue("no answer for " + url, done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void onlyMediaStreamsPassAndBlockedHostsFail() throws Exception {
        assertTrue(check(base + "/go"));
        assertFalse(check(base + "/page.html"));

        UrlChecker.setBlockList("blocked.example|bad.example");
        assertFalse(UrlChecker.passesBlockFilter("http://www.BAD.example/v.mp4"));
        assertTrue(UrlChecker.passesBlockFilter("http://good.example/v.mp4"));
        assertEquals(true, UrlChecker.isPrivateAddress("127.0.0.1"));
    }
}
