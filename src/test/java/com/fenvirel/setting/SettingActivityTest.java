/*
 * Registers an account, builds SettingActivity, taps the log-out view and confirms in the
 * MessageDialog3 it shows, then waits for the screen to finish and checks the session is gone.
 */
package com.fenvirel.setting;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.register;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.MessageDialog3;
import standin.StandIns;

/**
 * The settings screen as Flutter "settingPage" opens it; "log out" asks first, and
 * confirming ends the session and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void logoutAfterConfirmEndsTheSession() throws Exception {
        // register and await come from AppSteps as static imports, since this class does not
        // extend it.
        register("13700000001", "secret3");
        assertTrue(SessionManager.getInstance().isLoggedIn());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.Hr).performClick();
        // Lets the main thread show the confirmation dialog before it is fetched.
        ShadowLooper.idleMainLooper();
        MessageDialog3 confirm = (MessageDialog3) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the screen to close rather than assuming the click closes it at once.
        await(settings::isFinishing);

        assertTrue(settings.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
