/*
 * Runs VideoCallManager over the test IM server in a logged-in UI process. Before each test the
 * server starts for ME and both IM services are made bindable. The shadow ActivityManager reports
 * a task based on MainActivity, the call state is set to idle, and the chat manager logs in by
 * answering 9025 with 9026. One test pushes an incoming call signal and inspects the started
 * activity. The other reports a charge duration and a stop, and reads the 6041 and 6051 frames the
 * server receives.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.synchfun.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

/**
 * Calls over the IM socket: an incoming call signal opens the call screen; a paid call reports
 * its duration and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallManagerTest {

    /**
     * ME is the local user who receives the call; BOB is the caller, whose id becomes the call's
     * conversation id.
     */
    private static final long ME = 5121, BOB = 6121;
    private final ImTestServer server = new ImTestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The UI process with MainActivity running, logged in to the IM server. */
    @Before
    public void imLoggedIn() throws Exception {
        ImTestServer.freshSlothChat();
        server.begin(ME);
        bindable(CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        // A single running task whose base activity is MainActivity; the shadow returns this list
        // to any code that asks for running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ImTestServer.freshChatManager();
        // The call state is static, so it is set to idle here and again in tearDown, keeping one
        // test's call out of the next.
        VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
        SlothChatManager.init(app);
        server.next(9025);
        server.send("{\"type\":9026,\"error\":0,\"content\":{\"version_id\":1}}");
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(100);
        VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
    }

    @Test
    public void incomingVideoCallSignalOpensTheCallScreen() throws Exception {
        // An incoming call frame from BOB to ME, with a loopback relay address.
        server.send("{\"type\":9071,\"message_type\":7017,\"signal_type\":104,\"business_type\":0,\"uuid\":\"call-1\","
                + "\"sender_id\":" + BOB + ",\"receiver_id\":" + ME + ",\"is_troop\":0,\"relay\":\"127.0.0.1\",\"frelay\":0}");
        // The activity is started after the frame is handled, so the test polls with peek, which
        // leaves the intent in place for getNextStartedActivity.
        ImTestServer.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent call = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(BOB, call.getLongExtra("com.fenvirel.im.CONVID", 0));
        // INITIATOR is read with a default of true, so only an explicit false passes: ME did not
        // start this call.
        assertFalse(call.getBooleanExtra("com.fenvirel.im.INITIATOR", true));
        // Opening the screen also moves the static state to STARTING and records BOB as the
        // conversation.
        assertEquals(VideoCallManager.VIDEO_CALL_STATE_STARTING, VideoCallManager.getState());
        assertEquals(BOB, VideoCallManager.getConvId());
    }

    @Test
    public void paidCallReportsItsDurationAndItsEnd() throws Exception {
        // Reporting 30 for history h-7 must send a 6041 frame carrying that duration and id, with
        // b_type 14.
        VideoCallManager.updateChargeDuration(30, "h-7", 1);
        JSONObject report = server.next(6041);
        assertEquals(30, report.getIntValue("duration"));
        assertEquals("h-7", report.getString("history_id"));
        assertEquals(14, report.getIntValue("b_type"));

        // Stopping the charge sends a 6051 frame with the final duration, 31, for the same history
        // id.
        VideoCallManager.stopChargeDuration(31, 0, "h-7", 1);
        JSONObject end = server.next(6051);
        assertEquals(31, end.getIntValue("duration"));
        assertEquals("h-7", end.getString("history_id"));
    }

    /**
     * Same mapping as in SlothChatManagerTest; it must run before SlothChatManager.init binds.
     */
    private void bindable(Class<?> service, android.os.IBinder binder) {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
