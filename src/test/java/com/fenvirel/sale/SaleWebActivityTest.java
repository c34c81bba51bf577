/*
 * Brings the API servers up once for the class, registers a user, and opens SaleWebActivity on a
 * page ApiServer serves under /app_activity/01. The test then calls the page's JavaScript bridge
 * the way page script would, through reflection on the object registered as jsBridgeChannel. It
 * waits until the activity has evaluated JavaScript naming the call's callback, and checks that
 * the API server received the request.
 */
package com.fenvirel.sale;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.received;
import static com.fenvirel.AppSteps.register;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

import standin.ApiServer;
import standin.StandIns;

/**
 * The marketing page (Flutter "openH5" with /app_activity/01) asks the app to sign in for
 * the day through its bridge; the app sends the call and hands the reply back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleWebActivityTest {

    @BeforeClass
    public static void servers() {
        // StandIns.start runs once per class, so every test here talks to the same running
        // servers.
        StandIns.start();
    }

    @Test
    public void thePagesSignInCallReachesTheServerAndItsReplyThePage() throws Exception {
        register("18600000210", "secret-s");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleWebActivity.class)
                .putExtra("url", ApiServer.baseUrl() + "app_activity/01/index.html");
        SaleWebActivity page = Robolectric.buildActivity(SaleWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("/app_activity/01"));
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("jsBridgeChannel");
        // The bridge's class is only known at run time, so sendHttp is found and called through
        // reflection; setAccessible lets the call go through even if the class is not public.
        Method sendHttp = bridge.getClass().getMethod("sendHttp", String.class);
        sendHttp.setAccessible(true);
        // The uid "7" comes back in the callback name, which is why the reply is matched as
        // http_callback_7.
        sendHttp.invoke(bridge, "{\"url\":\"api/marketing/sign\",\"uid\":\"7\",\"method\":\"post\",\"data\":{\"day\":1}}");
        // The HTTP reply arrives asynchronously, so the test polls the last script the WebView
        // evaluated until it names the callback.
        await(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("http_callback_7"));
        assertTrue(received("api/marketing/sign", null, null));
        assertTrue(Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("http_callback_7"));
    }
}
