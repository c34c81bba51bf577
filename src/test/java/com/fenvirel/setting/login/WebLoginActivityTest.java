package com.fenvirel.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvirel.AppSteps;
import com.fenvirel.custom.model.AppModel;
import com.fenvirel.manager.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.ApiServer;

/**
 * The third-party web login page signs the user in at the server and hands the app its
 * token through JS videohome.setToken; the app logs in with it and closes with result 1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest extends AppSteps {

    /** What the web page does: signs up at the server and keeps the session it gets. */
    private static String pageSession(String phone) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/user/signup").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("telephone=" + phone + "&password=pagepw").getBytes());
        assertEquals(200, post.getResponseCode());
        String cookie = post.getHeaderField("Set-Cookie");
        // Takes the text between the PHPSESSID= prefix and the first ';', so PHPSESSID=ab12;
        // path=/ gives ab12. A header with no ';' makes indexOf return -1 and substring throw.
        return cookie.substring("PHPSESSID=".length(), cookie.indexOf(';'));
    }

    @Test
    public void theTokenFromThePageLogsTheUserIn() throws Exception {
        SessionManager.getInstance().logoutLocal();
        String token = pageSession("12800000030");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class)
                .putExtra("url", ApiServer.baseUrl() + "files/login.html").putExtra("app_info", new AppModel());
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
        // webView is declared on WebActivity, so the field is looked up there and read from this
        // screen.
        Field view = com.fenvirel.web.WebActivity.class.getDeclaredField("webView");
        view.setAccessible(true);
        Object bridge = shadowOf((WebView) view.get(web)).getJavascriptInterface("videohome");
        Method setToken = bridge.getClass().getMethod("setToken", String.class);
        // getMethod finds setToken only if it is public; setAccessible lets it be invoked even
        // when the bridge's own class is not public.
        setToken.setAccessible(true);

        setToken.invoke(bridge, "not-a-session");
        // About one second of looper runs gives the bad token time to show that it does not finish
        // the screen.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(web.isFinishing());

        setToken.invoke(bridge, token);
        // Runs up to 200 rounds of 50 ms, stopping as soon as the screen finishes.
        for (int i = 0; i < 200 && !web.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(web.isFinishing());
        assertEquals(1, shadowOf(web).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("12800000030", SessionManager.getInstance().getCurrentUserOrRestore().getTelephone());
    }
}
