/*
 * Opens VoiceCallActivity as the callee of CALLER, with that user stored as a friend and the audio
 * permissions granted. It clicks the accept control, polls until VideoCallManager's state reaches
 * 2, and then delivers a 103 signal through the same store-then-broadcast path as other call
 * signals. It then polls until the activity is finishing.
 */
package com.fenvirel.im.videocall;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * An incoming voice call as VideoCallManager opens it: the callee accepts (the call state
 * goes to accepted, 2) and the screen closes when the caller hangs up (signal 103).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {
    private static final long CALLER = 7401L;

    @Test
    public void calleeAcceptsAndScreenClosesOnRemoteHangup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions for recording and changing audio settings before the screen
        // starts.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Uses database 5401 so the friend stored next is in the same database the screen reads.
        GreenDaoManager.setDbName(5401);
        storeFriend(CALLER, "Caller");

        Intent intent = new Intent(app, VoiceCallActivity.class)
                .putExtra("com.fenvirel.im.CONVID", CALLER)
                .putExtra("com.fenvirel.im.INITIATOR", false);
        // setup() takes the activity through create, start and resume.
        VoiceCallActivity activity = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();

        // The view with id R.id.Pe is clicked.
        activity.findViewById(R.id.Pe).performClick();
        // Polls up to 50 times with 50 ms sleeps, about 2.5 seconds, idling the main looper each
        // time.
        for (int i = 0; i < 50 && VideoCallManager.getState() != 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, VideoCallManager.getState());

        // Hangup signal with sender and receiver both set to CALLER, message type 7019, type 9071
        // and signal 103.
        MsgVoiceCall hangup = new MsgVoiceCall();
        hangup.setSender_id(CALLER);
        hangup.setReceiver_id(CALLER);
        hangup.setMessage_type(7019);
        hangup.setType(9071);
        hangup.setSignal_type(103);
        SlothMsg msg = new SlothMsg();
        msg.allotBody(hangup);
        // The message goes into VideoCallManager.signals first, because the broadcast carries only
        // its id and "from" = 3.
        VideoCallManager.signals.put(msg.getMsgUniqueId(), msg);
        app.sendOrderedBroadcast(new Intent(SlothChat.getInstance().getChatCallSignalRecvBroAction())
                .putExtra("from", 3).putExtra("msgid", msg.getMsgUniqueId()), null);
        // Polls the same way until the screen calls finish.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
