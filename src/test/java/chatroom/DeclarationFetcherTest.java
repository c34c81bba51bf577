package chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.StandIns;

/**
 * P2-20: the push-wall declaration is asked from the API server (api/pair/get_declaration, with
 * its type) and handed to the screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationFetcherTest {

    @Test
    public void declarationComesFromTheApiServer() throws Exception {
        StandIns.start();
        AtomicReference<Object[]> result = new AtomicReference<>();
        DeclarationFetcher.fetch(2, (success, dm) -> result.set(new Object[]{success, dm}));
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(true, result.get()[0]);
        Map<String, Object> asked = null;
        for (Map<String, Object> request : new ArrayList<>(ApiServer.requests)) {
            if ("api/pair/get_declaration".equals(request.get("path"))) {
                asked = request;
            }
        }
        assertTrue(asked != null);
        assertEquals("2", String.valueOf(((Map<?, ?>) asked.get("params")).get("type")));
    }
}
