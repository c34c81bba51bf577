/*
 * Checks that taking up a caller's incoming share moves the shared controller to CONNECTING and
 * adds the caller to the media engine as a peer. onIncomingCall starts SSStartActivity, and that
 * Intent is replayed into a built activity before the click. tearDown resets the controller and
 * the session id so the next test starts clean.
 */
package com.fenvirel.screenshare.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.SSStartActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.ScreenShareState;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.util2.UserSession;

/** Accepting an incoming share on SSStartActivity starts the media engine for the caller. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareMultiManagerTest {

    @After
    public void tearDown() {
        ScreenShareController.getInstance().clearCallState();
        // UserSession.userId is static, so the 7 set below would otherwise carry into later tests.
        UserSession.userId = 0;
    }

    @Test
    public void acceptingAShareAddsTheCallerToTheMediaEngine() throws Exception {
        UserSession.userId = 7;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SimpleUser caller = new SimpleUser();
        // 42 is the id later looked up with containsPeer.
        caller.setUserId(42);
        caller.setUserName("Ann");
        // the caller shares its screen; this side watches it
        ScreenShareController.getInstance().onIncomingCall(caller, 0, false, false, false, false, false, false);
        // The Intent is taken from the application shadow so the built page gets the same extras
        // the controller sent.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SSStartActivity> screen = Robolectric.buildActivity(SSStartActivity.class, started).setup();
        SSStartActivity activity = screen.get();

        activity.findViewById(R.id.Zu).performClick();

        assertEquals(ScreenShareState.CONNECTING, ScreenShareController.getInstance().state);
        ScreenShareMultiManager engine = ScreenShareMultiManager.getInstance();
        // The peer need not be present when the click returns, so the test polls up to 100 times
        // at 20 ms (about two seconds) before asserting.
        for (int i = 0; i < 100 && !engine.containsPeer(42); i++) {
            Thread.sleep(20);
        }
        assertTrue(engine.containsPeer(42));
        // the page leaves the screen, and its countdown stops with it
        screen.pause().stop().destroy();
    }
}
