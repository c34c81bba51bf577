/*
 * Checks that SSCompeteActivity joins the room named in its wall offer. An OtherMember from
 * CinemaPrivateActivityTest acts as the anchor, user 9416: it logs in, opens a room, reads back
 * its id and enters it. The viewer is logged into IM as 7516 and is expected to show up in the
 * anchor's 5023 message once the page is built. The second case opens the page with an offer that
 * has no username and clicks view At, requiring only that the page stays open.
 */
package com.fenvirel.screenwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.screenwall.model.SSWallModel;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivityTest;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The compete (auction) room of a wall offer is joined on the room server. */
@RunWith(RobolectricTestRunner.class)
public class SSCompeteActivityTest {

    @Test
    public void theViewerJoinsTheAnchorsCompeteRoom() throws Exception {
        com.fenvirel.screenshare.ScreenShareRelayTest.loginIm(7516);
        CinemaPrivateActivityTest.OtherMember anchor = new CinemaPrivateActivityTest.OtherMember();
        anchor.connectBlocking(5, TimeUnit.SECONDS);
        anchor.send("{\"type\":5001,\"user_id\":9416,\"term_type\":2}");
        assertNotNull(anchor.await(5002));
        anchor.send("{\"type\":5011,\"b_type\":14,\"permission\":1,\"max_member\":2}");
        // The room id from the 5012 reply goes into both the anchor's entry message and the
        // offer's room_id, so the page and the anchor meet in the same room.
        long roomId = anchor.await(5012).getJSONObject("room").getLongValue("room_id");
        anchor.send("{\"type\":5021,\"b_type\":14,\"user_id\":9416,\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertNotNull(anchor.await(5022));

        // the wall offer as the Flutter page hands it to "competePage"
        SSWallModel wall = JSON.parseObject("{\"id\":\"w-16\",\"type\":1,\"user_id\":9416,\"username\":\"Ivy\",\"history_id\":\"h-16\",\"room_id\":"
                + roomId + ",\"rule\":{\"auction_deadline\":" + (System.currentTimeMillis() + 600000) + ",\"synch_type\":1,\"start_price\":10,\"auction_duration\":600,\"synch_duration\":900}}", SSWallModel.class);
        // the room server answers after the page is up, as over a phone's network: the IM
        // socket's sender holds the page's requests until then
        java.util.concurrent.CountDownLatch network = new java.util.concurrent.CountDownLatch(1);
        // The posted task blocks the IM sender's handler on the latch, so requests the page queues
        // during setup are held until countDown. The 10 second cap keeps a stuck test from
        // blocking the handler forever.
        app.im.socket.ChatSocketThread.sendHandler.post(() -> {
            try {
                network.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        SSCompeteActivity page = Robolectric.buildActivity(SSCompeteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SSCompeteActivity.class).putExtra("model", wall)).setup().get();
        network.countDown();
        JSONObject joined = anchor.await(5023);
        assertNotNull(joined);
        // 7516 is the id from the loginIm call at the top, so the two numbers change together.
        assertEquals(7516, joined.getLongValue("user_id"));
        assertEquals(1, joined.getIntValue("inout"));
        assertTrue(!page.isFinishing());
        anchor.closeBlocking();
    }

    @Test
    public void theFollowButtonTappedBeforeTheAnchorsInfoArrivesKeepsThePageOpen() {
        SSWallModel wall = JSON.parseObject("{\"id\":\"w-17\",\"type\":1,\"user_id\":9417,\"history_id\":\"h-17\",\"room_id\":17,"
                + "\"rule\":{\"synch_type\":1,\"start_price\":10,\"auction_duration\":600,\"synch_duration\":900}}", SSWallModel.class);
        SSCompeteActivity page = Robolectric.buildActivity(SSCompeteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SSCompeteActivity.class).putExtra("model", wall)).setup().get();
        page.findViewById(R.id.At).performClick();
        assertTrue(!page.isFinishing());
    }
}
