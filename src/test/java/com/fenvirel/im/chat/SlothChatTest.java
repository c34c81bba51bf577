/*
 * Tests the SlothChat facade and its notifications. The first test logs a user in, checks the user
 * fields and adds to the contact-news count. It then shows a message notification, finds it by
 * channel id and checks that tapping it sends a broadcast with the facade's action. The second
 * test caches a video-call signal and runs the main looper so the notification is posted. It then
 * checks that the tap targets NoOpBroadcastReceiver and that the package manager knows that
 * receiver.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.Duration;

/**
 * The IM facade of the UI process (user, contacts badge, notifications) and the call notification
 * shown while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SlothChatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first posted notification whose channel id equals channel. Fails the test with
     * an AssertionError when none matches.
     */
    private Notification posted(String channel) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) {
                return n;
            }
        }
        throw new AssertionError("no notification on " + channel);
    }

    @Test
    public void facadeFollowsTheSessionCountsContactNewsAndNotifiesMessages() throws Exception {
        ImTestServer.freshSlothChat();
        ImTestServer.login(5151);
        GreenDaoManager.setDbName(5151);
        // The facade reports the id and nickname that ImTestServer.login set up.
        assertEquals(5151, SlothChat.getInstance().getUserId());
        assertEquals("me", SlothChat.getInstance().getUserNickname());

        // The count is cleared first, so adding 2 and then 1 must give exactly 3.
        SlothChat.getInstance().clearmLinkManMsg();
        SlothChat.getInstance().addLinkManMsg(2);
        SlothChat.getInstance().addLinkManMsg(1);
        assertEquals(3, SlothChat.getInstance().getmLinkManMsg());

        // The JSON is parsed into a message as it would be from the socket: a one-to-one text from
        // 6151 to 5151.
        SlothMsg msg = JsonStrToSloth.fromJsonStr("{\"type\":9059,\"message_type\":7001,\"uuid\":\"n-1\",\"sender_id\":6151,"
                + "\"receiver_id\":5151,\"is_troop\":0,\"content\":\"see you at eight\",\"nickname\":\"Bob\"}");
        SlothChat.getInstance().showNotification(true, msg.gainNewSlothMsgNotification(), false, true);
        Notification shown = posted("notifi");
        // The message content must appear in the notification's text.
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("see you at eight"));
        // The content intent must be a broadcast carrying the facade's message action, so a tap
        // reaches a receiver instead of opening an activity directly.
        ShadowPendingIntent tap = Shadows.shadowOf(shown.contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals(SlothChat.getInstance().getSlothMsgNotifiBroAction(), tap.getSavedIntent().getAction());
    }

    @Test
    public void callSignalInTheBackgroundIsNotifiedAndItsTapGoesToTheNoOpReceiver() throws Exception {
        ImTestServer.freshSlothChat();
        ImTestServer.login(5152);
        SlothMsg call = JsonStrToSloth.fromJsonStr("{\"type\":9071,\"message_type\":7017,\"signal_type\":104,\"business_type\":0,"
                + "\"uuid\":\"c-1\",\"sender_id\":6152,\"receiver_id\":5152,\"is_troop\":0,\"nickname\":\"Bob\"}");
        CallStartSignalManager.cacheVideoCallSignal(call, (MsgVideoCall) call.gainBody(), System.currentTimeMillis());
        // The call notification is posted through the main looper, so the test advances two
        // seconds of looper time before looking for it.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowPendingIntent tap = Shadows.shadowOf(posted("call_service").contentIntent);
        assertTrue(tap.isBroadcast());
        ComponentName target = tap.getSavedIntent().getComponent();
        assertEquals(NoOpBroadcastReceiver.class.getName(), target.getClassName());
        // getReceiverInfo throws NameNotFoundException for a component the package does not
        // declare, so this line also proves the receiver is declared.
        assertEquals(target.getClassName(), app.getPackageManager().getReceiverInfo(target, 0).name);
        // The cached signal and the ringtone are released, and the looper is idled again, so
        // nothing carries over into later tests.
        CallStartSignalManager.clearCache();
        com.fenvirel.screenshare.ScreenShareController.getInstance().releaseRingtone();
        ShadowLooper.idleMainLooper();
    }
}
