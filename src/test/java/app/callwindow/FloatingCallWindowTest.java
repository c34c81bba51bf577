package app.callwindow;

import static com.fenvirel.AppSteps.storeFriend;
import static com.fenvirel.im.FriendChatCallTest.BOB;
import static com.fenvirel.im.FriendChatCallTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.FriendChatCallTest;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/**
 * A connected voice call (from the chat, through the relay and the WebRTC stand-in) is
 * minimised with the call screen's close button to the floating call window; tapping the window
 * brings the call screen back, still connected, its timer going on from the minimised call's time.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingCallWindowTest {

    @Test
    public void minimisedVoiceCallComesBackWhenItsWindowIsTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        ImRelaySession.login(ME);
        storeFriend(BOB, "Bob");
        FriendChatCallTest.Bob bob = new FriendChatCallTest.Bob();
        bob.connectBlocking();
        bob.sendFrame(JSON.parseObject("{\"type\":9025,\"client_user_id\":" + BOB + ",\"session\":\"s\",\"end_type\":2}"));
        bob.next(9026, -1);

        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class,
                new Intent(app, ImChatActivity.class).putExtra("receiverId", BOB)).setup().get();
        chat.findViewById(R.id.chat_voice_call).performClick();
        ActivityController<VoiceCallActivity> call = Robolectric.buildActivity(VoiceCallActivity.class,
                Shadows.shadowOf(chat).getNextStartedActivity()).setup();
        bob.answerCall(7019, false);
        assertTrue(bob.connected.await(10, TimeUnit.SECONDS));
        ImTestServer.waitFor(() -> VideoCallManager.getState() == 3);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // minimise: the screen closes, the call stays and its window shows over other apps
        call.get().findViewById(R.id.Ze).performClick();
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
        FloatingCallWindow window = null;
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            window = v instanceof FloatingCallWindow ? (FloatingCallWindow) v : window;
        }
        assertNotNull(window);
        window.getViewTreeObserver().dispatchOnPreDraw();

        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 30, 0));
        Intent recover = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), recover.getComponent().getClassName());
        VoiceCallActivity back = Robolectric.buildActivity(VoiceCallActivity.class, recover).setup().get();

        assertEquals(View.VISIBLE, back.findViewById(R.id.Ve).getVisibility());
        Chronometer timer = back.findViewById(R.id.Ie);
        assertTrue(back.getElapsedSeconds() >= 5000);
        // the system shows the screen's window (Robolectric's windows stay hidden), so its clock ticks
        back.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        String shown = timer.getText().toString();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(shown, timer.getText().toString());
        // still connected: hanging up on the restored screen ends the call at Bob's end
        back.findViewById(R.id.Re).performClick();
        bob.next(9071, 103);
        bob.peer.close();
        bob.closeBlocking();
    }
}
