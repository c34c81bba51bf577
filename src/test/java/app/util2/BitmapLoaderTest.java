/*
 * Serves a 40x30 PNG from an HttpServer on a free local port and loads it twice through
 * BitmapLoader.loadImage with the same url and size 100. Server hits are counted to show the
 * second load never reached the network.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An image is loaded from the file server over HTTP, handed to the listener and kept in
 * the memory cache, so the next load of the same url and size comes from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void imageIsLoadedOnceThenServedFromTheCache() throws Exception {
        // Native graphics mode, set on the class, is what lets this bitmap actually be encoded to
        // PNG and decoded back.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/a.png", ex -> {
            hits.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/a.png";
            AtomicReference<Bitmap> first = new AtomicReference<>();
            BitmapLoader.loadImage(url, 100, first::set);
            // Polls up to 200 times at 50 ms each, idling the main looper in case the listener is
            // called there.
            for (int i = 0; i < 200 && first.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // With a requested size of 100, the decoded bitmap keeps the source's 40 by 30 size.
            assertEquals(40, first.get().getWidth());
            assertEquals(30, first.get().getHeight());

            AtomicReference<Bitmap> second = new AtomicReference<>();
            BitmapLoader.loadImage(url, 100, second::set);
            // There is no wait here: a cache hit calls the listener at once with the same Bitmap
            // object, and the server still counts only one hit.
            assertSame(first.get(), second.get());
            assertEquals(1, hits.get());
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
