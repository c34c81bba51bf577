package com.fenvirel.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * P7-46: an engine registered with the manager gets the login push on its base channel, as the
 * "onLogin" map with the API host and cookie; unregistering stops the pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterManagerTest {

    @Test
    public void loginIsPushedToEachRegisteredEngineUntilItUnregisters() {
        FlutterEngine engine = FlutterManager.getManager().getNewFlutterEngine(RuntimeEnvironment.getApplication(), "host");
        DartExecutor dart = engine.getDartExecutor();
        FlutterManager.getManager().register(dart, "host");

        FlutterManager.getManager().onLogin("{\"user_id\":7}");

        Map.Entry<String, Object> sent = dart.sentToDart.get(dart.sentToDart.size() - 1);
        assertEquals(VideoHomeApplication.flutterBaseChannel, sent.getKey());
        Map<?, ?> msg = (Map<?, ?>) sent.getValue();
        assertEquals("onLogin", msg.get("key"));
        assertEquals("{\"user_id\":7}", msg.get("user"));
        assertEquals(AppConfig.apiHost + "#" + NetWorkManager.getCookie(), msg.get("cookie"));

        FlutterManager.getManager().unRegister("host");
        int count = dart.sentToDart.size();
        FlutterManager.getManager().onLogout();
        assertTrue(dart.sentToDart.size() == count);
    }
}
