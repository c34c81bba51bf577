/*
 * Runs SlothChatManager against the in-process ImTestServer. The test makes both IM services
 * bindable with real binders, starts the manager and answers its login frame. It then sends a text
 * and answers the send, so that the stored copy of the message changes status. A second test
 * checks the phone state the manager reports when the shadow telephony reports a call off hook.
 */
package com.fenvirel.im.chat;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.table.SlothMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starting IM for the logged-in user binds the IM services, logs in over the
 * socket; a text message sent to a friend goes out, is stored, and is marked delivered when the
 * server confirms it (9060).
 */
@RunWith(RobolectricTestRunner.class)
public class SlothChatManagerTest {

    /**
     * ME is the logged-in user and BOB is the friend; both ids serve as database and conversation
     * ids.
     */
    private static final long ME = 5105, BOB = 6002;
    private final ImTestServer server = new ImTestServer();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included, so each test begins with its own server.
        server.stop(100);
    }

    @Test
    public void initLogsInAndSendsToAFriend() throws Exception {
        server.begin(ME);
        GreenDaoManager.setDbName(ME);
        storeFriend(BOB, "Bob");

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not bind services by itself. Mapping each service intent to the binder
        // of a created service lets the bind calls made by init connect.
        bindable(app, CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(app, GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        ImTestServer.freshChatManager();
        SlothChatManager.init(app);

        // Waits for the login frame of type 9025 and answers with 9026 and error 0. The test then
        // polls until isLogin reports true.
        server.next(9025);
        server.send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());

        SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(BOB, "hello friend", 0);
        SlothChatManager.getInstance().sendSlothMsg(msg);
        // The outgoing text arrives as a 9059 frame. Its uuid is echoed in the 9060 reply, so the
        // confirmation matches this message.
        JSONObject sent = server.next(9059);
        assertEquals("hello friend", sent.getString("content"));
        server.send("{\"type\":9060,\"error\":0,\"uuid\":\"" + sent.getString("uuid") + "\"}");

        // The stored row is polled until msgStatus becomes 1, the status this test expects after
        // the 9060 confirmation.
        ImTestServer.waitFor(() -> {
            SlothMsg stored = ImDbOpera.getInstance().getSlothMsgByUuid(msg.getMsgUniqueId());
            return stored != null && stored.getMsgStatus() == 1;
        });
    }

    @Test
    public void aPhoneCallInProgressShowsInThePhoneState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ImTestServer.freshChatManager();
        // phoneState is reset to -1 before init, so a result of 2 below cannot be left over from
        // an earlier test.
        SlothChatManager.phoneState = -1;
        SlothChatManager.init(app);

        // CALL_STATE_OFFHOOK has the value 2 in TelephonyManager, which is the number
        // getPhoneState must return.
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(2, SlothChatManager.getPhoneState());
    }

    /**
     * Maps an explicit intent for the service class to its component and binder in the shadow
     * application. It must run before init tries to bind.
     */
    private static void bindable(Application app, Class<?> service, android.os.IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
