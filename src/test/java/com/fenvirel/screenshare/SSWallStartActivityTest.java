/*
 * Sends a charged share invite through VideoCallManager the way IM delivers it, runs the main
 * looper, and checks that ScreenWallChargeManager has started and SSWallStartActivity has been
 * launched. invite() returns that page built from its launch intent. One test checks the rule
 * fields and declining. The other moves the controller to CONNECTING and requires the countdown
 * text to stay the same across a pause and resume. tearDown resets the charge manager and calls
 * VideoCallManager.clearEndCall so the next test starts from scratch.
 */
package com.fenvirel.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.screenshare.ScreenWallChargeManager;

/** A paid (wall) share invite rings on SSWallStartActivity with its rule; declining ends it. */
@RunWith(RobolectricTestRunner.class)
public class SSWallStartActivityTest {

    @After
    public void tearDown() {
        ScreenWallChargeManager.getInstance().reset();
        VideoCallManager.clearEndCall();
    }

    /** A charged invite as it comes in over IM (business 11, charge 1, the rule of the wall). */
    private static ActivityController<SSWallStartActivity> invite() throws Exception {
        // Replaces the controller and IM manager that earlier tests in this JVM may have left
        // bound to their own application.
        ScreenShareRelayTest.freshController();
        ScreenShareController.getInstance().attach(Robolectric.buildActivity(Activity.class).setup().get());
        MsgVideoCall invite = new MsgVideoCall();
        invite.setMessage_type(7017);
        invite.setType(9071);
        invite.setSignal_type(104);
        invite.setBusiness_type(11);
        invite.setSender_id(4201);
        invite.setCharge(1);
        invite.setHistoryId("h-4201");
        // The charge rule: synch_type 2, synch_duration 1800 (30 minutes if read as seconds) and
        // start_price 30. Either value puts a "30" into the rule text that the check on R.id.pv
        // looks for.
        invite.setChargeRule("{\"synch_type\":2,\"synch_duration\":1800,\"start_price\":30}");
        invite.setUserInfo("{\"userId\":4201,\"userName\":\"Cleo\"}");
        SlothMsg msg = new SlothMsg();
        msg.allotBody(invite);
        // The message is parked in VideoCallManager.signals under its unique id before
        // handleSignal runs, as the IM side parks incoming signals.
        VideoCallManager.signals.put(msg.getMsgUniqueId(), msg);
        VideoCallManager.handleSignal(msg);
        // Handling the signal posts work to the main looper, which has to run before the charge
        // manager and the started page can be checked.
        ShadowLooper.idleMainLooper();

        assertTrue(ScreenWallChargeManager.getInstance().isStarted());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSWallStartActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SSWallStartActivity.class, started).setup();
    }

    @Test
    public void aChargedInviteShowsItsRuleAndCanBeDeclined() throws Exception {
        ActivityController<SSWallStartActivity> screen = invite();
        SSWallStartActivity page = screen.get();
        // fixed price: duration and price shown, the rule text names the 30 minutes and the price
        assertEquals(View.VISIBLE, page.findViewById(R.id.cv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bv).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.pv)).getText().toString().contains("30"));
        // R.id.jv names the sender from the invite's userInfo JSON.
        assertTrue(((TextView) page.findViewById(R.id.jv)).getText().toString().contains("Cleo"));

        page.findViewById(R.id.lv).performClick();
        assertTrue(page.isFinishing());
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // the finished page leaves the screen, and its countdown stops with it
        screen.pause().stop().destroy();
    }

    // Mend SSWallStartActivity.java: an accepted request's countdown does not start again on resume
    @Test
    public void theCountdownStopsForGoodOnceTheRequestIsAccepted() throws Exception {
        ActivityController<SSWallStartActivity> screen = invite();
        TextView countdown = screen.get().findViewById(R.id.sv);
        // 300 ms of real time followed by a looper idle lets any countdown update that has come
        // due run before the request is accepted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // setState is not public, so it is called through reflection to move the controller to
        // CONNECTING, as an accepted request would.
        ReflectionHelpers.callInstanceMethod(ScreenShareController.getInstance(), "setState",
                ReflectionHelpers.ClassParameter.from(ScreenShareState.class, ScreenShareState.CONNECTING));
        ShadowLooper.idleMainLooper();
        // The text shown just after acceptance must survive a pause and resume plus another 300 ms
        // unchanged.
        String shown = countdown.getText().toString();
        screen.pause().resume();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, countdown.getText().toString());
        // Pausing, stopping and destroying the page stops its countdown before the next test.
        screen.pause().stop().destroy();
    }
}
