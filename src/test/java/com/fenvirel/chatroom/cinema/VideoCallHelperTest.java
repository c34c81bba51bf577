/*
 * Checks VideoCallHelper's static result listener and call clock; tearDown clears both after each
 * test so neither one carries into the next.
 */
package com.fenvirel.chatroom.cinema;

import static org.junit.Assert.assertEquals;

import com.fenvirel.im.chat.chatbodys.MsgVideoCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-room call signaling as VideoCallManager hands it a call result, and the call
 * timing it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallHelperTest {

    @After
    public void tearDown() {
        VideoCallHelper.resultListener = null;
        VideoCallHelper.resetStartTime();
    }

    private static MsgVideoCall result(int businessType, int agree) {
        MsgVideoCall call = new MsgVideoCall();
        call.setBusiness_type(businessType);
        call.setIs_agree(agree);
        return call;
    }

    @Test
    public void cinemaCallResultReachesTheWaitingRoom() {
        List<Boolean> answers = new ArrayList<>();
        VideoCallHelper.resultListener = answers::add;

        // Only business type 33 reaches the listener, with is_agree 1 as true and 0 as false. The
        // type 1 result is dropped, so answers ends as [true, false].
        VideoCallHelper.handleCallResult(result(33, 1));
        VideoCallHelper.handleCallResult(result(33, 0));
        VideoCallHelper.handleCallResult(result(1, 1));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void elapsedSecondsRoundDownAndNeedAStart() {
        // No start time is set yet, so even the current time counts as 0 seconds.
        assertEquals(0, VideoCallHelper.getElapsedSecondsSince(System.currentTimeMillis()));
        VideoCallHelper.startTime = 10000L;
        // (72999 - 10000) / 1000 is 62.999, which rounds down to 62; the next line shows that a
        // time before the start gives 0, not a negative count.
        assertEquals(62, VideoCallHelper.getElapsedSecondsSince(72999L));
        assertEquals(0, VideoCallHelper.getElapsedSecondsSince(9000L));
    }
}
