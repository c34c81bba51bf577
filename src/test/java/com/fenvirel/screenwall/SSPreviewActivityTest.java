/*
 * Tests SSPreviewActivity together with ScreenShareController and ScreenWallChargeManager.
 * resumeUnfinished logs in under a given phone, attaches a plain activity to the controller, opens
 * the preview for an unfinished paid session and taps its action, which leaves a call request to
 * user 4515 and a started charge manager. One test checks that state, one carries the call through
 * accept, connect, a balance check and hang-up, and one closes a wall offer's preview with its
 * ignore button. tearDown clears the controller's call state after each test because the
 * controller is a shared instance.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.SSWallStartActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.ScreenShareRelayTest;
import com.fenvirel.screenshare.ScreenShareState;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.screenshare.ScreenWallChargeManager;
import standin.ApiServer;

/** Resuming an unfinished paid share and the charge bookkeeping it starts. */
@RunWith(RobolectricTestRunner.class)
public class SSPreviewActivityTest {

    @After
    public void tearDown() {
        ScreenShareController.getInstance().clearCallState();
    }

    /** The unfinished paid session the server's check finds, resumed from its preview page. */
    private static Activity resumeUnfinished(String phone) throws Exception {
        ScreenShareRelayTest.freshController();
        ScreenWallContentTest.login(phone);
        Application app = RuntimeEnvironment.getApplication();
        // the IM service is not up (Robolectric would hand the manager a null binder)
        Shadows.shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, com.fenvirel.im.service.CoreService.class));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller is attached to this activity, which is returned so the first test can
        // find the ringing page started through it.
        ScreenShareController.getInstance().attach(main);
        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setTpDuration(600);
        rule.setRenewPrice(10);
        SSUnfinishedModel model = new SSUnfinishedModel();
        model.setHistoryId("h-" + phone);
        model.setUserId(4515);
        model.setUserName("Dora");
        model.setPaidDuration(600);
        model.setCurrentDuration(150);
        model.setPaidSection(1);
        model.setRule(rule);
        // as the charge manager's unfinished check opens it
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class, new Intent(app, SSPreviewActivity.class)
                .putExtra("model", model).putExtra("show_ignore", true).putExtra("unfinished", true)).setup().get();
        assertEquals("Dora", ((TextView) preview.findViewById(R.id.preview_nickname)).getText().toString());
        // 150 of the 600 paid seconds are used, so the rule description is expected to contain the
        // remaining 450.
        assertTrue(((TextView) preview.findViewById(R.id.preview_rule_description)).getText().toString().contains("450"));
        // The action must close the preview once its posted work has run, which the idle below
        // allows.
        preview.findViewById(R.id.preview_action).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preview.isFinishing());
        return main;
    }

    @Test
    public void anUnfinishedPaidShareIsRequestedAgain() throws Exception {
        // Each test logs in under its own phone, which also forms the history id h-<phone> that
        // the charge manager must report.
        Activity main = resumeUnfinished("13700005015");
        assertTrue(ScreenWallChargeManager.getInstance().isStarted());
        assertEquals("h-13700005015", ScreenWallChargeManager.getInstance().getHistoryId());
        assertEquals(ScreenShareState.WAITING, ScreenShareController.getInstance().state);
        assertEquals(4515, ScreenShareController.getInstance().remoteUser.getUserId());
        // The ringing page is looked for on main because main is the activity attached to the
        // controller.
        Intent ringing = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SSWallStartActivity.class.getName(), ringing.getComponent().getClassName());
    }

    @Test
    public void aConnectedPaidShareChargesAndAsksForMoneyWhenTheBalanceRunsOut() throws Exception {
        resumeUnfinished("13700005018");
        // A one-element array lets the lambda record the callback, since captured locals must be
        // effectively final.
        boolean[] asked = {false};
        ScreenShareController.getInstance().setGiftCallback(() -> asked[0] = true);
        // the anchor accepts (the signal's answer as SignalController hands it on)
        ScreenShareController.getInstance().onCallResponse(4515, true, false);
        assertEquals(ScreenShareState.CONNECTING, ScreenShareController.getInstance().state);
        ScreenShareController.getInstance().onPeerConnected(4515);
        assertEquals(ScreenShareState.CONNECTED, ScreenShareController.getInstance().state);
        // charging starts: a one-to-one wall offer is taken off the wall
        ScreenWallContentTest.await(() -> new ArrayList<>(ApiServer.requests).stream()
                .anyMatch(r -> "api/synch/remove_from_wall".equals(r.get("path"))));
        // at the 30th second the balance is checked; the stand-in account holds no coins (unpaid)
        ScreenWallChargeManager.getInstance().onTick(30);
        ScreenWallContentTest.await(() -> asked[0]);
        // the share ends: the charge stops
        ScreenShareController.getInstance().hangUp();
        // hangUp must also stop the charge manager.
        assertTrue(!ScreenWallChargeManager.getInstance().isStarted());
    }

    @Test
    public void theIgnoreButtonOnAWallOffersPreviewClosesIt() throws Exception {
        ScreenWallContentTest.login("13700005019");
        // This offer has no room_id and the preview is opened with type 0; the ignore click alone
        // must finish it, with no idling.
        SSWallModel wall = JSON.parseObject("{\"id\":\"w-19\",\"type\":1,\"user_id\":4519,\"username\":\"Eve\",\"history_id\":\"h-19\","
                + "\"rule\":{\"synch_type\":1,\"start_price\":10,\"synch_duration\":900}}", SSWallModel.class);
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), SSPreviewActivity.class)
                .putExtra("type", 0).putExtra("model", wall).putExtra("show_ignore", true)).setup().get();
        preview.findViewById(R.id.preview_ignore).performClick();
        assertTrue(preview.isFinishing());
    }
}
