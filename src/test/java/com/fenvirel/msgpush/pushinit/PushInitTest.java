/*
 * Tests the vendor push setup. The first test opens an ImTestServer on port 5141 and registers the
 * real binders of CoreService and GetService so that binding reaches them. It sets the
 * manufacturer to Xiaomi and detects the manufacturer id again. Then it launches MainActivity,
 * answers its 9025 message with a 9026 reply and waits for login, and expects a 9091 message with
 * device_channel 3 and a "mipush-" token. The second test asks the package manager to resolve each
 * vendor receiver and service class. tearDown stops the server and puts the static manufacturerId
 * back to 4.
 */
package com.fenvirel.msgpush.pushinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util2.PrefsStore;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.msgpush.recevier.JiguangPushReceiver;
import com.fenvirel.msgpush.recevier.XiaomiPushReceiver;
import com.fenvirel.msgpush.service.JPushService;
import com.fenvirel.msgpush.service.OppoAppPushService;
import com.fenvirel.msgpush.service.OppoPushService;
import com.fenvirel.msgpush.service.PushMessageReceiverImpl;
import com.fenvirel.synchfun.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

/**
 * Vendor push: the main screen registers with the phone maker's push service and the token goes
 * to the IM server; the vendor SDKs' callback classes are declared for them to reach.
 */
@RunWith(RobolectricTestRunner.class)
public class PushInitTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private final ImTestServer server = new ImTestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // This runs after each test, including failed ones, so the next test can open the port
        // again.
        server.stop(100);
        // manufacturerId is static and outlives the test, so the Xiaomi detection done below would
        // otherwise carry into later tests in the same process.
        VideoHomeApplication.manufacturerId = 4;
    }

    @Test
    public void onAXiaomiPhoneThePushTokenReachesTheImServer() throws Exception {
        ImTestServer.freshSlothChat();
        server.begin(5141);
        // onBind(null) yields the service's binder. Once it is registered for the explicit intent,
        // the app's bindService connects to this instance.
        bindable(CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        ImTestServer.freshChatManager();
        ShadowBuild.setManufacturer("Xiaomi");
        ((VideoHomeApplication) app).detectManufacturerId();
        PrefsStore.putString("style_config", "yes");

        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The client's 9025 message is answered with a 9026 reply carrying error 0 and version_id
        // 1, and the wait then holds until the chat manager reports that it is logged in.
        server.next(9025);
        server.send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());

        // The token is only sent after login, as a 9091 message.
        JSONObject channel = server.next(9091);
        assertEquals(3, channel.getIntValue("device_channel"));
        assertTrue(channel.getString("device_token").startsWith("mipush-"));
    }

    @Test
    public void vendorPushCallbacksAreDeclared() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (Class<?> receiver : new Class<?>[]{XiaomiPushReceiver.class, JiguangPushReceiver.class, PushMessageReceiverImpl.class}) {
            // getReceiverInfo and getServiceInfo throw NameNotFoundException for a component that
            // is not declared, so both loops fail on any class missing from the manifest.
            assertEquals(receiver.getName(), pm.getReceiverInfo(new ComponentName(app, receiver), 0).name);
        }
        for (Class<?> service : new Class<?>[]{OppoPushService.class, OppoAppPushService.class, JPushService.class}) {
            assertEquals(service.getName(), pm.getServiceInfo(new ComponentName(app, service), 0).name);
        }
    }

    /**
     * This maps the explicit intent for the service class to the given binder, so a bindService
     * call with an equal intent receives it.
     */
    private void bindable(Class<?> service, android.os.IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
