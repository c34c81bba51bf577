package com.fenvirel.screenshare.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.callwindow.FloatingCallWindow;

import com.fenvirel.screenshare.SSPlayActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.ScreenShareRelayTest;
import com.fenvirel.screenshare.ScreenShareState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The float ball shown over other apps while watching a share reopens the play page. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewManagerTest {

    @After
    public void tearDown() {
        ScreenShareController.getInstance().clearCallState();
    }

    @Test
    public void theFloatBallOfARunningShareOpensThePlayPage() throws Exception {
        ScreenShareRelayTest.freshController();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // an invite to watch Finn's screen, accepted, and the media connected; the play page
        // opened on connect, and the user leaves it
        ScreenShareRelayTest.watchConnectedShare(main, 4606, "Finn");
        ScreenShareController ssc = ScreenShareController.getInstance();
        assertEquals(ScreenShareState.CONNECTED, ssc.state);

        // leaving the play page puts the ball over other apps
        ssc.showRecordingTool();
        WindowManager wm = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        View ball = null;
        for (View v : windows) {
            ball = v instanceof FloatBallView ? v : ball;
        }
        assertTrue(ball != null);
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SSPlayActivity.class.getName(), play.getComponent().getClassName());

        // the share ends: the ball goes
        ssc.hangUp();
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            assertTrue(!(v instanceof FloatBallView));
        }
    }

    // a second call banner comes within the first one's 15 s: each goes when its own time is up
    @Test
    public void twoQuickBannersBothGoAfterTheirFifteenSeconds() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingViewManager fvm = new FloatingViewManager(main);
        fvm.addToastView(main, "Finn", "calls you");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        fvm.addToastView(main, "Ada", "calls you");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        for (View v : windows(main)) {
            assertTrue(!(v instanceof ToastWindowView));
        }
    }

    // the share ends while the call overlay is shown: the overlay goes with it
    @Test
    public void releasingAllTakesTheCallOverlayDown() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingViewManager fvm = new FloatingViewManager(main);
        fvm.addChatView(main, null);
        fvm.releaseAll();
        for (View v : windows(main)) {
            assertTrue(!(v instanceof FloatingCallWindow));
        }
    }

    private static List<View> windows(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
