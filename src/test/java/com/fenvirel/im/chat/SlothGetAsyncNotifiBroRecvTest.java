package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Tapping a friend-request notification while the UI is not up relaunches the app on the
 * friend list (jumpType 2); a type the receiver does not know opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SlothGetAsyncNotifiBroRecvTest {

    @Test
    public void friendRequestTapRelaunchesOnFriendList() {
        Application app = RuntimeEnvironment.getApplication();
        SlothGetAsyncNotifiBroRecv receiver = new SlothGetAsyncNotifiBroRecv();
        Intent tap = new Intent(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());

        receiver.onReceive(app, new Intent(tap).putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9999));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        receiver.onReceive(app, new Intent(tap).putExtra(SlothChat.BROADCAST_PARAM_TYPE, 8003));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.fenvirel.synchfun.SplashActivity", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(SlothChat.JUMP_TYPE, 0));
    }
}
