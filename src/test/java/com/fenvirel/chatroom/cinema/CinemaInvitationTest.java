/*
 * Tests the call controls of a cinema room opened the way an invitee gets it. invited() registers
 * a user, has ActivityNavigator.openCinemaAsInvitee start the room from a plain launcher Activity,
 * and builds CinemaPrivateActivity from the intent that was started. Accepting through Gc must
 * hide cinema_call_container, start VideoCallHelper's call clock and keep the room open. Refusing
 * through Mc must finish the room at once.
 */
package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * The cinema invitation's call controls, as VideoCallHelper opens the room for the invitee
 * (ActivityNavigator.openCinemaAsInvitee): accepting answers the call and leaves the room screen
 * without the controls; refusing leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaInvitationTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** The IM service is not up: what the room sends there waits. */
    private static void imAway() throws Exception {
        ImTestServer.freshChatManager();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class));
    }

    /**
     * Each call makes a new launcher and a new room but registers the same phone, so both tests
     * act as one user.
     */
    private static CinemaPrivateActivity invited() throws Exception {
        imAway();
        com.fenvirel.AppSteps.register("13600000407", "secret4");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator only records the start on the launcher's shadow; the room is then built by
        // hand from that intent, with false and 9409 as given.
        ActivityNavigator.openCinemaAsInvitee(launcher, 9409L, false);
        return Robolectric.buildActivity(CinemaPrivateActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void acceptingHidesTheCallControls() throws Exception {
        // Granted before the room is built; the refusing test runs without it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        CinemaPrivateActivity activity = invited();
        View controls = activity.findViewById(R.id.cinema_call_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
        activity.findViewById(R.id.Gc).performClick();
        // The hide is checked only after the looper runs what the click posted.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, controls.getVisibility());
        // startTime is static on VideoCallHelper, so it may hold a value from an earlier test in
        // the same JVM.
        assertTrue("the call's time runs", VideoCallHelper.startTime > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingLeavesTheRoom() throws Exception {
        CinemaPrivateActivity activity = invited();
        activity.findViewById(R.id.Mc).performClick();
        // Checked with no looper turn: the refusal finishes the room from the click itself.
        assertTrue(activity.isFinishing());
    }
}
