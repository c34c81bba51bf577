/*
 * Drives ScreenShareController directly. It attaches a plain activity as the host and feeds it an
 * incoming call, then checks that the controller waits and has started SSStartActivity. It builds
 * that activity from the started intent, taps the decline view, and checks that the page finishes
 * and the controller is back to IDLE. tearDown clears the call state because the controller
 * singleton outlives each test.
 */
package com.fenvirel.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvirel.model.SimpleUser;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** An incoming share invite rings on SSStartActivity; declining ends it. */
@RunWith(RobolectricTestRunner.class)
public class SSStartActivityTest {

    @After
    public void tearDown() {
        // The controller is a singleton, so a call left by this test would still be there in the
        // next one.
        ScreenShareController.getInstance().clearCallState();
    }

    @Test
    public void incomingInviteRingsAndDeclineEndsTheShare() {
        SimpleUser caller = new SimpleUser();
        caller.setUserId(42);
        caller.setUserName("Ann");
        // the main activity hosts the controller (MainActivity attaches itself on start)
        ScreenShareController.getInstance().attach(Robolectric.buildActivity(Activity.class).setup().get());
        // as VideoCallManager hands over an IM invite
        ScreenShareController.getInstance().onIncomingCall(caller, 0, true, false, false, false, false, false);
        // The invite alone moves the controller to WAITING before any page has opened.
        assertEquals(ScreenShareState.WAITING, ScreenShareController.getInstance().state);

        // The ringing page's intent is read from the application's started activities and then
        // used to build the page.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSStartActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SSStartActivity> screen = Robolectric.buildActivity(SSStartActivity.class, started).setup();
        SSStartActivity activity = screen.get();
        // R.id.kv shows the caller's name, taken from the SimpleUser passed to onIncomingCall.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.kv)).getText().toString());

        // R.id.lv declines: the page must finish and the controller must return to IDLE.
        activity.findViewById(R.id.lv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ScreenShareState.IDLE, ScreenShareController.getInstance().state);
        // the finished page leaves the screen, and its countdown stops with it
        screen.pause().stop().destroy();
    }
}
