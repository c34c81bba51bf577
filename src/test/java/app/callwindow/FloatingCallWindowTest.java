package app.callwindow;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.VoiceCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * P3-28: leaving the voice call screen while the call is connected (state 3) minimises it: the
 * call is kept in CallState and the floating call window with its timer is shown over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingCallWindowTest {
    private static final long CALLER = 7801L;

    // P3-28
    @Test
    public void connectedVoiceCallMinimisesToFloatingWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process's screen-share controller: one left by an earlier test in this JVM holds
        // that test's (gone) window manager
        java.lang.reflect.Field shareController = com.fenvirel.screenshare.ScreenShareController.class.getDeclaredField("instance");
        shareController.setAccessible(true);
        shareController.set(null, null);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        GreenDaoManager.setDbName(5801);
        storeFriend(CALLER, "Caller");

        ActivityController<VoiceCallActivity> controller = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent(app, VoiceCallActivity.class).putExtra("com.fenvirel.im.CONVID", CALLER)
                        .putExtra("com.fenvirel.im.INITIATOR", false)).setup();
        VideoCallManager.setState(3);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        assertTrue(CallState.callId == CALLER);
        boolean shown = false;
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            shown |= v instanceof FloatingCallWindow;
        }
        assertTrue(shown);
        VideoCallManager.setState(0);
    }
}
