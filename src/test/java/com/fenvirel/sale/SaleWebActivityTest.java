package com.fenvirel.sale;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.StandIns;

/**
 * P6-39: the marketing page (Flutter "openH5" with /app_activity/01) asks the app to sign in for
 * the day through its bridge; the app sends the call and hands the reply back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleWebActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static boolean received(String path) {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if (path.equals(r.get("path"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // P6-39
    @Test
    public void thePagesSignInCallReachesTheServerAndItsReplyThePage() throws Exception {
        AtomicBoolean ready = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret-s", null, null, "18600000210", null, r -> ready.set(true));
        await(ready::get);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleWebActivity.class)
                .putExtra("url", ApiServer.baseUrl() + "app_activity/01/index.html");
        SaleWebActivity page = Robolectric.buildActivity(SaleWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("/app_activity/01"));
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("jsBridgeChannel");
        Method sendHttp = bridge.getClass().getMethod("sendHttp", String.class);
        sendHttp.setAccessible(true);
        sendHttp.invoke(bridge, "{\"url\":\"api/marketing/sign\",\"uid\":\"7\",\"method\":\"post\",\"data\":{\"day\":1}}");
        await(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("http_callback_7"));
        assertTrue(received("api/marketing/sign"));
        assertTrue(Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("http_callback_7"));
    }
}
