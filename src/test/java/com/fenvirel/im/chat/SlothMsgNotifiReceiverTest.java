/*
 * Calls SlothMsgNotifiReceiver.onReceive directly with the facade's message action and a
 * receiverId extra. It then reads the activity that the shadow application recorded as started.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Tapping a chat notification while the app's UI is not up relaunches the app (launcher
 * intent) with jumpType 1 and the conversation id.
 */
@RunWith(RobolectricTestRunner.class)
public class SlothMsgNotifiReceiverTest {

    @Test
    public void notificationTapRelaunchesAppWithConversation() {
        Application app = RuntimeEnvironment.getApplication();
        // Invoking onReceive directly means no broadcast has to be registered or sent.
        new SlothMsgNotifiReceiver().onReceive(app,
                new Intent(SlothChat.getInstance().getSlothMsgNotifiBroAction()).putExtra("receiverId", 6001L));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.fenvirel.synchfun.SplashActivity", started.getComponent().getClassName());
        // getIntExtra and getLongExtra fall back to 0, so a missing extra fails these checks
        // instead of passing.
        assertEquals(1, started.getIntExtra("jumpType", 0));
        assertEquals(6001L, started.getLongExtra("receiverId", 0));
    }
}
